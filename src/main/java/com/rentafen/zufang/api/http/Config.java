/*
 * Immutable settings for one signed service, passed to RestBuilder.build: version is added to each
 * request unless null, apiKey and privateKey feed the signature, host is the base address used
 * when api.host is unset, and converter turns bodies into results.
 */
package com.rentafen.zufang.api.http;

/**
 * 一个接口服务的配置：签名用的 key、应答转换、服务地址和版本
 */
public class Config {
    public final String privateKey;
    public final String apiKey;
    public final DataConverter converter;
    public final String host;
    public final String version;
    /** 为 true 时打印请求日志 */
    public final boolean debug;

    public Config(String privateKey, String apiKey, DataConverter converter, String host, String version,
            boolean debug) {
        this.privateKey = privateKey;
        this.apiKey = apiKey;
        this.converter = converter;
        this.host = host;
        this.version = version;
        this.debug = debug;
    }
}
