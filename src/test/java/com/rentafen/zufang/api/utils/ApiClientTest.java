package com.rentafen.zufang.api.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.model.entity.ZufangListRet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stubserver.StubServer;

/**
 * The Retrofit list search against the backend replacement, read as the search models read it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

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
    public void propSearchReturnsListingsOfCity() {
        ApiClient.initRestZufangV1();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("city_id", "11");
        String reply = ApiClient.getRestZufangV1().propSearch(params);

        ZufangListRet result = JSON.parseObject(reply, ZufangListRet.class);
        assertTrue(reply, result.isStatusOk());
        assertTrue(result.getTotal() > 0);
        assertFalse(result.getList().isEmpty());
    }
}
