/*
 * Extends the logging helper with one shared, lazily created instance and an event call that adds
 * a property id and a broker phone. It also marks every related-info object with login = 1.
 */
package com.rentafen.anjukelib.log;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public class AjkLog extends AppLogUtil {
    private static AjkLog _instance;

    public static AjkLog getInstance() {
        // Created on first use and reused after that.
        if (_instance == null) {
            _instance = new AjkLog();
        }
        return _instance;
    }

    public void setEvent(Context context, String name, String page, String proId,
            String broker_telephone) {
        JSONObject log = getRelatedInfoJsonObj(context);
        log.put("type", "event");
        log.put("name", name);
        log.put("page", page);
        log.put("pro_id", proId);
        log.put("broker_telephone", broker_telephone);

        // Goes through the four-argument setEvent, which builds a fresh related-info object and
        // stores this JSON string under "ext", so the device fields appear twice.
        setEvent(context, name, page, log.toJSONString());
    }

    @Override
    public JSONObject getRelatedInfoJsonObj(Context context) {
        JSONObject log = super.getRelatedInfoJsonObj(context);
        // Every record built through this class carries login = 1, including those from the
        // inherited setEvent and jump.
        log.put("login", 1);
        return log;

    }
}
