/*
 * Test-side replacement of the app's backend, started in-process on a free loopback port by the
 * tests and the start: StubServer s = StubServer.start(); System.setProperty("api.host", s.origin());
 * It answers the signed method calls at {origin}/<any base path>/<method.name> (GET query or POST
 * form fields; signature headers are not checked), the Retrofit services, the common API (short
 * URLs, push pull), the image upload (/dfs/upload), generated placeholder images (/img/...), and the
 * pay page (/pay/), which, as a billing stand-in, always answers unpaid.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Each request goes through a single root handler into handle, which merges query parameters with
 * either JSON fields or form fields from the body into one map, then dispatches by path prefix;
 * when no prefix matches, a last path segment containing a dot goes to Api.call. Multipart bodies
 * skip that merging and go straight to upload. Uploaded images and short URLs are kept in two
 * shared maps, each locked with synchronized because requests run on a cached daemon thread pool;
 * their ids come from the map's size plus one, so they run in sequence from 1. Any exception
 * becomes a 500 JSON error, and the exchange is closed in every case. Every JSON reply has
 * {origin} replaced with the live origin. Call start before origin, and stop shuts the server down
 * without waiting.
 */
public class StubServer {
    private final HttpServer http;
    private final Api api;
    private final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    private final Map<String, String> shortUrls = new LinkedHashMap<String, String>();

    private StubServer(HttpServer http, Api api) {
        this.http = http;
        this.api = api;
    }

    /** Starts the server on a free loopback port; the seed is read relative to the project root. */
    public static StubServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            final StubServer s = new StubServer(http, new Api(new Data()));
            http.createContext("/", ex -> {
                try {
                    s.handle(ex);
                } catch (Exception e) {
                    s.send(ex, 500, "application/json", Api.error(String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            });
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            upload(ex, type, body);
            return;
        }
        if (type.contains("json") && body.length > 0) {
            for (Map.Entry<String, Object> e : JSON.parseObject(new String(body, StandardCharsets.UTF_8)).entrySet()) {
                p.put(e.getKey(), String.valueOf(e.getValue()));
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }

        if (path.startsWith("/img/")) {
            image(ex, path);
        } else if (path.startsWith("/apk/")) {
            send(ex, 200, "application/vnd.android.package-archive", path.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/pay")) {
            pay(ex, p);
        } else if (path.startsWith("/s/") && shortUrls.containsKey(path.substring(3))) {
            ex.getResponseHeaders().set("Location", shortUrls.get(path.substring(3)));
            send(ex, 302, "text/plain", new byte[0]);
        } else if (path.startsWith("/common/shorturl/")) {
            json(ex, shortUrl(p.get("url")));
        } else if (path.startsWith("/common/pushNotifyService/")) {
            json(ex, push(path, p));
        } else if (path.equals("/mobile/2.0/prop/search")) {
            json(ex, api.propSearch(p));
        } else if (path.startsWith("/recommend/rent/")) {
            json(ex, api.recommendRent(path, p));
        } else {
            String method = path.substring(path.lastIndexOf('/') + 1);
            json(ex, method.contains(".") ? api.call(method, p) : Api.error("未知接口 " + path));
        }
    }

    // ---- plumbing

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private void json(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.replace("{origin}", origin()).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    // ---- images

    /** An uploaded image under /img/dfs/<id>.jpg, else a solid PNG in a colour taken from the path, sized by a "WxH" in it. */
    private void image(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] uploaded;
        synchronized (uploads) {
            uploaded = uploads.get(name.replaceAll("\\.\\w+$", ""));
        }
        if (path.startsWith("/img/dfs/") && uploaded != null) {
            send(ex, 200, "image/jpeg", uploaded);
            return;
        }
        Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(name);
        int w = 120, h = 90;
        if (m.find()) {
            w = Math.max(1, Math.min(800, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(800, Integer.parseInt(m.group(2))));
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    /** POST /dfs/upload, multipart with the file in field "file": {"status":"ok","image":{"id","host"}}. */
    private void upload(HttpExchange ex, String type, byte[] body) throws IOException {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.substring(0, headEnd).matches("(?s).*name=\"file\".*")) continue;
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String id;
            synchronized (uploads) {
                id = "img" + (uploads.size() + 1);
                uploads.put(id, content.getBytes(StandardCharsets.ISO_8859_1));
            }
            json(ex, Api.ok("image", new JSONObject(true).fluentPut("id", id).fluentPut("host", "1")));
            return;
        }
        json(ex, Api.error("没有上传文件"));
    }

    // ---- common API, pay page

    private String shortUrl(String url) {
        if (url == null || !url.matches("(?i)https?://.+")) return JSON.toJSONString(new JSONObject(true)
                .fluentPut("status", "error").fluentPut("code", 400).fluentPut("message", "url 无效"));
        String code;
        synchronized (shortUrls) {
            code = Integer.toString(shortUrls.size() + 1, 36);
            shortUrls.put(code, url);
        }
        return new JSONObject(true).fluentPut("status", "ok").fluentPut("code", 0).fluentPut("url", url)
                .fluentPut("short_url", origin() + "/s/" + code).toJSONString();
    }

    /**
     * .../pullAndroidNotify/{app}/{uuid}/{userId}/{lastUpdate}?token=: a token the server did not
     * give answers code 403004 (token timed out); a signed-in user gets the messages to their
     * listings after lastUpdate (epoch seconds or milliseconds).
     */
    private String push(String path, Map<String, String> p) {
        String token = p.get("token");
        JSONObject o = new JSONObject(true);
        if (token != null && !token.isEmpty() && !"null".equals(token) && !api.knownToken(token)) {
            return o.fluentPut("status", "error").fluentPut("code", 403004).fluentPut("message", "token 已过期").toJSONString();
        }
        String[] seg = path.split("/");
        long last = (long) Data.num(seg[seg.length - 1]);
        if (last > 100000000000L) last /= 1000;
        JSONArray msgs = new JSONArray();
        String uid = token == null ? null : api.tokenUid(token);
        if (uid != null) {
            for (JSONObject m : api.messagesFor(uid, last)) {
                msgs.add(new JSONObject(true).fluentPut("id", m.getString("id")).fluentPut("title", "新的租客留言")
                        .fluentPut("content", m.getString("content")).fluentPut("time", m.getLongValue("timestamp")));
            }
        }
        return o.fluentPut("status", "ok").fluentPut("code", 0).fluentPut("messages", msgs).toJSONString();
    }

    /** The billing stand-in: never paid; the page's link and redirect go to the callback with status=error. */
    private void pay(HttpExchange ex, Map<String, String> p) throws IOException {
        String callback = p.get("callback") == null ? "openhaozu://pay" : p.get("callback");
        String errors = new JSONArray().fluentAdd(new JSONObject().fluentPut("msg", "支付未完成")).toJSONString();
        String target = callback + (callback.contains("?") ? "&" : "?") + "status=error&errorMsg=" + URLEncoder.encode(errors, "UTF-8");
        String html = "<html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=" + target + "\"></head>"
                + "<body><p>支付未完成</p><a id=\"back\" href=\"" + target + "\">返回</a></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
