/*
 * Runs the pay service's jobs end to end over HTTP: pre-pay, the signed payment result, merchant
 * callbacks with retries, real-time splitting, refunds, queries and error codes. Helpers insert
 * retail, channel and coupon rows through the mappers and build order bodies. They pre-pay through
 * /askay/order, then have the pay platform service on port 18090 post the signed result back, so
 * most tests start from a paid order. An in-process HttpServer acts as the merchant: it records
 * each callback body and answers a failing code while CALLBACK_FAILURES is positive. Results are
 * read back through the mappers, JdbcTemplate and the Redisson delayed queue. The @BeforeAll step
 * must run first, since order bodies need the merchant server's port.
 */
package com.privanix.aska;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privanix.aska.dao.domain.AskaChannelcouponnos;
import com.privanix.aska.dao.domain.AskaChannels;
import com.privanix.aska.dao.domain.AskaRetails;
import com.privanix.aska.dao.domain.AskaSplitrecord;
import com.privanix.aska.dao.domain.PayRequest;
import com.privanix.aska.dao.mapper.AskaChannelcouponnosMapper;
import com.privanix.aska.dao.mapper.AskaChannelsMapper;
import com.privanix.aska.dao.mapper.AskaRetailsMapper;
import com.privanix.aska.dao.mapper.AskaSplitrecordMapper;
import com.privanix.aska.dao.mapper.NotifyRecordMapper;
import com.privanix.aska.dao.mapper.PayRequestMapper;
import com.privanix.aska.domain.DelayObjectWrapper;
import com.privanix.aska.domain.enums.DelayTypeEnum;
import com.privanix.aska.domain.enums.ResultEnum;
import com.privanix.aska.service.common.DelayNotifyComponent;
import com.privanix.aska.service.common.GenerateCodeUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.redisson.api.RedissonClient;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * Every pay-service job over HTTP, against MariaDB (aska_test), Redis, the pay-platform stand-in and the admin
 * service. Merchant callbacks go to a small server in this test, which can be told to fail.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@ActiveProfiles("test")
class PayJobsTest {

    /**
     * Written by the merchant server's handler threads and read by the test thread, hence a
     * copy-on-write list. It is never cleared, so tests look up entries by orderId instead of
     * counting every entry.
     */
    private static final List<String> CALLBACKS = new CopyOnWriteArrayList<>();
    /**
     * Number of upcoming callbacks to answer with code 500. It keeps decrementing below zero
     * afterwards, and any value of zero or less still means success.
     */
    private static final AtomicInteger CALLBACK_FAILURES = new AtomicInteger();
    private static HttpServer merchant;

    @Resource
    private TestRestTemplate rest;
    @Resource
    private JdbcTemplate jdbc;
    @Resource
    private RedissonClient redissonClient;
    @Resource
    private DelayNotifyComponent delayNotifyComponent;
    @Resource
    private PayRequestMapper payRequestMapper;
    @Resource
    private AskaRetailsMapper askaRetailsMapper;
    @Resource
    private AskaChannelsMapper askaChannelsMapper;
    @Resource
    private AskaChannelcouponnosMapper askaChannelcouponnosMapper;
    @Resource
    private AskaSplitrecordMapper askaSplitrecordMapper;
    @Resource
    private NotifyRecordMapper notifyRecordMapper;

    @BeforeAll
    static void neighbours() throws Exception {
        // Starts the pay platform service and the admin service, unless something already answers
        // on their ports.
        PayTestNeighbours.start();
        // Port 0 lets the OS pick a free port, which orderBody reads back. Backlog 0 means the
        // system default.
        merchant = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        merchant.createContext("/", ex -> {
            CALLBACKS.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Example: with CALLBACK_FAILURES set to 1, the first callback reads 1, gets
            // {"code":500} and leaves 0. The next reads 0 and gets {"code":200}. The HTTP status
            // stays 200 either way, so failure is signalled only by the JSON code.
            byte[] body = (CALLBACK_FAILURES.getAndDecrement() > 0 ? "{\"code\":500}" : "{\"code\":200}").getBytes();
            ex.getResponseHeaders().set("Content-Type", "application/json");
            // Sends the exact body length because the body is built before the headers are sent.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            // Closing the exchange ends the response; without it the caller would wait for more
            // body.
            ex.close();
        });
        merchant.start();
    }

    @AfterAll
    static void stopMerchant() {
        merchant.stop(0);
    }

    private JSONObject post(String path, Object body) {
        // Relative paths go to the pay service under test through TestRestTemplate. The reply text
        // is parsed as a fastjson object.
        return JSON.parseObject(rest.postForObject(path, body, String.class));
    }

    /**
     * Inserts a retail with the given split rule and returns the id read back from the entity
     * after the insert. Per the table below, "rate" is in thousandths of the amount and "fixed" is
     * in cents. realtimeSplit decides whether payment queues a split.
     */
    private int retail(String tripartite, int tripvalue, int cashSplit, int realtimeSplit) {
        AskaRetails retail = new AskaRetails();
        retail.setName("Shop");
        retail.setAccount("1900000201");
        retail.setAccountName("Shop Ltd");
        retail.setAccountType("merchant");
        retail.setTripartite(tripartite);
        retail.setTripvalue(tripvalue);
        retail.setCashSplit(cashSplit);
        retail.setRealtimeSplit(realtimeSplit);
        askaRetailsMapper.insertSelective(retail);
        return retail.getId();
    }

    /** A channel with a fixed share, and one coupon number of it */
    private String channelCoupon(int fixedShare) {
        // The channel always uses a "fixed" rule with cashSplit 1, so its share can go to
        // real-time payment.
        AskaChannels channel = new AskaChannels();
        channel.setName("Chan");
        channel.setAccount("1900000301");
        channel.setAccountName("Chan Ltd");
        channel.setAccountType("merchant");
        channel.setTripartite("fixed");
        channel.setTripvalue(fixedShare);
        channel.setCashSplit(1);
        askaChannelsMapper.insertSelective(channel);
        AskaChannelcouponnos couponNo = new AskaChannelcouponnos();
        couponNo.setChannelId(channel.getId());
        // nanoTime keeps coupon numbers distinct across calls and across runs on the same
        // database.
        couponNo.setCouponNo("T" + System.nanoTime());
        askaChannelcouponnosMapper.insertSelective(couponNo);
        return couponNo.getCouponNo();
    }

    /**
     * Each call gets a fresh orderId and phone number from nanoTime, so queries by phone only see
     * this call's requests. The phone is "139" plus nanoTime modulo 100000000, which is at most
     * eight more digits.
     */
    private JSONObject orderBody(int retailId, String couponNo, String amount) {
        JSONObject body = new JSONObject();
        body.put("orderId", "ORD" + System.nanoTime());
        body.put("userId", "openid-1");
        body.put("phoneNo", "139" + System.nanoTime() % 100000000);
        body.put("amount", amount);
        // Points the payment callback at this test's merchant server; one test overrides it with
        // an unreachable port.
        body.put("callBackUrl", "http://127.0.0.1:" + merchant.getAddress().getPort() + "/paid");
        body.put("clientType", "wx");
        // couponNo may be null (no channel) or a number that matches no channel coupon.
        body.put("couponId", couponNo);
        body.put("itemId", "item-1");
        body.put("orderType", "wash");
        body.put("retailId", String.valueOf(retailId));
        body.put("retailName", "Shop");
        return body;
    }

    /** Pre-pays an order and answers its orderSn */
    private String prePay(JSONObject body) {
        // The pre-pay reply carries the orderSn under data.orderNo; it is the key used by bySn,
        // pay and split.
        return post("/askay/order", body).getJSONObject("data").getString("orderNo");
    }

    /** The user pays: the stand-in posts the signed result to the pay service and answers its reply */
    private String pay(String orderSn) {
        // Returns the pay service's reply as relayed by the platform service; a successful result
        // contains SUCCESS.
        return rest.getForObject("http://127.0.0.1:18090/pay?out_trade_no=" + orderSn, String.class);
    }

    private String paidOrder(int retailId, String couponNo, String amount) {
        // Pre-pay has to come first: the platform service is asked to pay the orderSn that pre-pay
        // created.
        String orderSn = prePay(orderBody(retailId, couponNo, amount));
        pay(orderSn);
        return orderSn;
    }

    private PayRequest bySn(String orderSn) {
        return payRequestMapper.selectByOrderSn(orderSn);
    }

    private AskaSplitrecord split(String orderSn) {
        // Runs the split synchronously and fails the test at once unless the answer code is 200.
        // The record is then looked up by the pay request id, not by orderSn.
        assertEquals(200, post("/askay/Splitting", Map.of("orderNo", orderSn)).getIntValue("code"));
        return askaSplitrecordMapper.selectAllByPayId(bySn(orderSn).getId());
    }

    private boolean splitQueued(String orderSn) {
        // Reads the delayed queue over the blocking queue "DelayQueue:notify" without removing
        // anything, so the queued split still runs.
        List<DelayObjectWrapper> queued = redissonClient.<DelayObjectWrapper>getDelayedQueue(
                redissonClient.getBlockingQueue("DelayQueue:notify")).readAll();
        // Only split entries count; callback retries on the same queue have other types.
        return queued.stream().anyMatch(w -> w.getType() == DelayTypeEnum.TYPE_SPLIT && orderSn.equals(w.getUnionKey()));
    }

    private static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Polls every 100 ms, up to seconds*10 times. For example, 30 allows 300 polls, about 30
        // s.
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        // Checks once more after the loop, so a condition still false at timeout fails the test.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void couponPrePayStoresANewRequestPerCallAndAnswersPayParameters() {
        // The coupon body has no retailId or callBackUrl. Amount "10.00" is stored in cents as
        // 1000.
        Map<String, Object> body = Map.of("orderId", "CPN" + System.nanoTime(), "userId", "openid-1", "phoneNo", "13700000000",
                "amount", "10.00", "clientType", "wx", "channel", "7", "couponId", "C1", "couponType", "wash-card");
        JSONObject data = post("/askay/coupon", body).getJSONObject("data");
        assertEquals(data.getString("orderNo"), data.getString("out_trade_no"));
        assertTrue(data.getString("package").startsWith("prepay_id="));
        assertNotNull(data.getString("paySign"));
        // Posting the same orderId again creates a new request rather than reusing the first.
        String second = post("/askay/coupon", body).getJSONObject("data").getString("orderNo");
        assertNotEquals(data.getString("orderNo"), second);
        PayRequest stored = bySn(second);
        // Coupon sales are expected to be stored as itemType 1, unsplittable (cansplit 0) and
        // unpaid, with "channel" saved as itemChannel.
        assertEquals(1, stored.getItemType());
        assertEquals(0, stored.getCansplit());
        assertEquals(1000, stored.getAmount());
        assertEquals(0, stored.getPayStatus());
        assertEquals("7", stored.getItemChannel());
    }

    @Test
    void orderPrePayWithAChannelCouponTakesTheChannel() {
        String couponNo = channelCoupon(100);
        // The coupon row's channel becomes the request's channelId, and the request becomes
        // splittable.
        PayRequest stored = bySn(prePay(orderBody(retail("rate", 150, 1, 1), couponNo, "20.00")));
        assertEquals(askaChannelcouponnosMapper.searchAllByCouponNo(couponNo).getChannelId(), stored.getChannelId());
        assertEquals(1, stored.getCansplit());
        // A coupon number with no channel row leaves channelId null, and the pre-pay still
        // succeeds.
        assertNull(bySn(prePay(orderBody(retail("rate", 150, 1, 1), "not-a-channel-coupon", "20.00"))).getChannelId());
    }

    @Test
    void signedPaymentResultMarksPaidTellsTheClientAndQueuesTheSplit() {
        String orderSn = prePay(orderBody(retail("rate", 150, 1, 1), channelCoupon(100), "20.00"));
        assertTrue(pay(orderSn).contains("SUCCESS"));
        PayRequest paid = bySn(orderSn);
        assertEquals(1, paid.getPayStatus());
        assertEquals(2000, paid.getPayAmount());
        assertNotNull(paid.getTransactionId());
        assertNotNull(paid.getPayTime());
        // The merchant callback body is exactly the merchant's orderId in JSON.
        assertTrue(CALLBACKS.contains("{\"orderId\":\"" + paid.getOrderId() + "\"}"));
        // The retail here has realtimeSplit 1, so payment is expected to queue a split keyed by
        // orderSn.
        assertTrue(splitQueued(orderSn));

        // Same setup but realtimeSplit 0 and no coupon, to show the split queueing depends on the
        // retail.
        String noRealtime = paidOrder(retail("rate", 150, 1, 0), null, "20.00");
        assertEquals(1, bySn(noRealtime).getPayStatus());
        assertFalse(splitQueued(noRealtime), "a retail without real-time split queues none");
    }

    @Test
    void badSignIsRefused() {
        String orderSn = prePay(orderBody(retail("rate", 150, 1, 1), null, "20.00"));
        // Builds the notify XML by hand with a sign that cannot match, skipping the platform
        // service that would sign it.
        String xml = "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><out_trade_no>" + orderSn
                + "</out_trade_no><total_fee>2000</total_fee><transaction_id>1</transaction_id><sign>BAD</sign></xml>";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.TEXT_XML);
        assertTrue(rest.postForObject("/askay/notify", new HttpEntity<>(xml, headers), String.class).contains("FAIL"));
        // The refused result must leave the request unpaid (status 0).
        assertEquals(0, bySn(orderSn).getPayStatus());
    }

    @Test
    void failedCallbackIsRetriedThroughTheDelayQueue() throws InterruptedException {
        // Only the first callback of this order fails, so exactly one retry is expected.
        CALLBACK_FAILURES.set(1);
        String orderId = bySn(paidOrder(retail("rate", 150, 1, 0), null, "20.00")).getOrderId();
        // notify_record is keyed by the merchant's orderId, not by orderSn. Status 0 marks the
        // failed first callback.
        assertEquals(0, notifyRecordMapper.selectByOrderSn(orderId).getStatus());
        // The retry goes through the delay queue; status 1 marks a callback the merchant accepted.
        await(() -> notifyRecordMapper.selectByOrderSn(orderId).getStatus() == 1, 30);
        // Two callbacks for this orderId: the failed one and the successful retry.
        assertEquals(2, CALLBACKS.stream().filter(c -> c.contains(orderId)).count());

        JSONObject unreachable = orderBody(retail("rate", 150, 1, 0), null, "20.00");
        unreachable.put("callBackUrl", "http://127.0.0.1:1/down");
        pay(prePay(unreachable));
        String failing = unreachable.getString("orderId");
        jdbc.update("UPDATE notify_record SET notify_times = 9 WHERE order_sn = ?", failing); // before its retry 5 s on
        // Seeded at 9, the retry count is expected to reach 10 and stop there.
        await(() -> notifyRecordMapper.selectByOrderSn(failing).getNotifyTimes() == 10, 30);
    }

    @Test
    void refundReturnsTheRealTimeSharesAndMarksTheRequest() {
        // Worked case from the split table: retail fixed 700 and channel fixed 800 on 2000 cents
        // give retail 0 real-time and 700 account, and channel 600 real-time and 200 account.
        String orderSn = paidOrder(retail("fixed", 700, 1, 1), channelCoupon(800), "20.00");
        split(orderSn);
        PayRequest paid = bySn(orderSn);
        // The refund is addressed by the merchant's orderId and covers the full 20.00.
        Map<String, Object> refund = Map.of("paymentId", paid.getOrderId(), "amount", "20.00", "message", "changed mind");
        assertEquals(200, post("/askay/refund", refund).getIntValue("code"));

        PayRequest refunded = bySn(orderSn);
        // Status 3 with refundTotal 2000 marks a full refund in cents.
        assertEquals(3, refunded.getPayStatus());
        assertEquals(2000, refunded.getRefundTotal());
        // The refund reason is stored in refund_order under the merchant's orderId.
        assertEquals("changed mind", jdbc.queryForObject("SELECT message FROM refund_order WHERE order_sn = ?", String.class, paid.getOrderId()));
        // retail had nothing real-time (0/700): nothing to return, its share reverses in the account;
        // channel had 600/200: the 600 is returned through the platform
        Map<String, Object> reverse = jdbc.queryForMap("SELECT * FROM aska_splitrecord WHERE pay_id = ? AND record_type = 2", paid.getId());
        assertEquals(0, reverse.get("retail_realtime_amount"));
        assertEquals(-700, reverse.get("retail_account_amount"));
        assertEquals("-700", reverse.get("retail_amount"));
        assertEquals(-600, reverse.get("channel_realtime_amount"));
        assertEquals(-200, reverse.get("channel_account_amount"));
        AskaSplitrecord original = askaSplitrecordMapper.selectAllByPayId(paid.getId());
        // The original split record counts only the 600 actually returned through the platform.
        assertEquals(600, original.getRefundTotal());
        assertEquals(1, original.getHasRefund());

        // A second refund of an already refunded order is expected to be refused with
        // REFUNDED_ERROR.
        assertEquals(ResultEnum.REFUNDED_ERROR.getCode(), post("/askay/refund", refund).getIntValue("code"));
    }

    @Test
    void partialRefundReturnsBothRealTimeShares() {
        // rate 150 on 2000 cents gives the retail 2000*150/1000 = 300, and the channel has fixed
        // 100. Both fit the 600 cap, so both are real-time.
        String orderSn = paidOrder(retail("rate", 150, 1, 1), channelCoupon(100), "20.00");
        split(orderSn);
        PayRequest paid = bySn(orderSn);
        // Refunds half the amount, 1000 cents.
        assertEquals(200, post("/askay/refund", Map.of("paymentId", paid.getOrderId(), "amount", "10.00")).getIntValue("code"));
        assertEquals(1000, bySn(orderSn).getRefundTotal());
        Map<String, Object> reverse = jdbc.queryForMap("SELECT * FROM aska_splitrecord WHERE pay_id = ? AND record_type = 2", paid.getId());
        // The real-time shares are returned in full even though only half was refunded: -300 and
        // -100, not halved.
        assertEquals(-300, reverse.get("retail_realtime_amount"));
        assertEquals(-100, reverse.get("channel_realtime_amount"), "each return has its own return number");
    }

    @Test
    void queriesAnswerThePhonesRequests() {
        JSONObject order = orderBody(retail("rate", 150, 1, 0), null, "20.00");
        String phone = order.getString("phoneNo");
        // The same body is pre-paid twice, giving two requests under one orderId; only the second
        // is paid.
        prePay(order);
        String orderSn = prePay(order);
        pay(orderSn);
        // A coupon purchase under the same phone, which the order queries are expected to leave
        // out.
        post("/askay/coupon", Map.of("orderId", "CPN" + System.nanoTime(), "userId", "u", "phoneNo", phone, "amount", "5", "clientType", "wx"));

        JSONArray coupons = post("/askay/queryCoupon", Map.of("userId", "u", "phoneNo", phone)).getJSONArray("data");
        assertEquals(1, coupons.size());
        // Without paySuccess both pre-paid requests are listed; with it, only the paid one.
        assertEquals(2, post("/askay/queryOrder", Map.of("userId", "u", "phoneNo", phone)).getJSONArray("data").size());
        JSONArray paid = post("/askay/queryOrder", Map.of("userId", "u", "phoneNo", phone, "paySuccess", true)).getJSONArray("data");
        assertEquals(1, paid.size());
        assertEquals(orderSn, paid.getJSONObject(0).getString("orderSn"));
        JSONArray detail = post("/askay/queryDetail", Map.of("userId", "u", "phoneNo", phone, "orderId", order.getString("orderId")))
                .getJSONArray("data");
        // The detail query by orderId lists both requests made with it.
        assertEquals(2, detail.size());
    }

    @Test
    void testAddProfitAddsTheMerchantReceiver() {
        ResponseEntity<String> added = rest.getForEntity("/askay/testAddProfit?mchId=1900000999&mchName=Foo", String.class);
        assertEquals(200, added.getStatusCodeValue());
        // The merchant receiver is added with no response body.
        assertNull(added.getBody());
        JSONObject noMchId = JSON.parseObject(rest.getForObject("/askay/testAddProfit?mchName=Foo", String.class));
        // Without mchId the call is expected to fail inside and come back as UNKNOWN_ERROR with
        // that error's own message.
        assertEquals(ResultEnum.UNKNOWN_ERROR.getCode(), noMchId.getIntValue("code"), "the receiver is built from the mchId");
        assertEquals(ResultEnum.UNKNOWN_ERROR.getMessage(), noMchId.getString("message"));
    }

    @Test
    void testSplitQueuesTheSplit() {
        // realtimeSplit 0 keeps payment from queueing a split, so the queue entry can only come
        // from testSplit.
        String orderSn = paidOrder(retail("rate", 150, 1, 0), null, "20.00");
        assertFalse(splitQueued(orderSn));
        // testSplit takes the pay request id, not orderSn, and answers code 0.
        assertEquals(0, JSON.parseObject(rest.getForObject("/askay/testSplit?payRequestId=" + bySn(orderSn).getId(), String.class)).getIntValue("code"));
        assertTrue(splitQueued(orderSn));
    }

    @Test
    void splittingPaysTheSharesCreditsTheAdminAccountsAndCanBeQueried() {
        int retailId = retail("rate", 150, 1, 1);
        String couponNo = channelCoupon(100);
        String orderSn = paidOrder(retailId, couponNo, "20.00");
        AskaSplitrecord record = split(orderSn);
        // 2000 cents at rate 150 gives 300 to the retail; the channel's fixed 100 fits under the
        // 600 cap.
        assertEquals(300, record.getRetailRealtimeAmount());
        assertEquals(100, record.getChannelRealtimeAmount());
        // Status 2 marks a split request.
        assertEquals(2, bySn(orderSn).getPayStatus());
        // The split income is credited to the retail and channel rows that the admin service
        // reads.
        assertEquals(300, askaRetailsMapper.selectByPrimaryKey((long) retailId).getSplitIncome());
        Integer channelId = askaChannelcouponnosMapper.searchAllByCouponNo(couponNo).getChannelId();
        assertEquals(100, askaChannelsMapper.selectByPrimaryKey(channelId.longValue()).getSplitIncome());

        // The platform's split order number is "P" plus orderSn, queried together with the
        // payment's transaction id.
        JSONObject platform = JSON.parseObject(rest.getForObject("/askay/querySplit?outOrderNo=P" + orderSn
                + "&transactionId=" + bySn(orderSn).getTransactionId(), String.class)).getJSONObject("data");
        assertEquals("PROCESSING", platform.getString("state"));
        assertEquals(2, platform.getJSONArray("receivers").size());
    }

    @Test
    void delayQueueDaemonRunsQueuedSplits() throws InterruptedException {
        String orderSn = paidOrder(retail("rate", 150, 1, 0), null, "20.00");
        // Queues the split directly with a 1 s delay; no split endpoint is called.
        delayNotifyComponent.delay(orderSn, DelayTypeEnum.TYPE_SPLIT, 1, TimeUnit.SECONDS);
        // Status 2 can only come from the consumer of the delay queue running the split.
        await(() -> bySn(orderSn).getPayStatus() == 2, 30);
    }

    @ParameterizedTest
    @CsvSource({
            // retail rule, value, cashSplit, channel fixed share (0: none), amount -> retail real-time, account, channel real-time, account
            "fixed, 500, 1, 400, 20.00, 200, 300, 400, 0",  // each fits the 600 cap, both do not: the channel is paid first
            "fixed, 700, 1, 800, 20.00, 0, 700, 600, 200",  // both over the cap: the channel takes it all
            "fixed, 600, 1, 700, 20.00, 0, 600, 600, 100",  // retail at the cap counts as over it
            "fixed, 200, 1, 700, 20.00, 200, 0, 400, 300",  // only the channel over: retail paid, the channel the rest
            "fixed, 700, 1, 100, 20.00, 500, 200, 100, 0",  // only the retail over: channel paid, the retail the rest
            "rate, 5, 1, 0, 9.99, 4, 0, 0, 0",              // rate in thousandths, truncated
            "fixed, 100, 0, 0, 20.00, 0, 100, 0, 0"})       // cashSplit 0: the whole share to the account
    void splitKeepsRealTimeSharesWithinThirtyPercent(String rule, int value, int cashSplit, int channelShare, String amount,
                                                     int retailRealtime, int retailAccount, int channelRealtime, int channelAccount) {
        // A channel share of 0 means the order has no coupon and so no channel.
        String couponNo = channelShare == 0 ? null : channelCoupon(channelShare);
        // The retail has realtimeSplit 0, so payment queues no split and the only split is this
        // direct call. The cap is 30% of the amount: 600 of 2000 cents. Row one: 500 + 400 = 900
        // exceeds it, so the channel gets its 400 first and the retail gets the remaining 200
        // real-time, with 300 to its account. The rate row gives 999*5/1000 = 4.995, truncated to
        // 4.
        AskaSplitrecord record = split(paidOrder(retail(rule, value, cashSplit, 0), couponNo, amount));
        assertEquals(List.of(retailRealtime, retailAccount, channelRealtime, channelAccount), List.of(record.getRetailRealtimeAmount(),
                record.getRetailAccountAmount(), record.getChannelRealtimeAmount(), record.getChannelAccountAmount()));
    }

    @Test
    void errorsAnswerTheirResultCodes() {
        int retailId = retail("rate", 150, 1, 0);
        JSONObject noOrderId = orderBody(retailId, null, "20.00");
        // An empty orderId is expected to be answered NO_ORDER_ERROR.
        noOrderId.put("orderId", "");
        assertEquals(ResultEnum.NO_ORDER_ERROR.getCode(), post("/askay/order", noOrderId).getIntValue("code"));
        JSONObject paidAgain = orderBody(retailId, null, "20.00");
        pay(prePay(paidAgain));
        // Pre-paying an orderId whose request is already paid is refused with ORDER_PAID_ERROR.
        assertEquals(ResultEnum.ORDER_PAID_ERROR.getCode(), post("/askay/order", paidAgain).getIntValue("code"));
        // A zero amount reaches the platform, whose refusal message is passed on.
        JSONObject refused = post("/askay/order", orderBody(retailId, null, "0.00"));
        assertEquals(ResultEnum.UNKNOWN_ERROR.getCode(), refused.getIntValue("code"));
        assertEquals("total_fee invalid", refused.getString("message"), "the platform's refusal reaches the client");

        // A refund without amount is a parameter error; an unknown paymentId gives NO_ORDER_ERROR.
        assertEquals(ResultEnum.PARAMS_ERROR.getCode(), post("/askay/refund", Map.of("paymentId", "x")).getIntValue("code"));
        assertEquals(ResultEnum.NO_ORDER_ERROR.getCode(), post("/askay/refund", Map.of("paymentId", "no-such", "amount", 1)).getIntValue("code"));
        // The queries need both userId and phoneNo, and the detail query also needs orderId.
        assertEquals(ResultEnum.PARAMS_ERROR.getCode(), post("/askay/queryOrder", Map.of("userId", "u")).getIntValue("code"));
        assertEquals(ResultEnum.PARAMS_ERROR.getCode(), post("/askay/queryDetail", Map.of("userId", "u", "phoneNo", "1")).getIntValue("code"));

        // GlobalExceptionHandler: a BizException answers UNKNOWN_ERROR's code with its own message
        JSONObject unknown = post("/askay/Splitting", Map.of("orderNo", "no-such"));
        assertEquals(ResultEnum.UNKNOWN_ERROR.getCode(), unknown.getIntValue("code"));
        assertNotEquals(ResultEnum.UNKNOWN_ERROR.getMessage(), unknown.getString("message"));
        String unpaid = prePay(orderBody(retailId, null, "20.00"));
        // Splitting an unpaid request is refused as well.
        assertEquals(ResultEnum.UNKNOWN_ERROR.getCode(), post("/askay/Splitting", Map.of("orderNo", unpaid)).getIntValue("code"));
    }

    @Test
    void checkCouponAndGetRetailsAnswerTheirRows() {
        String couponNo = channelCoupon(100);
        // checkCoupon takes the number as a query parameter with no body and answers the coupon
        // row.
        assertEquals(couponNo, post("/askay/checkCoupon?couponNo=" + couponNo, null).getJSONObject("data").getString("couponNo"));
        // An unknown number answers no data field at all.
        assertNull(post("/askay/checkCoupon?couponNo=none", null).get("data"));
        int retailId = retail("rate", 150, 1, 0);
        JSONArray retails = JSON.parseObject(rest.getForObject("/askay/getRetails", String.class)).getJSONArray("data");
        assertTrue(retails.stream().anyMatch(r -> ((JSONObject) r).getIntValue("retailId") == retailId));
    }

    @Test
    void generateCodeUtilPrintsTwentyDistinctOrderNumbers() throws InterruptedException {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Captures stdout with autoflush; the finally block restores it even if main throws, so
        // later output is not lost.
        System.setOut(new PrintStream(out, true));
        try {
            GenerateCodeUtil.main(new String[0]);
        } finally {
            System.setOut(original);
        }
        // Keeps only lines of the form "digits : token digits" and takes the last field as the
        // number.
        List<String> numbers = out.toString().lines().filter(l -> l.matches("\\d+ : \\S+ \\d+"))
                .map(l -> l.substring(l.lastIndexOf(' ') + 1)).collect(Collectors.toList());
        assertEquals(20, numbers.size());
        // A set of the numbers being size 20 means none repeat.
        assertEquals(20, new HashSet<>(numbers).size());
    }
}
