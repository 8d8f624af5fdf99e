/*
 * Checks every admin endpoint over HTTP on a random port against the shared test database. A fresh
 * login before each test stores the admin token in t. The varargs call puts t into each body with
 * the given key/value pairs; the single-object call sends a body as it is, for login and bad-token
 * checks. Retails and channels are made through the endpoints. Pay requests and split records,
 * which the admin service only reads, are inserted with JdbcTemplate. StatJob is run directly and
 * its rows are read from aska_stat. Totals are compared as differences or lower bounds, because
 * other runs leave rows behind.
 */
package com.privanix.aska.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privanix.aska.admin.cron.StatJob;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.sql.init.SqlDataSourceScriptDatabaseInitializer;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * Every admin endpoint over HTTP, against MariaDB (aska_test) and Redis.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class AdminJobsTest {

    /**
     * The message every guarded endpoint is expected to answer for a missing, expired or ended
     * token.
     */
    private static final String LOGIN_ERROR = "用户未登录或没有权限";

    @Resource
    private TestRestTemplate rest;
    @Resource
    private JdbcTemplate jdbc;
    @Resource
    private StatJob statJob;
    @Resource
    private SqlDataSourceScriptDatabaseInitializer sqlInitializer;

    /**
     * Token from the latest login; listMenuBuildsTheTreeOfTheRole replaces it after changing the
     * admin's role.
     */
    private String t;

    @BeforeEach
    void login() {
        // Logging in before each test keeps tests independent of one that ends its token by
        // logging out.
        t = call("/Common/Login", Map.of("username", "admin", "password", "admin123")).getJSONObject("data").getString("token");
    }

    private JSONObject call(String path, Object body) {
        return JSON.parseObject(rest.postForObject(path, body, String.class));
    }

    /** Calls with the token; adds it to the given key/value pairs. */
    private JSONObject call(String path, Object... kv) {
        JSONObject body = new JSONObject();
        body.put("t", t);
        for (int i = 0; i < kv.length; i += 2) {
            body.put((String) kv[i], kv[i + 1]);
        }
        return call(path, body);
    }

    private int newRetail(String name) {
        // Creates an active retail with a rate rule of 150 and returns the id the endpoint
        // answers.
        return call("/RetailMng/addRetail", "name", name, "account", "1900000201", "accountName", name,
                "accountType", "merchant", "tripartite", "rate", "tripvalue", "150", "status", "start")
                .getJSONObject("data").getIntValue("id");
    }

    private int newChannel(String name) {
        return call("/ChannelMng/addChannel", "name", name, "account", "1900000301", "accountName", name,
                "accountType", "merchant", "tripartite", "fixed", "tripvalue", "100", "status", "start")
                .getJSONObject("data").getIntValue("id");
    }

    private int payRequest(String retailId, Integer channelId, int itemType, String itemChannel, String payTime) {
        // Inserts a paid request (status 1) of 2000 cents with a UUID orderSn; null arguments
        // become NULL columns.
        jdbc.update("INSERT INTO pay_request (order_sn, order_id, item_type, item_channel, retail_id, channel_id, amount, pay_amount, pay_status, pay_time)"
                + " VALUES (UUID(), 'o', ?, ?, ?, ?, 2000, 2000, 1, ?)", itemType, itemChannel, retailId, channelId, payTime);
        // Reads the generated id of the row just inserted.
        return jdbc.queryForObject("SELECT LAST_INSERT_ID()", Integer.class);
    }

    @Test
    void loginAnswersTokenAndRejectsBadInput() {
        // Tokens are expected to be 25 characters long.
        assertEquals(25, t.length());
        // A missing password, an unknown user and a wrong password each get their own message.
        assertEquals("用户名或密码不能为空", call("/Common/Login", Map.of("username", "admin")).getString("msg"));
        assertEquals("用户不存在", call("/Common/Login", Map.of("username", "nobody-x", "password", "p")).getString("msg"));
        assertEquals("密码错误", call("/Common/Login", Map.of("username", "admin", "password", "wrong")).getString("msg"));
    }

    @Test
    void logoutEndsTheToken() {
        // Logout is a GET carrying the token as a query parameter.
        assertEquals(0, JSON.parseObject(rest.getForObject("/Common/Logout?t=" + t, String.class)).getIntValue("code"));
        // A guarded call with the ended token is refused.
        assertEquals(LOGIN_ERROR, call("/Common/getPayAccount").getString("msg"));
    }

    @Test
    void everyGuardedCallWithoutTokenAnswersLoginError() {
        String[] paths = {"/Common/getPayAccount", "/AccountMng/listUsers", "/AccountMng/addAccount",
                "/RetailMng/addRetail", "/RetailMng/updateRetail", "/RetailMng/stopRetail", "/RetailMng/setSplitRule",
                "/RetailMng/listAllRetails", "/RetailMng/getRetailDetail", "/Retail/getOrderList", "/Retail/getBalance",
                "/ChannelMng/addChannel", "/ChannelMng/updateChannel", "/ChannelMng/stopChannel", "/ChannelMng/setCouponRule",
                "/ChannelMng/setSplitRule", "/ChannelMng/getAllChannels", "/ChannelMng/getChannelDetail",
                "/channel/getOrderList", "/channel/coupons", "/channel/getChannelNoList", "/channel/addChannelNo",
                "/channel/queryPayment", "/channel/getBalance", "/channel/getCash", "/channel/getCashHistory",
                "/channel/setReceivingConfig", "/Financial/getOrderList", "/Financial/listCashRequest", "/Financial/getBalance"};
        for (String path : paths) {
            // The path is the failure message, so a failing endpoint names itself.
            assertEquals(LOGIN_ERROR, call(path, Map.of("t", "expired-token")).getString("msg"), path);
        }
        // ListMenu is reached by GET and guarded the same way.
        assertEquals(LOGIN_ERROR, JSON.parseObject(rest.getForObject("/Common/ListMenu?t=expired", String.class)).getString("msg"));
    }

    @Test
    void getPayAccountAnswersTheMerchantSettings() {
        assertEquals("1900000109", call("/Common/getPayAccount").getJSONObject("data").getString("mchId"));
    }

    @Test
    void listMenuAnswersTheSeededMenusOfAdmin() {
        // Removes the seeded menus, then re-runs the SQL init scripts, which are expected to put
        // them back.
        jdbc.update("DELETE FROM sys_menu WHERE menu_id <= 6");
        sqlInitializer.initializeDatabase(); // as at a start on this database
        JSONArray menus = JSON.parseObject(rest.getForObject("/Common/ListMenu?t=" + t, String.class)).getJSONArray("SystemMenu");
        // The four top-level menus must come back in this order and with these names.
        assertEquals("[账号管理, 门店管理, 渠道管理, 财务中心]", menus.stream().map(m -> ((JSONObject) m).getString("name")).toList().toString());
        assertEquals("Financial", menus.getJSONObject(3).getString("englishName"));
    }

    @Test
    void listMenuBuildsTheTreeOfTheRole() {
        // A role unique to this run, so only the rows inserted here belong to it.
        String role = "r" + System.nanoTime() % 100000000;
        jdbc.update("UPDATE aska_accounts SET role = ? WHERE username = 'admin'", role);
        try {
            // Top (state 1) has a child menu, a button (type 2) and a hidden child (state 0). Off
            // (state 0) has a shown child.
            jdbc.update("INSERT INTO sys_menu (menu_id, parent_id, name, english_name, menu_level, type, state, role) VALUES"
                    + " (?, 0, 'Top', 'top', 1, 1, 1, ?), (?, ?, 'Child', 'child', 2, 1, 1, ?), (?, ?, 'Add', 'add', 2, 2, 1, ?),"
                    + " (?, 0, 'Off', 'off', 1, 1, 0, ?), (?, ?, 'Shown', 'shown', 2, 1, 1, ?), (?, ?, 'Gone', 'gone', 2, 1, 0, ?)",
                    1_000_001L, role, 1_000_002L, 1_000_001L, role, 1_000_003L, 1_000_001L, role,
                    1_000_004L, role, 1_000_005L, 1_000_004L, role, 1_000_006L, 1_000_001L, role);
            // A fresh login is taken after the role change and the new rows.
            login();
            JSONArray menus = JSON.parseObject(rest.getForObject("/Common/ListMenu?t=" + t, String.class)).getJSONArray("SystemMenu");
            // Both top-level menus are listed, including Off whose state is 0.
            assertEquals(2, menus.size());
            JSONObject top = menus.getJSONObject(0);
            assertEquals(1, top.getJSONArray("list").size(), "a child whose state is not 1 is not shown");
            assertEquals("Child", top.getJSONArray("list").getJSONObject(0).getString("name"));
            // Buttons are keyed by english name under buttonNewList, not listed with the child
            // menus.
            assertEquals("Add", top.getJSONObject("buttonNewList").getJSONObject("add").getString("name"));
            assertEquals(1, top.getIntValue("isExist"));
            assertEquals("Shown", menus.getJSONObject(1).getJSONArray("list").getJSONObject(0).getString("name"),
                    "a child whose state is 1 is shown under a parent whose state is not");
        } finally {
            // Restores the role and removes the rows even when an assertion fails, since later
            // tests log in as admin.
            jdbc.update("UPDATE aska_accounts SET role = 'admin' WHERE username = 'admin'");
            jdbc.update("DELETE FROM sys_menu WHERE role = ?", role);
        }
    }

    @Test
    void accountsAreAddedAndListedByPage() {
        // The role that added accounts are expected to receive, whatever role the request asks
        // for.
        String role = "none";
        String username = "teller" + System.nanoTime();
        // Asks for role "admin"; the answer below shows it is not granted.
        JSONObject added = call("/AccountMng/addAccount", "username", username, "pass", "p", "name", "T", "role", "admin")
                .getJSONObject("data");
        assertEquals("none", added.getString("role"));
        assertEquals("start", added.getString("status"));
        assertNotEquals("p", jdbc.queryForObject("SELECT pass FROM aska_accounts WHERE username = ?", String.class, username), "stored hashed");
        // The new account can log in with the plain password, so the stored value is a hash of it.
        assertEquals(0, call("/Common/Login", Map.of("username", username, "password", "p")).getIntValue("code"));
        call("/AccountMng/addAccount", "username", "teller" + System.nanoTime(), "pass", "p", "name", "T");
        // Page 2 of size 1 needs at least the two accounts added here.
        JSONObject page = call("/AccountMng/listUsers", "role", role, "pageNum", 2, "pageSize", 1).getJSONObject("data");
        assertEquals(1, page.getJSONArray("list").size());
        assertEquals(2, page.getIntValue("currPage"));
        assertTrue(page.getIntValue("totalCount") >= 2);
        // Listed users carry no password field.
        assertNull(page.getJSONArray("list").getJSONObject(0).getString("pass"));
    }

    @Test
    void retailsAreManaged() {
        int id = newRetail("Shop " + System.nanoTime());
        // Each change answers the updated retail row.
        assertEquals("Renamed", call("/RetailMng/updateRetail", "retailId", id, "name", "Renamed").getJSONObject("data").getString("name"));
        assertEquals("stop", call("/RetailMng/stopRetail", "retailId", id, "status", "stop").getJSONObject("data").getString("status"));
        // cashSplit is sent as a string and realtimeSplit as a number. The answered row keeps the
        // earlier name.
        JSONObject rule = call("/RetailMng/setSplitRule", "retailId", id, "cashSplit", "0", "realtimeSplit", 1,
                "tripartite", "fixed", "tripvalue", "50").getJSONObject("data");
        assertEquals(50, rule.getIntValue("tripvalue"));
        assertEquals("Renamed", rule.getString("name"));
        // A rule sent without tripvalue keeps the stored 50.
        assertEquals(50, call("/RetailMng/setSplitRule", "retailId", id, "tripartite", "fixed").getJSONObject("data").getIntValue("tripvalue"),
                "a rule sent without tripvalue keeps the stored one");
        JSONObject detail = call("/RetailMng/getRetailDetail", "retailId", id).getJSONObject("data");
        assertEquals("fixed", detail.getString("tripartite"));
        assertEquals("stop", detail.getString("status"));
        // A large page size so the new retail appears however many rows other runs left.
        JSONObject page = call("/RetailMng/listAllRetails", "pageSize", 1000).getJSONObject("data");
        assertTrue(page.getJSONArray("list").stream().anyMatch(r -> ((JSONObject) r).getIntValue("retailId") == id));
    }

    @Test
    void unknownRetailOrChannelAnswersNotFound() {
        // 999999999 is assumed to be no retail or channel id; each call answers the not-found
        // message.
        assertEquals("门店不存在", call("/RetailMng/stopRetail", "retailId", 999999999).getString("msg"));
        assertEquals("门店不存在", call("/RetailMng/updateRetail", "retailId", 999999999).getString("msg"));
        assertEquals("门店不存在", call("/RetailMng/setSplitRule", "retailId", 999999999, "tripvalue", "1").getString("msg"));
        assertEquals("渠道不存在", call("/ChannelMng/setSplitRule", "channelId", 999999999, "tripvalue", "1").getString("msg"));
    }

    @Test
    void channelsAreManaged() {
        int id = newChannel("Chan " + System.nanoTime());
        assertEquals("Renamed", call("/ChannelMng/updateChannel", "channelId", id, "name", "Renamed").getJSONObject("data").getString("name"));
        assertEquals("stop", call("/ChannelMng/stopChannel", "channelId", id, "status", "stop").getJSONObject("data").getString("status"));
        // Called with only the token, setCouponRule answers code 0.
        assertEquals(0, call("/ChannelMng/setCouponRule").getIntValue("code"));
        assertEquals(30, call("/ChannelMng/setSplitRule", "channelId", id, "tripartite", "rate", "tripvalue", "30")
                .getJSONObject("data").getIntValue("tripvalue"));
        // The rate value 30 survives a second call without tripvalue.
        assertEquals(30, call("/ChannelMng/setSplitRule", "channelId", id, "tripartite", "rate").getJSONObject("data").getIntValue("tripvalue"));
        assertEquals("rate", call("/ChannelMng/getChannelDetail", "channelId", id).getJSONObject("data").getString("tripartite"));
        JSONObject page = call("/ChannelMng/getAllChannels", "pageSize", 1000).getJSONObject("data");
        assertTrue(page.getJSONArray("list").stream().anyMatch(c -> ((JSONObject) c).getIntValue("channelId") == id));
        // The receiving details are stored on the channel row itself, as the query below reads.
        call("/channel/setReceivingConfig", "channelId", id, "payeeName", "Li Lei", "idCardPhoto", "id.png",
                "bankCardFront", "front.png", "bankCardBack", "back.png");
        Map<String, Object> row = jdbc.queryForMap("SELECT payee_name, bank_card_back FROM aska_channels WHERE id = ?", id);
        assertEquals("Li Lei", row.get("payee_name"));
        assertEquals("back.png", row.get("bank_card_back"));
    }

    @Test
    void channelCouponNumbersAreMadeAndListed() {
        int id = newChannel("Chan " + System.nanoTime());
        // Makes three coupon numbers for the channel in one call.
        call("/channel/addChannelNo", "channelId", id, "count", 3);
        JSONArray list = call("/channel/getChannelNoList", "channelId", id).getJSONObject("data").getJSONArray("list");
        assertEquals(3, list.size());
        // The three numbers are distinct.
        assertEquals(3, list.stream().map(n -> ((JSONObject) n).getString("couponNo")).distinct().count());
        // Two sales tagged with the channel in item_channel: itemType 1 and itemType 2.
        payRequest(null, null, 1, String.valueOf(id), null);
        payRequest(null, null, 2, String.valueOf(id), null);
        // Only the itemType 1 sale is listed as a coupon sale.
        JSONArray coupons = call("/channel/coupons", "channelId", id).getJSONObject("data").getJSONArray("list");
        assertEquals(1, coupons.size(), "only coupon sales of that channel");
    }

    @Test
    void orderListsAreFilteredNewestFirst() {
        int retail = newRetail("Shop " + System.nanoTime());
        int channel = newChannel("Chan " + System.nanoTime());
        // Only the first request carries the channel, and both belong to the retail.
        int first = payRequest(String.valueOf(retail), channel, 2, null, null);
        int second = payRequest(String.valueOf(retail), null, 2, null, null);
        JSONArray byRetail = call("/Retail/getOrderList", "retailId", retail).getJSONObject("data").getJSONArray("list");
        // The later insert is listed first.
        assertEquals(second, byRetail.getJSONObject(0).getIntValue("id"));
        assertEquals(first, byRetail.getJSONObject(1).getIntValue("id"));
        JSONArray byChannel = call("/channel/getOrderList", "channelId", channel).getJSONObject("data").getJSONArray("list");
        // The channel list holds only the request carrying its channel id.
        assertEquals(1, byChannel.size());
        JSONObject all = call("/Financial/getOrderList", "pageSize", 1).getJSONObject("data");
        assertTrue(all.getIntValue("totalCount") >= 2);
    }

    @Test
    void splitsAreCreditedAndShownAsBalancesAndPayments() {
        int retail = newRetail("Shop " + System.nanoTime());
        int channel = newChannel("Chan " + System.nanoTime());
        int payId = payRequest(String.valueOf(retail), channel, 2, null, null);
        // Split of 500 to the retail (200 real-time, 300 account) and 400 to the channel, all
        // real-time.
        jdbc.update("INSERT INTO aska_splitrecord (pay_id, record_type, retail_id, retail_amount, retail_realtime_amount, retail_account_amount,"
                + " channel_id, channel_amount, channel_realtime_amount, channel_account_amount) VALUES (?, 1, ?, '500', 200, 300, ?, '400', 400, 0)",
                payId, retail, channel);
        // Platform totals are taken before the credit so only this test's change is compared.
        JSONObject before = call("/Financial/getBalance").getJSONObject("data");
        // updateAccounts is a GET by pay id; -1 matches no split record and answers the not-found
        // message.
        assertEquals(0, JSON.parseObject(rest.getForObject("/Common/updateAccounts?payId=" + payId, String.class)).getIntValue("code"));
        assertEquals("分账记录不存在", JSON.parseObject(rest.getForObject("/Common/updateAccounts?payId=-1", String.class)).getString("msg"));

        JSONObject retailBalance = call("/Retail/getBalance", "retailId", retail).getJSONObject("data");
        // Balance holds only the account part, 300, while total income holds the whole 500.
        assertEquals(300, retailBalance.getIntValue("balance"));
        assertEquals(500, retailBalance.getIntValue("totalIncome"));
        JSONObject channelBalance = call("/channel/getBalance", "channelId", channel).getJSONObject("data");
        // The channel took all 400 real-time, so its balance stays 0.
        assertEquals(0, channelBalance.getIntValue("balance"));
        assertEquals(400, channelBalance.getIntValue("totalIncome"));

        JSONObject after = call("/Financial/getBalance").getJSONObject("data");
        // Compared as differences because other tests and runs also credit these totals.
        assertEquals(300, after.getLongValue("retailBalance") - before.getLongValue("retailBalance"));
        assertEquals(500, after.getLongValue("retailIncome") - before.getLongValue("retailIncome"));
        assertEquals(400, after.getLongValue("channelIncome") - before.getLongValue("channelIncome"));

        JSONArray payments = call("/channel/queryPayment", "channelId", channel).getJSONObject("data").getJSONArray("list");
        // Payments are listed by channel id, or by retail id as below.
        assertEquals(payId, payments.getJSONObject(0).getIntValue("payId"));
        assertEquals(1, call("/channel/queryPayment", "retailId", retail).getJSONObject("data").getJSONArray("list").size());
    }

    @Test
    void cashRequestsAreMadeAndListed() {
        int channel = newChannel("Chan " + System.nanoTime());
        // Asks for 120 cents of cash for the channel.
        call("/channel/getCash", "channelId", channel, "cashAmount", 120);
        JSONArray history = call("/channel/getCashHistory", "channelId", channel).getJSONObject("data").getJSONArray("list");
        assertEquals(1, history.size());
        JSONObject request = history.getJSONObject(0);
        assertEquals(120, request.getIntValue("requestAmount"));
        // A new request is expected to have this status and to be tagged as a channel request.
        assertEquals("申请", request.getString("status"));
        assertEquals("channel", request.getString("partnerType"));
        JSONObject all = call("/Financial/listCashRequest", "pageSize", 1000).getJSONObject("data");
        assertTrue(all.getJSONArray("list").stream().anyMatch(r -> ((JSONObject) r).getIntValue("id") == request.getIntValue("id")));
        // Filtered by channel, the listing holds just this one request.
        assertEquals(1, call("/Financial/listCashRequest", "channelId", channel).getJSONObject("data").getIntValue("totalCount"));
    }

    @Test
    void statJobWritesTheFiguresOfTheDay() {
        // A random day from a fixed range of about 5000 days, so this run's rows seldom meet rows
        // of other runs.
        String day = LocalDate.of(2001, 1, 1).plusDays(ThreadLocalRandom.current().nextInt(5000)).toString();
        // Stat rows of that day are removed first so the counts below see only this run.
        jdbc.update("DELETE FROM aska_stat WHERE stat_date = ?", day);
        int retail = newRetail("Shop " + System.nanoTime());
        // A 2000-cent paid request on that day, for the new retail.
        int payId = payRequest(String.valueOf(retail), null, 2, null, day + " 10:00:00");
        // Split record of that day: 200 real-time and 100 to the account.
        jdbc.update("INSERT INTO aska_splitrecord (pay_id, record_type, retail_id, retail_realtime_amount, retail_account_amount, create_time)"
                + " VALUES (?, 1, ?, 200, 100, ?)", payId, retail, day + " 10:00:00");
        // Runs the job for the given day instead of waiting for its schedule.
        statJob.execute(day);
        // Eleven platform figures with target_id 0 are written, zeros included.
        assertEquals(11, jdbc.queryForObject("SELECT COUNT(*) FROM aska_stat WHERE stat_date = ? AND target_id = 0", Integer.class, day),
                "every platform figure is written, even when zero");
        assertEquals(2000L, jdbc.queryForObject("SELECT amount FROM aska_stat WHERE stat_date = ? AND stat_type = 'PlatformPayAmountStat'", Long.class, day));
        // 300 equals this record's 200 real-time plus its 100 account amount.
        assertEquals(300L, jdbc.queryForObject("SELECT amount FROM aska_stat WHERE stat_date = ? AND stat_type = 'RetailRealtimeAmount' AND target_id = ?",
                Long.class, day, retail));
        assertNotNull(jdbc.queryForObject("SELECT amount FROM aska_stat WHERE stat_date = ? AND stat_type = 'RetailAccount' AND target_id = ?",
                Long.class, day, retail));

        // The no-argument run works on yesterday, so yesterday's rows are cleared first.
        String yesterday = LocalDate.now().minusDays(1).toString();
        jdbc.update("DELETE FROM aska_stat WHERE stat_date = ?", yesterday);
        statJob.execute();
        assertEquals(11, jdbc.queryForObject("SELECT COUNT(*) FROM aska_stat WHERE stat_date = ? AND target_id = 0", Integer.class, yesterday),
                "the scheduled run writes yesterday");
    }
}
