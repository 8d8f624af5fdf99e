/*
 * Fills daily statistics for the platform, retail stores and channels by running a fixed sequence
 * of mapper inserts, each given the same yyyy-MM-dd date. The scheduled entry runs just after
 * midnight and passes null, so the date falls back to yesterday. The public overload also takes an
 * explicit date for re-running a chosen day. The inserts run one after another with no error
 * handling here, so an exception from one stops all those after it.
 */
package com.privanix.aska.admin.cron;

import com.privanix.aska.dao.mapper.AskaStatMapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class StatJob {

    private static final Logger log = LoggerFactory.getLogger(StatJob.class);

    @Resource
    private AskaStatMapper askaStatMapper;

    @Scheduled(cron = "5 0 0 * * ?") // 每天00:00:05运行, 统计昨天
    public void execute() {
        execute(null);
    }

    /**
     * An empty or null dateStr selects yesterday; any other value is passed to the mapper as is,
     * without format checks.
     */
    public void execute(String dateStr) {
        if (StringUtils.isEmpty(dateStr)) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            // Calendar is lenient by default, so hour -24 on day D rolls back to D-1 while minutes
            // and seconds stay unchanged. A run at 00:00:05 becomes 00:00:05 of D-1, which the
            // formatter prints as D-1.
            calendar.set(Calendar.HOUR_OF_DAY, -24); // 一天以前
            dateStr = df.format(calendar.getTime());
        }

        // 平台
        askaStatMapper.insertPlatformPayAmountStat(dateStr); // 平台用户支付金额统计
        askaStatMapper.insertPlatformRefundAmountStat(dateStr); // 平台用户服务支付金额统计
        askaStatMapper.insertPlatformRequestAmountStat(dateStr); // 平台用户服务支付金额统计
        askaStatMapper.insertPlatformRetailAmountStat(dateStr); // 平台加盟门店当月产生利润统计
        askaStatMapper.insertPlatformRetailAccountStat(dateStr); // 平台账户和统计
        askaStatMapper.insertPlatformRetailRefundAmount(dateStr); // 平台待处理提现申请统计
        askaStatMapper.insertPlatformRetailRefundAccount(dateStr); // 当前已经通过并处理的提现单数统计
        askaStatMapper.insertPlatformChannelAmount(dateStr); // 平台渠道利润统计

        askaStatMapper.insertPlatformChannelAccount(dateStr); // 平台渠道账户统计
        askaStatMapper.insertPlatformChannelRefundAmount(dateStr); // 平台渠道提现申请统计
        askaStatMapper.insertPlatformChannelRefundAccount(dateStr); // 平台渠道已通过的提现单数统计

        // 零售商
        askaStatMapper.insertRetailRealtimeAmount(dateStr); // 零售商当月产生利润统计
        askaStatMapper.insertRetailAccount(dateStr); // 零售商账户和统计
        askaStatMapper.insertRetailRefund(dateStr); // 零售商提现申请统计
        askaStatMapper.insertRetailAccountRefund(dateStr); // 零售商已提现金额统计
        askaStatMapper.insertRetailRequestCash(dateStr); // 零售商待处理提现申请统计

        // 渠道商
        askaStatMapper.insertChannelAmount(dateStr); // 渠道商当月利润统计
        askaStatMapper.insertChannelAccount(dateStr); // 渠道商账户和统计
        askaStatMapper.insertChannelAmountRefund(dateStr); // 渠道商提现申请统计
        askaStatMapper.insertChannelAccountRefund(dateStr); // 渠道商已提现总额统计
        askaStatMapper.insertChannelCashRequest(dateStr); // 渠道商待处理提现单数统计
    }
}
