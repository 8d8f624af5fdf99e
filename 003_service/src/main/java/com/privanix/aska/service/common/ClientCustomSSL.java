/*
 * Posts a refund body over TLS with client authentication. doRefund loads the merchant PKCS12
 * keystore from certPath, builds an SSL context that presents its key, sends the body with a new
 * HTTP client and returns the reply text as UTF-8. certPath is static but is set by Spring through
 * the instance setter, so the static doRefund only sees a path once this bean has been created.
 */
package com.privanix.aska.service.common;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 退款请求: 以商户 PKCS12 证书(密码为商户号)做双向认证
 */
@Component
public class ClientCustomSSL {

    private static String certPath;

    @Value("${wx.cert-path}")
    public void setCertPath(String certPath) {
        ClientCustomSSL.certPath = certPath;
    }

    public static String doRefund(String url, String data, String mchId) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The keystore file is read again on every call, so a replaced certificate file is used
        // from the next refund on.
        try (FileInputStream in = new FileInputStream(certPath)) {
            keyStore.load(in, mchId.toCharArray());
        }
        SSLContext sslContext = SSLContexts.custom().loadKeyMaterial(keyStore, mchId.toCharArray()).build();
        try (CloseableHttpClient httpClient = HttpClients.custom()
                .setSSLSocketFactory(new SSLConnectionSocketFactory(sslContext)).build()) {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new StringEntity(data, StandardCharsets.UTF_8));
            try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
                return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            }
        }
    }
}
