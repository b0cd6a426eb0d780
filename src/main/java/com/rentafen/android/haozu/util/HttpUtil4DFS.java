/*
 * Uploads a file and text fields in one multipart/form-data POST over HttpURLConnection and
 * returns the response body as UTF-8 text. executeFilePost writes each map entry as its own part
 * and streams the named file through copy. It then closes the body with the final boundary and
 * reads the status and the body. copy moves bytes in 4 KB chunks for both the upload and the
 * download.
 */
package com.rentafen.android.haozu.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片上传：multipart/form-data POST，"file" 的值是本地文件路径，作为文件发送，其余为文本字段。
 * 应答如 {"image":{"id":..,"host":..}}
 */
public class HttpUtil4DFS {

    private static final String FILE_FIELD = "file";
    private static final int TIMEOUT = 30000;

    public static String executeFilePost(String url, HashMap<String, String> postParams) throws IOException {
        // The boundary is made per call from the clock, e.g. ----HaozuBoundary followed by the
        // millisecond count. It must not appear inside any part's content.
        String boundary = "----HaozuBoundary" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            // Parts follow the HashMap's iteration order, which is unspecified. Each part starts
            // with --boundary and a CRLF and ends with the CRLF written after the branch.
            for (Map.Entry<String, String> entry : postParams.entrySet()) {
                out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
                if (FILE_FIELD.equals(entry.getKey())) {
                    File file = new File(entry.getValue());
                    out.write(("Content-Disposition: form-data; name=\"" + FILE_FIELD + "\"; filename=\""
                            + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(file);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                } else {
                    out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                            + entry.getValue()).getBytes("UTF-8"));
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing delimiter carries two trailing dashes, which mark the end of the
            // multipart body.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // For status 400 and above the body is read from the error stream, so an error page
            // comes back as text instead of being thrown. Only a missing stream raises an
            // IOException.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + code + " " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body);
            in.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
