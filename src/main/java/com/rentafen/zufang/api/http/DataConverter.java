/*
 * Retrofit Converter that returns the response body as a String and writes request objects as
 * strings. fromBody reads the whole stream into memory and decodes it with the charset from the
 * content type.
 */
package com.rentafen.zufang.api.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * 把应答正文原样作为 String 交给接口方法
 */
public class DataConverter implements Converter {

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // Falls back to UTF-8 both when no MIME type is sent and when it names no charset, e.g.
        // "application/json" decodes as UTF-8.
        String charset = body.mimeType() == null ? "UTF-8" : MimeUtil.parseCharset(body.mimeType(), "UTF-8");
        try {
            InputStream in = body.in();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString(charset);
        } catch (IOException e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        // String.valueOf turns null into the text "null".
        return new TypedString(String.valueOf(object));
    }
}
