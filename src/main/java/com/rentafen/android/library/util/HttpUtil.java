/*
 * Sends GET and POST requests over HttpURLConnection and returns the body as a string. getMethod
 * appends URL-encoded query parameters built by encodeParams, and postMethod writes a body the
 * caller has already encoded. Both go through execute, which applies timeouts and headers, picks
 * the error stream for status 400 and above, and unwraps gzip when the server declares it.
 */
package com.rentafen.android.library.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 阻塞式 HTTP 请求，返回应答正文（错误状态码时为错误正文）
 */
public class HttpUtil {

    /**
     * Milliseconds, used both for connecting and for each read, so a slow reply can take longer
     * than 20 s in total.
     */
    private static final int TIMEOUT = 20000;

    /**
     * GET 请求
     * @param url 地址，可已带 "?参数"
     * @param query 追加到地址后的参数，可为 null
     * @param gzip 为 true 时请求 gzip 压缩的应答
     * @param headers 请求头，可为 null
     */
    public static String getMethod(String url, Map<String, String> query, boolean gzip,
            Map<String, String> headers) throws IOException {
        String fullUrl = url;
        if (query != null && !query.isEmpty()) {
            // Picks the joiner that keeps the URL well formed: "?" when there is none yet, nothing
            // after a trailing "?" or "&", otherwise "&". For example, "a?x=1" with {y=2} becomes
            // "a?x=1&y=2".
            String sep = !url.contains("?") ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
            fullUrl = url + sep + encodeParams(query);
        }
        return execute("GET", fullUrl, null, headers, gzip);
    }

    /**
     * POST 请求，body 原样发送（如 JSON 串），Content-type 由 headers 给出
     */
    public static String postMethod(String url, String body, Map<String, String> headers) throws IOException {
        return execute("POST", url, body, headers, false);
    }

    /**
     * 参数按 UTF-8 编码为 "k1=v1&k2=v2"，null 值为空串
     */
    public static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value becomes an empty string, so the pair is still sent as "k="; keys
                // and values are both encoded.
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // The Java platform must support UTF-8, so this only wraps a checked exception that
            // the encode call declares.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    private static String execute(String method, String url, String body, Map<String, String> headers,
            boolean gzip) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (gzip) {
                // This only asks for gzip; the reply is unwrapped below only when the server's
                // Content-Encoding says gzip.
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (body != null) {
                // doOutput must be set before getOutputStream, which otherwise throws a
                // ProtocolException.
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // For 4xx and 5xx replies the body is in the error stream, which is null when the
            // server sent none; that case raises an IOException carrying the code and URL.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + code + " " + url);
            }
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // Bytes are decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } finally {
            // Runs on every path, including thrown exceptions.
            conn.disconnect();
        }
    }
}
