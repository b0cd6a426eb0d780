/*
 * Sends signed HTTP requests to a common backend service and turns the JSON replies into entity
 * objects. Callers must first initialize PhoneInfo and call the three-argument getInstance, which
 * creates the shared instance and stores the API key and private key in static fields. The
 * endpoint methods build a path and query map and pass them through get or post to request.
 * request adds a timestamp, signs the call with ApiUtil and sends it through HttpUtil with sig and
 * key headers. It then parses the reply, or builds an entity from the error text if anything
 * fails. Every result then passes a token check that sends a broadcast when the server reports
 * code 403004.
 */
package com.rentafen.anjukelib.apinew.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.library.util.DateUtil;
import com.rentafen.android.library.util.HttpUtil;
import com.rentafen.anjukelib.PhoneInfo;
import com.rentafen.anjukelib.apinew.common.entity.PushMsgResult;
import com.rentafen.anjukelib.apinew.common.entity.ShortUrl;
import com.rentafen.anjukelib.apinew.commutil.ApiUtil;
import com.rentafen.anjukelib.apinew.commutil.entity.BaseEntity;

import java.util.HashMap;

/**
 * common接口相关api。注：调用该类的方法，需要先初始化privatekey和apikey！
 */
public class RentafenCommonApi {

    private static final String API_VERSION_PUSH_NOTIFY = "/pushNotifyService/1.0/";
    private static final String API_VERSION_SHORT_URL = "/shorturl/1.0/";
    private static final String URL_GET_NOTIFY_MSG = "notifyService/pullAndroidNotify";
    /**
     * Reads the "api.host" system property on every call, falls back to a built-in host, and
     * appends "/common".
     */
    private static String hostUrl() {
        return System.getProperty("api.host", "https://api.housing.example") + "/common";
    }

    // token过期的code
    private static final int Token_Time_Out_Broadcast_Code = 403004;

    /**
     * Built once from PhoneInfo's simple name; getInstance throws it when PhoneInfo.mOutContext is
     * still null.
     */
    private static final String NOT_INITIALIZE_ERROR_STRING = String.format(
            "%s not initialize. Please run %s.initialize() first !",
            PhoneInfo.class.getSimpleName(), PhoneInfo.class.getSimpleName());
    /**
     * Set by the first successful three-argument getInstance; the keys are static, so they outlive
     * any one context.
     */
    private static RentafenCommonApi sInstance = null;
    private static String mPrivateKey;
    private static String mApikey;
    /**
     * Used only to send the token-timeout broadcast.
     */
    private Context mContext;
    /**
     * Built in the constructor from PhoneInfo.AppName, so each app listens on its own broadcast
     * action.
     */
    private String token_time_out_broadcast_key = null;

    public RentafenCommonApi(Context context) {
        token_time_out_broadcast_key = "Token_Time_Out_Broadcast_Key" + PhoneInfo.AppName;
        this.mContext = context;
    }

    /**
     * 获取AnjukeCommonApi对象（注意，只有第一次的私钥有效）<br/>
     * 
     * @param context
     *            :调用此类的上下文环境（如传入调用者的activity）。
     * @param apiPublicKey
     *            :公共api的公钥。
     * @param privateKey
     *            :公共api的加密使用的私钥。第一次时，要传递有效的私钥值。
     * @return 调用通用api的对象。
     */
    public static synchronized RentafenCommonApi getInstance(Context context, String apiPublicKey, String privateKey) {
        // Only the first call creates the instance; later calls return it and ignore their context
        // and key arguments.
        if (sInstance == null) {
            if (PhoneInfo.mOutContext == null) {
                throw new RuntimeException(NOT_INITIALIZE_ERROR_STRING);
            } else {
                sInstance = new RentafenCommonApi(context);
                // Keys are written only while one of them is still null, so once both hold values,
                // later keys are ignored.
                if(mPrivateKey == null || mApikey == null){//如果 key不存在
                    setKey(apiPublicKey, privateKey);
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取AnjukeCommonApi对象(需先调用getInstance(context, apikey, privateKey)设置key).<br/>
     * 
     * @param context
     *            :调用此类的上下文环境（如传入调用者的activity）。
     * @return 调用通用api的对象。
     */
    public static RentafenCommonApi getInstance(Context context) {
        // setKey runs only right after sInstance is assigned, so passing this check means an
        // instance exists.
        if(mPrivateKey==null || mApikey==null){
            throw new RuntimeException("privateKey或apikey为空。请先调用getInstance(context, apikey, privateKey)设置一次key后再使用本方法");
        }
        return sInstance;
    }

    private static void setKey(String apikey, String privateKey) {
        mApikey = apikey;
        mPrivateKey = privateKey;
    }

    /**
     * Gives host + version + key_url + "?" + the extra params for qtime, e.g.
     * ".../common/pushNotifyService/1.0/notifyService/pullAndroidNotify/a/u/7/0?...".
     */
    private String getUrl(String api_version, String key_url, String qtime) {
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(hostUrl());
        urlBuffer.append(api_version);
        urlBuffer.append(key_url);
        urlBuffer.append("?");
        urlBuffer.append(ApiUtil.getExtraParams(qtime));
        return urlBuffer.toString();
    }

    /**
     * 调用性请求
     * @param <T>
     * @param requestMethod : get or post
     * @param entityClass 解析实体对象
     * @param api_version 版本
     * @param key_url getUrl
     */
    @SuppressWarnings("unchecked")
    private <T> T request(final String requestMethod, final Class<T> entityClass, final String api_version, String key_url, HashMap<String, String> querymap) {
        T queryInfo = null;
        
        //1.判断是否有构造函数
        try {
            // The entity must declare a (String) constructor, because the error path uses it to
            // wrap failures; if it is missing, the call fails before any network traffic. A
            // SecurityException is only logged.
            entityClass.getDeclaredConstructor(String.class);
        } catch (SecurityException e2) {
            Log.e(RentafenCommonApi.class.getName(), String.valueOf(e2));
        } catch (NoSuchMethodException e) {
            String error = String.format("%s实体类必须要实现带参构造函数（用于处理api错误信息等）", entityClass.getSimpleName());
            throw new RuntimeException(error);
        }
        
        //2.参数配置
        String sigUrl = api_version + key_url;
        // The same qtime feeds both the URL's extra params and the signature, so the two agree.
        String qtime = DateUtil.formatTime(System.currentTimeMillis(), "yyyyMMddHHmmss");

        String url = getUrl(api_version, key_url, qtime);
        String resultString = "";
        try {
            // Only the exact strings "get" and "post" send a request; any other value leaves
            // resultString empty, and that empty string is what gets parsed.
            if ("get".equals(requestMethod)) {
                HashMap<String, String> wantSig = new HashMap<String, String>();
                // The signed set is the query params plus the extras; because the extras are added
                // second, a query key with the same name is overwritten in the signature input.
                wantSig.putAll(querymap);
                wantSig.putAll(ApiUtil.getExtraParamsHashMap(qtime));
                String sig = ApiUtil.getSigGet(wantSig, sigUrl, mApikey, mPrivateKey);
                
                // header中的参数设置
                HashMap<String, String> getHeadParams = new HashMap<String, String>();
                getHeadParams.put("sig", sig);
                getHeadParams.put("key", mApikey);
                getHeadParams.put("Accept", "application/json");
                
                resultString = HttpUtil.getMethod(url, querymap, false, getHeadParams);
            } else if ("post".equals(requestMethod)) {
                // For POST, the extras and the body params go to the signer as separate maps.
                String sig = ApiUtil.getSigPost(ApiUtil.getExtraParamsHashMap(qtime), querymap, sigUrl, mApikey, mPrivateKey);
                // header中的参数设置
                HashMap<String, String> postHeadParams = new HashMap<String, String>();
                postHeadParams.put("sig", sig);
                postHeadParams.put("key", mApikey);
                postHeadParams.put("Accept", "application/json");
                postHeadParams.put("Content-type", "application/json");

                //post的body中参数设置
                String requestPostString = JSON.toJSONString(querymap);
                resultString = HttpUtil.postMethod(url, requestPostString, postHeadParams);
            }
            Log.i("housing", "common api result:" + resultString);
            queryInfo = JSON.parseObject(resultString, entityClass);
            
        } catch (Exception e) {
            try {
                queryInfo = entityClass.getDeclaredConstructor(String.class).newInstance(String.valueOf(e));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Entity classes must extend BaseEntity, or this cast throws for a non-null result.
        checkTokeneEffective((BaseEntity) queryInfo);
        return queryInfo;
    }
        
    /**
     * @param entityClass 解析实体对象
     * @param api_version 版本
     * @param key_url getUrl
     */
    private <T> T get(Class<T> entityClass, String api_version, String key_url, HashMap<String, String> querymap) {
        return request("get", entityClass, api_version, key_url, querymap);
    }

    private <T> T post(Class<T> entityClass, String api_version, String key_url, HashMap<String, String> querymap) {
        return request("post", entityClass, api_version, key_url, querymap);
    }

    /**
     * 检查token是否过期。<br>
     * @param baseEntity 返回的json trans实体。
     */
    private void checkTokeneEffective(BaseEntity baseEntity) {
        if(null == baseEntity){
            return;
        }
        // Only a non-ok status together with code 403004 triggers the broadcast.
        if (!baseEntity.isStatusOk() && Token_Time_Out_Broadcast_Code == baseEntity.getCode()) {
            broadcastTokenTimeOut();
        }
        return;
    }

    /**
     * 广播token过期.<br/>
     */
    private void broadcastTokenTimeOut() {
        // Receivers must register for the action returned by getTokenTimeOutBroadcastKey.
        Intent intent = new Intent(token_time_out_broadcast_key);
        mContext.sendBroadcast(intent);
    }

    /**
     * 返回当前app获取token过期的广播key.
     * 
     * @return token过期时发广播的key.
     */
    public String getTokenTimeOutBroadcastKey() {
        if (token_time_out_broadcast_key == null)
            throw new RuntimeException(String.format("%s.getInstance初始化", this.getClass().getSimpleName()));
        return token_time_out_broadcast_key;
    }

    // --------------------------------------------------------------------------------------
    // --------------------------------------以下是每个接口的单独情况----------------------------
    // ---------------------------------------------------------------------------------------

    // ----------------------统一推送服务接口

    /**
     * 拉取推送消息接口
     * @param appName 即app name，用来区分不同的产品线。
     */
    public PushMsgResult getPushMsg(final String token, final String appName, final String uuid, final String userId,
    		final long lastUpdate){
    	// Each argument becomes one path segment, e.g. appName "a", uuid "u", userId "7",
    	// lastUpdate 0 gives "/a/u/7/0"; a null argument becomes the text "null".
    	String methodUrl = String.format("/%s/%s/%s/%s", appName, uuid, userId, String.valueOf(lastUpdate));
        String getUrl = URL_GET_NOTIFY_MSG + methodUrl;
        Log.i("housing", "push api getUrl:" + getUrl);

        HashMap<String, String> querymap = new HashMap<String, String>();
        // The token travels as a query parameter and is therefore part of the signature.
        querymap.put("token", token);
        Log.i("housing", "push api token present:" + (token != null && token.length() > 0));
        return get(PushMsgResult.class, API_VERSION_PUSH_NOTIFY, getUrl, querymap);
       
    }
    
    // ----------------------短链接接口
    public ShortUrl getShortUrl(final String longUrl){
        // The short-URL service is addressed by its version path alone, giving hostUrl() +
        // "/shorturl/1.0/" + "?" + the extra parameters.
        String getUrl = "";

        // Posted as the JSON body {"url": longUrl}.
        HashMap<String, String> querymap = new HashMap<String, String>();
        querymap.put("url", longUrl);
        return post(ShortUrl.class, API_VERSION_SHORT_URL, getUrl, querymap);
    }
}
