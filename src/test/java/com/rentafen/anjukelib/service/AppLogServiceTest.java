package com.rentafen.anjukelib.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rentafen.anjukelib.model.AppLogModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Stored logs are uploaded once.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLogServiceTest {

    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        System.setProperty("api.host", server.origin());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("api.host");
    }

    @Test
    public void uploadSendsStoredLogsOnce() {
        Context context = RuntimeEnvironment.getApplication();
        AppLogService.upload(context); // whatever the app start stored
        AppLogModel.newAppLog(context, "{\"type\":\"event\",\"name\":\"a\"}");
        AppLogModel.newAppLog(context, "{\"type\":\"event\",\"name\":\"b\"}");

        assertEquals(2, AppLogService.upload(context));
        assertEquals(0, AppLogService.upload(context));
    }
}
