/*
 * Signs, renders, sends and verifies V2 platform messages built around one sorted parameter map.
 * createSign derives the MD5 signature, getRequestXml renders the map as the XML body,
 * httpsRequest sends it, and isTenpaySign recomputes the signature of a parsed reply and compares
 * the two. Since createSign skips the sign and key entries, a map can still be signed after it
 * already holds a sign entry.
 */
package com.privanix.aska.service.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.SortedMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 支付平台 V2 接口: MD5 签名、XML 报文与 HTTP 请求
 */
public class PayCommonUtil {

    private static final Logger log = LoggerFactory.getLogger(PayCommonUtil.class);

    /**
     * 签名: 按参数名排序的非空参数 k=v 以 & 连接, 末尾加 key=apiKey, MD5 后转大写
     */
    public static String createSign(String characterEncoding, SortedMap<Object, Object> parameters, String apiKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Object, Object> entry : parameters.entrySet()) {
            Object k = entry.getKey();
            Object v = entry.getValue();
            // Null and empty values are left out along with sign and key, and the sorted map
            // yields the pairs in key order. Example: {appid=a, attach=, mch_id=9} with apiKey K
            // gives appid=a&mch_id=9&key=K, which is encoded in characterEncoding and then hashed.
            if (v != null && !"".equals(v.toString()) && !"sign".equals(k) && !"key".equals(k)) {
                sb.append(k).append("=").append(v).append("&");
            }
        }
        sb.append("key=").append(apiKey);
        return DigestUtils.md5Hex(sb.toString().getBytes(Charset.forName(characterEncoding))).toUpperCase();
    }

    /**
     * 校验平台回调的签名
     */
    public static boolean isTenpaySign(String characterEncoding, SortedMap<Object, Object> packageParams, String apiKey) {
        Object sign = packageParams.get("sign");
        // A missing sign gives false, and the received sign is upper-cased, so lower-case hex from
        // the sender still matches.
        return sign != null && createSign(characterEncoding, packageParams, apiKey).equals(sign.toString().toUpperCase());
    }

    public static String CreateNoncestr() {
        return RandomStringUtils.randomAlphanumeric(32);
    }

    public static String getRequestXml(SortedMap<Object, Object> parameters) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<Object, Object> entry : parameters.entrySet()) {
            // Entries come out in the map's key order, and each value is wrapped in CDATA so
            // characters such as < and & need no escaping.
            sb.append("<").append(entry.getKey()).append("><![CDATA[").append(entry.getValue())
                    .append("]]></").append(entry.getKey()).append(">");
        }
        return sb.append("</xml>").toString();
    }

    /**
     * 发送请求(http 或 https)并读取应答; 失败时返回 null
     */
    public static String httpsRequest(String requestUrl, String requestMethod, String outputStr) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setRequestMethod(requestMethod);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // Output is enabled only when there is a body, so a call with a null outputStr sends
            // none.
            conn.setDoOutput(outputStr != null);
            if (outputStr != null) {
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(outputStr.getBytes(StandardCharsets.UTF_8));
                }
            }
            // For an HTTP error status, getInputStream throws an IOException, so those replies
            // also come back as null.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                in.transferTo(buffer);
                return buffer.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            log.error("httpsRequest {} failed", requestUrl, e);
            return null;
        }
    }
}
