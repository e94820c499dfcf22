/*
 * Converts a LocationRequest to JSON with Gson, zlib-compresses and Base64-encodes it, POSTs that
 * text to the single server URL, and reads a LocationInfo from the JSON reply. The URL lives in
 * two static fields shared by every instance. The explicit locUrl wins over innerLocUrl whenever
 * it is non-empty.
 */
package com.belbetra.locationex.request;

import android.text.TextUtils;
import android.util.Base64;

import com.belbetra.locationex.LocationInfo;
import com.belbetra.locationex.b.LocationException;
import com.belbetra.locationex.codec.DataCompressor;
import com.belbetra.locationex.protocol.LocationRequest;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 定位服务器客户端。服务器地址只有一个：setLocUrl 设置的优先，否则为 setInnerLocUrl 设置的
 * （引擎配置的"&lt;服务器域名&gt;loc"）
 */
public class TnpRequestClientImpl implements RequestClient {
    private static String innerLocUrl = null;
    private static String locUrl = null;

    private final Gson gson = new Gson();

    public static void setInnerLocUrl(String url) {
        innerLocUrl = url;
    }

    public static void setLocUrl(String url) {
        locUrl = url;
    }

    public static String getLocUrl() {
        // A null or empty locUrl falls back to innerLocUrl. If both are unset this returns null,
        // and locate then fails when building the URL.
        return TextUtils.isEmpty(locUrl) ? innerLocUrl : locUrl;
    }

    @Override
    public String toJson(LocationRequest request) {
        return gson.toJson(request);
    }

    /**
     * zlib 压缩后 Base64
     */
    @Override
    public String encode(String json) {
        // The JSON is UTF-8 encoded before compression. NO_WRAP keeps the Base64 output on one
        // line without line breaks.
        return Base64.encodeToString(DataCompressor.deflate(json.getBytes(StandardCharsets.UTF_8)),
                Base64.NO_WRAP);
    }

    /**
     * POST 编码后的请求，应答为定位结果的JSON
     */
    @Override
    public LocationInfo locate(String encoded) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(getLocUrl()).openConnection();
        try {
            // Connect and read each get a ten-second limit.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(encoded.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Reading the response code completes the exchange; any status other than 200 becomes
            // a LocationException.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new LocationException("location server answered " + code);
            }
            // Keys the reply does not carry keep LocationInfo's defaults, and keys LocationInfo
            // lacks are ignored.
            return gson.fromJson(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8),
                    LocationInfo.class);
        } finally {
            // Runs on success, on a non-200 status and on any exception.
            conn.disconnect();
        }
    }
}
