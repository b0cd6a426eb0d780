package com.rentafen.android.haozu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stubserver.StubServer;

/**
 * Signed method calls through the app's HttpUtil against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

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
    public void signedGetFindsCommunityOfCity() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cityid", "11");
        params.put("kw", "滨江");
        params.put("page_size", "10");
        params.put("map_type", "b");
        String reply = HttpUtil.getMethodUseSign(HaozuApiUtil.getApiHostNew() + "community.autocomplete", params);

        assertTrue(reply, RentafenJsonUtil.isStatusOk(reply));
        JSONArray communities = JSON.parseObject(reply).getJSONArray("communities");
        assertEquals("滨江花园", communities.getJSONObject(0).getString("name"));
    }

    @Test
    public void signedPostErrorCarriesMessage() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", "tester");
        params.put("password", "wrong");
        String reply = HttpUtil.postMethodUseSign(HaozuApiUtil.getApiHostNew() + "auth.signin", params);

        assertFalse(RentafenJsonUtil.isStatusOk(reply));
        assertNotEquals("", RentafenJsonUtil.getErrorMessage(reply));
    }
}
