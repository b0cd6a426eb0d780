/*
 * Calls initRestZufangV1 first, then searches with city_id 11 through getRestZufangV1. The raw
 * string reply is parsed with fastjson into ZufangListRet and must report success, a positive
 * total and a non-empty list.
 */
package com.rentafen.zufang.api.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.model.entity.ZufangListRet;

import org.junit.Test;

import java.util.HashMap;

/**
 * The Retrofit list search against the backend replacement, read as the search models read it.
 */
public class ApiClientTest extends JobTestBase {

    @Test
    public void propSearchReturnsListingsOfCity() {
        ApiClient.initRestZufangV1();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("city_id", "11");
        String reply = ApiClient.getRestZufangV1().propSearch(params);

        ZufangListRet result = JSON.parseObject(reply, ZufangListRet.class);
        // The raw reply is the failure message, so a bad status shows the whole server answer.
        assertTrue(reply, result.isStatusOk());
        assertTrue(result.getTotal() > 0);
        assertFalse(result.getList().isEmpty());
    }
}
