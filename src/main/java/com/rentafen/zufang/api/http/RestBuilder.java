/*
 * Creates Retrofit interfaces for two services. Both use an Endpoint that reads the system
 * property api.host on every request, so changing it at runtime redirects later calls. build wraps
 * the HTTP client so each request's query is signed through ApiUtil before sending; buildForZufang
 * sends requests as written.
 */
package com.rentafen.zufang.api.http;

import android.net.Uri;

import com.rentafen.anjukelib.apinew.commutil.ApiUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;

/**
 * 建 Retrofit 接口。服务地址在每次请求时取系统属性 api.host（origin，接口方法给出完整路径）。
 */
public class RestBuilder {

    /**
     * The property is read on each request, not once, so System.setProperty takes effect without
     * rebuilding the interface.
     */
    private static Endpoint endpoint(final String defaultHost) {
        return new Endpoint() {
            @Override
            public String getUrl() {
                return System.getProperty("api.host", defaultHost);
            }

            @Override
            public String getName() {
                return "api.host";
            }
        };
    }

    /**
     * 签名的接口：每个请求加上 version、api_key 和 sig 参数（签名规则见 ApiUtil）。
     * 没有设 api.host 时用 config.host。
     */
    public static <T> T build(final Config config, Class<T> cls) {
        final Client client = new UrlConnectionClient();
        Client signingClient = new Client() {
            @Override
            public Response execute(Request request) throws IOException {
                // Collects the existing query parameters; a repeated name keeps only its first
                // value, since getQueryParameter returns the first.
                Uri uri = Uri.parse(request.getUrl());
                HashMap<String, String> params = new HashMap<String, String>();
                for (String name : uri.getQueryParameterNames()) {
                    params.put(name, uri.getQueryParameter(name));
                }
                // A null version adds nothing; otherwise it replaces any version already in the
                // query.
                if (config.version != null) {
                    params.put("version", config.version);
                }
                // The query is cleared and rebuilt only from the map signParams returns, so every
                // parameter sent comes from that map.
                Uri.Builder signed = uri.buildUpon().clearQuery();
                for (Map.Entry<String, String> entry : ApiUtil
                        .signParams(request.getUrl(), params, config.apiKey, config.privateKey).entrySet()) {
                    signed.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                // Only the URL changes; method, headers and body pass through, so fields in a POST
                // body are not part of params.
                return client.execute(new Request(request.getMethod(), signed.build().toString(),
                        request.getHeaders(), request.getBody()));
            }
        };
        // config.host is used when api.host is unset; logging is FULL only when config.debug is
        // true.
        return new RestAdapter.Builder().setEndpoint(endpoint(config.host)).setClient(signingClient).setConverter(config.converter)
                .setLogLevel(config.debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE).build()
                .create(cls);
    }

    /**
     * 租房 mobile 接口，不签名
     */
    public static <T> T buildForZufang(boolean debug, Class<T> cls) {
        // Reads the same api.host property as the signed services, so setting it redirects both
        // kinds of interface.
        return new RestAdapter.Builder().setEndpoint(endpoint("https://api.housing.example")).setClient(new UrlConnectionClient())
                .setConverter(new DataConverter())
                .setLogLevel(debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE).build().create(cls);
    }
}
