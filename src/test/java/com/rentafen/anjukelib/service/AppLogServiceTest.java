/*
 * Counts what AppLogService.upload reports. After a first upload empties whatever was already
 * stored, two logs added with AppLogModel.newAppLog must upload as 2, and an immediate second
 * upload must find nothing left and report 0.
 */
package com.rentafen.anjukelib.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.anjukelib.model.AppLogModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Stored logs are uploaded once.
 */
public class AppLogServiceTest extends JobTestBase {

    @Test
    public void uploadSendsStoredLogsOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // Its result is ignored; it only empties the store so that the next count starts from
        // zero.
        AppLogService.upload(context); // whatever the app start stored
        AppLogModel.newAppLog(context, "{\"type\":\"event\",\"name\":\"a\"}");
        AppLogModel.newAppLog(context, "{\"type\":\"event\",\"name\":\"b\"}");

        assertEquals(2, AppLogService.upload(context));
        assertEquals(0, AppLogService.upload(context));
    }
}
