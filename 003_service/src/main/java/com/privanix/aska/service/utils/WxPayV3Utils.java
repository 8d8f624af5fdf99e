/*
 * Calls the V3 pay API through one signing HTTP client, built lazily from the merchant private key
 * and platform certificate files. postRequest and getRequest both go through execute, which parses
 * the JSON reply into the given class, and rsaEncryptOAEP encrypts a value with the platform
 * certificate. Every public method reaches client() before using the shared client or certificate.
 */
package com.privanix.aska.service.utils;

import com.alibaba.fastjson.JSON;
import com.privanix.aska.domain.BizException;
import com.wechat.pay.contrib.apache.httpclient.WechatPayHttpClientBuilder;
import com.wechat.pay.contrib.apache.httpclient.util.PemUtil;
import com.wechat.pay.contrib.apache.httpclient.util.RsaCryptoUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.crypto.IllegalBlockSizeException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 支付平台 V3 接口: 请求以商户私钥签名, 应答以平台证书验签, 敏感信息以平台证书加密
 */
@Component
public class WxPayV3Utils {

    @Value("${wx.mch-id}")
    private String mchId;
    @Value("${wx.api-serial-no}")
    private String apiSerialNo;
    @Value("${wx.public-serial-no}")
    private String publicSerialNo;
    @Value("${wx.private-key-path}")
    private String privateKeyPath;
    @Value("${wx.platform-cert-path}")
    private String platformCertPath;

    /**
     * Both are filled by client(); once httpClient is set, neither is reassigned.
     */
    private CloseableHttpClient httpClient;
    private X509Certificate platformCertificate;

    /**
     * 首次调用时读取商户私钥与平台证书
     */
    private synchronized CloseableHttpClient client() throws IOException {
        // synchronized makes concurrent first calls build a single client. If reading or parsing a
        // file throws, httpClient stays null and the next call tries again.
        if (httpClient == null) {
            try (InputStream key = new FileInputStream(privateKeyPath);
                 InputStream cert = new FileInputStream(platformCertPath)) {
                platformCertificate = PemUtil.loadCertificate(cert);
                httpClient = WechatPayHttpClientBuilder.create()
                        .withMerchant(mchId, apiSerialNo, PemUtil.loadPrivateKey(key))
                        .withWechatPay(Collections.singletonList(platformCertificate))
                        .build();
            }
        }
        return httpClient;
    }

    public <T> T postRequest(String url, String body, Class<T> clazz) throws IOException {
        HttpPost httpPost = new HttpPost(url);
        // Wechatpay-Serial names the platform certificate whose key encrypted any sensitive field
        // in the body, so the platform can decrypt values made by rsaEncryptOAEP.
        httpPost.addHeader("Wechatpay-Serial", publicSerialNo);
        httpPost.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
        return execute(httpPost, clazz);
    }

    public <T> T getRequest(String url, Class<T> clazz) {
        try {
            return execute(new HttpGet(url), clazz);
        } catch (IOException e) {
            // getRequest turns an IOException into BizException, which must be unchecked since the
            // method declares nothing; postRequest instead throws IOException to its caller.
            throw new BizException(e.getMessage());
        }
    }

    private <T> T execute(HttpUriRequest request, Class<T> clazz) throws IOException {
        request.addHeader("Accept", "application/json");
        try (CloseableHttpResponse response = client().execute(request)) {
            // The status code is not inspected, so an error reply is also parsed into clazz, and
            // callers tell the two apart by its fields.
            return JSON.parseObject(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8), clazz);
        }
    }

    public String rsaEncryptOAEP(String message) throws IllegalBlockSizeException, IOException {
        // Called only for its side effect: platformCertificate is loaded by client() and would
        // still be null on a first call without it.
        client();
        return RsaCryptoUtil.encryptOAEP(message, platformCertificate);
    }
}
