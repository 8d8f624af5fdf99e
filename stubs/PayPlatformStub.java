/*
 * Stand-in for the pay platform, and for the merchant order systems that the pay service calls back.
 * The real platform cannot be reached from here; this small JDK-only program answers from what it is sent,
 * for local runs and tests. It checks no signature.
 *
 * Start: java stubs/PayPlatformStub.java <api-key> [port]   (port 8090 by default, bound to 127.0.0.1)
 *
 * POST /pay/unifiedorder            unified order (XML): SUCCESS with a prepay_id; keeps notify_url, total_fee, openid.
 *                                   FAIL when total_fee is not a positive whole number
 * GET  /pay?out_trade_no=...        the user pays: posts the signed payment result (XML) to the order's notify_url
 *                                   and answers what the pay service answered
 * POST /secapi/pay/refund           refund (XML): SUCCESS; result FAIL when total_fee is not the kept order's total
 * POST /v3/profitsharing/receivers/add    the receiver sent
 * POST /v3/profitsharing/orders           split order: state PROCESSING; the order is kept
 * GET  /v3/profitsharing/orders/{no}      the kept split order
 * POST /v3/profitsharing/return-orders    result SUCCESS; 400 when an out_return_no comes again with other content
 * POST /merchant/...                merchant order system: {"code":200}
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PayPlatformStub {

    private static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, String> SPLITS = new ConcurrentHashMap<>();
    private static final Map<String, String> RETURNS = new ConcurrentHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());
    private static String apiKey;

    public static void main(String[] args) throws IOException {
        apiKey = args[0];
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);

        server.createContext("/pay/unifiedorder", ex -> {
            Map<String, String> order = parseXml(body(ex));
            Map<String, String> answer = new TreeMap<>();
            if (!String.valueOf(order.get("total_fee")).matches("0*[1-9][0-9]*")) {
                answer.put("return_code", "FAIL");
                answer.put("return_msg", "total_fee invalid");
                reply(ex, 200, xml(answer), "text/xml");
                return;
            }
            ORDERS.put(order.get("out_trade_no"), order);
            // The real platform signs each V2 answer and adds appid, mch_id, nonce_str and
            // trade_type; this stub answers with only the codes and a prepay_id, and no sign.
            answer.put("return_code", "SUCCESS");
            answer.put("result_code", "SUCCESS");
            answer.put("prepay_id", "wx" + SEQ.incrementAndGet());
            reply(ex, 200, xml(answer), "text/xml");
        });
        server.createContext("/pay", ex -> {
            String outTradeNo = query(ex, "out_trade_no");
            Map<String, String> order = outTradeNo == null ? null : ORDERS.get(outTradeNo);
            if (order == null) {
                reply(ex, 404, "no such order", "text/plain");
                return;
            }
            Map<String, String> result = new TreeMap<>();
            result.put("return_code", "SUCCESS");
            result.put("result_code", "SUCCESS");
            result.put("mch_id", order.get("mch_id"));
            result.put("out_trade_no", outTradeNo);
            result.put("transaction_id", "42" + SEQ.incrementAndGet());
            result.put("total_fee", order.get("total_fee"));
            result.put("nonce_str", Long.toHexString(SEQ.incrementAndGet()));
            if (order.get("openid") != null) {
                result.put("openid", order.get("openid"));
            }
            result.put("sign", sign(result));
            reply(ex, 200, post(order.get("notify_url"), xml(result)), "text/xml");
        });
        server.createContext("/secapi/pay/refund", ex -> {
            Map<String, String> refund = parseXml(body(ex));
            Map<String, String> order = ORDERS.get(String.valueOf(refund.get("out_trade_no")));
            // An out_trade_no with no kept order is refunded as SUCCESS here, whereas the real
            // platform answers an unknown order with an error. The stub also serves plain HTTP
            // with no client certificate, while the real refund URL requires the merchant
            // certificate.
            boolean totalMatches = order == null || order.get("total_fee").equals(refund.get("total_fee"));
            Map<String, String> answer = new TreeMap<>();
            answer.put("return_code", "SUCCESS");
            answer.put("result_code", totalMatches ? "SUCCESS" : "FAIL");
            if (!totalMatches) {
                answer.put("err_code", "INVALID_REQUEST");
            }
            answer.put("out_refund_no", refund.get("out_refund_no"));
            answer.put("refund_id", "50" + SEQ.incrementAndGet());
            reply(ex, 200, xml(answer), "text/xml");
        });
        // None of these V3 replies carry the Wechatpay-Signature, Wechatpay-Timestamp,
        // Wechatpay-Nonce and Wechatpay-Serial headers that the real platform sets on each
        // response.
        server.createContext("/v3/profitsharing/receivers/add", ex -> reply(ex, 200, body(ex), "application/json"));
        server.createContext("/v3/profitsharing/orders", ex -> {
            if ("GET".equals(ex.getRequestMethod())) {
                // The real query also needs a transaction_id query parameter. This stub ignores
                // the query string, and the kept state stays PROCESSING instead of moving on to
                // FINISHED.
                String no = ex.getRequestURI().getPath().substring("/v3/profitsharing/orders/".length());
                String order = SPLITS.get(no);
                reply(ex, order == null ? 404 : 200, order == null ? "{\"code\":\"RESOURCE_NOT_EXISTS\"}" : order, "application/json");
                return;
            }
            String request = body(ex);
            String order = "{\"order_id\":\"30" + SEQ.incrementAndGet() + "\",\"state\":\"PROCESSING\"," + request.substring(1);
            SPLITS.put(field(request, "out_order_no"), order);
            reply(ex, 200, order, "application/json");
        });
        server.createContext("/v3/profitsharing/return-orders", ex -> {
            String request = body(ex);
            String earlier = RETURNS.putIfAbsent(field(request, "out_return_no"), request);
            if (earlier != null && !earlier.equals(request)) {
                reply(ex, 400, "{\"code\":\"INVALID_REQUEST\",\"message\":\"out_return_no used already\"}", "application/json");
                return;
            }
            reply(ex, 200, "{\"return_id\":\"31" + SEQ.incrementAndGet() + "\",\"result\":\"SUCCESS\"," + request.substring(1), "application/json");
        });
        server.createContext("/merchant", ex -> {
            body(ex);
            reply(ex, 200, "{\"code\":200}", "application/json");
        });
        // the pay service calls back into this stand-in while a /pay call waits for it
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("pay-platform stand-in listening on 127.0.0.1:" + port);
    }

    /** MD5 of the sorted non-empty parameters and the api key, upper case, as the platform signs */
    private static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        new TreeMap<>(params).forEach((k, v) -> {
            if (v != null && !v.isEmpty() && !"sign".equals(k)) {
                sb.append(k).append('=').append(v).append('&');
            }
        });
        sb.append("key=").append(apiKey);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().withUpperCase().formatHex(md5);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name) && kv.length == 2) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private static Map<String, String> parseXml(String xml) throws IOException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            Map<String, String> map = new HashMap<>();
            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node n = children.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    map.put(n.getNodeName(), n.getTextContent().trim());
                }
            }
            return map;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String xml(Map<String, String> params) {
        StringBuilder sb = new StringBuilder("<xml>");
        params.forEach((k, v) -> sb.append('<').append(k).append("><![CDATA[").append(v).append("]]></").append(k).append('>'));
        return sb.append("</xml>").toString();
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, String body, String contentType) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType + ";charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
