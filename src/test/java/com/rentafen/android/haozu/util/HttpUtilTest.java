/*
 * Both tests build a parameter map and send it signed to a method name appended to
 * HaozuApiUtil.getApiHostNew(), then judge the reply string with RentafenJsonUtil. The GET must
 * succeed and list communities, and the POST's failure must carry a non-empty error message.
 */
package com.rentafen.android.haozu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.rentafen.android.haozu.JobTestBase;

import org.junit.Test;

import java.util.HashMap;

/**
 * Signed method calls through the app's HttpUtil against the backend replacement.
 */
public class HttpUtilTest extends JobTestBase {

    @Test
    public void signedGetFindsCommunityOfCity() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cityid", "11");
        params.put("kw", "滨江");
        params.put("page_size", "10");
        params.put("map_type", "b");
        String reply = HttpUtil.getMethodUseSign(HaozuApiUtil.getApiHostNew() + "community.autocomplete", params);

        // The reply is passed as the assertion message, so a failure prints the whole server
        // answer.
        assertTrue(reply, RentafenJsonUtil.isStatusOk(reply));
        JSONArray communities = JSON.parseObject(reply).getJSONArray("communities");
        assertEquals("滨江花园", communities.getJSONObject(0).getString("name"));
    }

    @Test
    public void signedPostErrorCarriesMessage() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", "tester");
        params.put("password", "wrong");
        // The wrong password is expected to fail at the API level; the failure is read from the
        // reply's status, not from an exception.
        String reply = HttpUtil.postMethodUseSign(HaozuApiUtil.getApiHostNew() + "auth.signin", params);

        assertFalse(RentafenJsonUtil.isStatusOk(reply));
        assertNotEquals("", RentafenJsonUtil.getErrorMessage(reply));
    }
}
