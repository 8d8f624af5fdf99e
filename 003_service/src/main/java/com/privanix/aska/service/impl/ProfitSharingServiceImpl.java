/*
 * Drives profit sharing for paid orders through the v3 profit-sharing endpoints under apiBase, and
 * keeps one split record per payment in step with it. addSplitReceivers registers the retail store
 * and, when the coupon maps to a channel, that channel as receivers through addProfitReceivers.
 * profitSharing works out each party's share with getReceiverMap and caps the real-time part at
 * 30% of the payment with calculateRecord. It then inserts the split record, posts the split order
 * and, if the post fails, moves real-time amounts into account amounts through handleSplitFailed
 * before marking the pay request and notifying the admin service. returnOrder later reads that
 * record by pay id, writes a negated refund record and asks returnSplitApi to return each
 * real-time amount under the same "P"-prefixed split order number that queryProfit also takes.
 */
package com.privanix.aska.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.json.JSONUtil;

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
import com.privanix.aska.dao.mapper.PayRequestMapper;
import com.privanix.aska.domain.enums.ClientTypeEnum;
import com.privanix.aska.domain.enums.PayStatusEnum;
import com.privanix.aska.domain.enums.RecordTypeEnum;
import com.privanix.aska.service.ProfitSharingService;
import com.privanix.aska.service.utils.WxPayV3Utils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * 分账服务
 */
@Service
public class ProfitSharingServiceImpl implements ProfitSharingService {

    private final static Logger log = LoggerFactory.getLogger(ProfitSharingServiceImpl.class);

    @Resource
    private WxPayV3Utils wxPayV3Utils;

    /**
     * App id sent for every client type other than ClientTypeEnum.app, both when adding receivers
     * and when creating split orders.
     */
    @Value("${wx.app-id}")
    private String SA_APP_ID;

    /**
     * App id sent only when the clientType argument equals ClientTypeEnum.app's type.
     */
    @Value("${wx.app-appid}")
    private String APP_ID;

    /**
     * Prefix for the receiver, split order, return order and query URLs built below.
     */
    @Value("${wx.api-base}")
    private String apiBase;

    /**
     * Base of the admin service called by notifyAmountChange after each split.
     */
    @Value("${admin.base-url}")
    private String adminBaseUrl;

    @Resource
    private AskaRetailsMapper askaRetailsMapper;

    @Resource
    private AskaChannelsMapper askaChannelsMapper;

    @Resource
    private AskaSplitrecordMapper askaSplitrecordMapper;
    
    @Resource
    private AskaChannelcouponnosMapper askaChannelcouponnosMapper;

    @Resource
    private PayRequestMapper payRequestMapper;

    /**
     * Used only for the admin notification; the profit-sharing calls go through wxPayV3Utils.
     */
    @Resource
    private RestTemplate restTemplate;

    /**
     * 添加分账接收方
     */
    @Override
    public void addSplitReceivers(String clientType, Long retailId, String couponNo) throws IllegalBlockSizeException, IOException {

        // A retail id with no row skips the store, but the coupon's channel is still registered.
        AskaRetails askaRetails = askaRetailsMapper.selectByPrimaryKey(retailId);
        if(askaRetails != null){
            addProfitReceivers(clientType, askaRetails.getAccountType(), askaRetails.getAccount(), askaRetails.getAccountName());
        }

        // Without a coupon number only the store is registered, so no channel lookup happens.
        if(StringUtils.isEmpty(couponNo)){
            return;
        }

        AskaChannelcouponnos askaChannelcouponnos = askaChannelcouponnosMapper.searchAllByCouponNo(couponNo);

        if(askaChannelcouponnos != null) {

            AskaChannels askaChannels = askaChannelsMapper.selectByPrimaryKey(askaChannelcouponnos.getChannelId().longValue());

            // A coupon whose channel row is missing ends the method silently, leaving the store
            // registration in place.
            if(askaChannels == null)
            {
                return;
            }
            addProfitReceivers(clientType, askaChannels.getAccountType(), askaChannels.getAccount(), askaChannels.getAccountName());
        }

    }

    @Override
    public void addProfitReceivers(String clientType, String accountType, String mchId, String name) throws IllegalBlockSizeException, IOException {

        // The trimmed account is what goes into the request and into the failure log.
        mchId = mchId.trim();
        String url = apiBase + "/v3/profitsharing/receivers/add";
        Map<String, Object> param = new HashMap<>();

        // clientType must be non-null, since equals is called on it.
        if(clientType.equals(ClientTypeEnum.app.getType()))
        {
            param.put("appid", APP_ID);
        }
        else {
            param.put("appid", SA_APP_ID);
        }

        // Only "merchant" accounts send a name, encrypted by rsaEncryptOAEP. Any other account
        // type, null included, is sent as a personal openid with no name.
        if("merchant".equals(accountType)) {
            param.put("type", "MERCHANT_ID");
            name = name.trim();
            param.put("name", wxPayV3Utils.rsaEncryptOAEP(name));
        }else {
            param.put("type", "PERSONAL_OPENID");
        }
        param.put("account", mchId);
        param.put("relation_type", "CUSTOM");
        param.put("custom_relation", "加盟商");

        // Request failures are logged and swallowed, so callers never learn a receiver was not
        // added. Encryption exceptions above are outside this try and do propagate.
        try {
            JSONObject jsonObject = wxPayV3Utils.postRequest(url, JSONUtil.toJsonStr(param), JSONObject.class);
            log.info("添加分账 result = {}", jsonObject.toJSONString());
        }catch (Exception e){
            log.error("添加分账接收方失败 account = {}", mchId, e);
        }
    }

    /**
     * 分账
     */
    @Override
    public void profitSharing(String clientType, String orderNo, String transactionId, Integer payMoney, Long retailId, String couponNo){

        //创建分账订单
        String url = apiBase + "/v3/profitsharing/orders";
        Map<String, Object> param = new HashMap<>();

        if(clientType.equals(ClientTypeEnum.app.getType()))
        {
            param.put("appid", APP_ID);
        }
        else {
            param.put("appid", SA_APP_ID);
        }
        param.put("transaction_id", transactionId);
        // The split order number is "P" + orderNo. returnSplitApi and queryProfit build on it, so
        // "123" becomes "P123", and its return to account 1900000201 becomes "RP1231900000201".
        String pOrderNo = "P" + orderNo;
        param.put("out_order_no", pOrderNo);
        // Built up over the whole method and inserted once below, before the split request is
        // made.
        AskaSplitrecord askaSplitrecord = new AskaSplitrecord();
        // The pay request must exist for orderNo; its id becomes the record's payId, which
        // returnOrder and notifyAmountChange later use.
        PayRequest payRequest = payRequestMapper.selectByOrderSn(orderNo);
        askaSplitrecord.setPayId(payRequest.getId());
        askaSplitrecord.setPayAmount(payMoney);
        askaSplitrecord.setSplitOrderId(pOrderNo);
        askaSplitrecord.setRecordType(RecordTypeEnum.TYPE_PAY.getType());

        /**最多可实时分账金额为支付金额的30%*/
        Integer maxValue = new BigDecimal(payMoney).multiply(new BigDecimal("0.3")).intValue();

        List<Map<String, Object>> receivers = new ArrayList<>();

        // A missing store leaves retailAmount at 0 and retailReceiver empty. The empty receiver is
        // never sent, because calculateRecord then gives the store 0 real-time.
        AskaRetails askaRetails = askaRetailsMapper.selectByPrimaryKey(retailId);
        /**门店分账金额*/
        Integer retailAmount = 0;
        // Set to false when the store has cashSplit 0. Its share is then booked entirely as
        // account amount, and calculateRecord's retail figures are not applied.
        boolean retailRealtimeSplit = true;
        Map<String, Object> retailReceiver = new HashMap<>();
        if(askaRetails != null)
        {
            log.info("askaRetails = {}", askaRetails);
            retailReceiver = getReceiverMap(askaRetails.getAccountType(),
                    askaRetails.getAccount().trim(), askaRetails.getTripartite(), payMoney, askaRetails.getTripvalue(), askaRetails.getAccountName().trim(), "分账给门店-" + askaRetails.getName());
            askaSplitrecord.setRetailId(askaRetails.getId());
            askaSplitrecord.setRetailName(askaRetails.getName());
            // This is the store's full share before the 30% cap; the map's amount is replaced by
            // the capped real-time amount further down.
            retailAmount = Integer.parseInt(retailReceiver.get("amount").toString());
            askaSplitrecord.setRetailAccount(askaRetails.getAccount());
            askaSplitrecord.setRetailAmount(retailAmount.toString());
            // retailAmount is still passed to calculateRecord in this case. A store held off
            // real-time therefore still changes how much of the cap the channel receives.
            if(askaRetails.getCashSplit() == 0)
            {
                askaSplitrecord.setRetailRealtimeAmount(0);
                askaSplitrecord.setRetailAccountAmount(retailAmount);
                retailRealtimeSplit = false;
            }
            askaSplitrecord.setRetailSplitrule("tripartite = " + askaRetails.getTripartite() + ", tripvalue = " + askaRetails.getTripvalue());
        }

        // Unlike addSplitReceivers, the coupon lookup runs here even when couponNo is empty.
        AskaChannelcouponnos askaChannelcouponnos = askaChannelcouponnosMapper.searchAllByCouponNo(couponNo);
        Integer channelAmount = 0;
        boolean channelRealtimeSplit = true;
        Map<String, Object> channelReceiver = new HashMap<>();
        if(askaChannelcouponnos != null)
        {
            AskaChannels askaChannels = askaChannelsMapper.selectByPrimaryKey(askaChannelcouponnos.getChannelId().longValue());
            channelReceiver = getReceiverMap(askaChannels.getAccountType(),
                    askaChannels.getAccount().trim(), askaChannels.getTripartite(), payMoney, askaChannels.getTripvalue(), askaChannels.getAccountName().trim(), "分账给渠道-" + askaChannels.getName());
            askaSplitrecord.setChannelName(askaChannels.getName());
            askaSplitrecord.setChannelId(askaChannels.getId());
            // The channel's full share before capping, worked out by getReceiverMap the same way
            // as the store's.
            channelAmount = Integer.parseInt(channelReceiver.get("amount").toString());
            askaSplitrecord.setChannelAccount(askaChannels.getAccount());
            askaSplitrecord.setChannelAmount(channelAmount.toString());
            if(askaChannels.getCashSplit() == 0)
            {
                askaSplitrecord.setChannelRealtimeAmount(0);
                askaSplitrecord.setChannelAccountAmount(channelAmount);
                channelRealtimeSplit = false;
            }
            askaSplitrecord.setChannelSplitRule("tripartite = " + askaChannels.getTripartite() + ", tripvalue = " + askaChannels.getTripvalue());
        }

        // maxValue is 30% of payMoney truncated by intValue, so payMoney 999 gives 299.7, which
        // becomes 299.
        AskaSplitrecord record = calculateRecord(maxValue, retailAmount, channelAmount);
        // Only parties still marked real-time take calculateRecord's split. The others keep the 0
        // real-time and full account amounts set above.
        if(retailRealtimeSplit) {
            askaSplitrecord.setRetailRealtimeAmount(record.getRetailRealtimeAmount());
            askaSplitrecord.setRetailAccountAmount(record.getRetailAccountAmount());
        }
        if(channelRealtimeSplit) {
            askaSplitrecord.setChannelRealtimeAmount(record.getChannelRealtimeAmount());
            askaSplitrecord.setChannelAccountAmount(record.getChannelAccountAmount());
        }

        // Only positive real-time amounts become receivers, store first, then channel. Each map's
        // amount is overwritten with the capped value.
        if(askaSplitrecord.getRetailRealtimeAmount() > 0)
        {
            retailReceiver.put("amount", askaSplitrecord.getRetailRealtimeAmount());
            receivers.add(retailReceiver);
        }
        if(askaSplitrecord.getChannelRealtimeAmount() > 0)
        {
            channelReceiver.put("amount", askaSplitrecord.getChannelRealtimeAmount());
            receivers.add(channelReceiver);
        }

        param.put("receivers", receivers);
        // Asks the API to release the part of the transaction that this split does not distribute.
        param.put("unfreeze_unsplit", true);

        askaSplitrecord.setStatus(1);
        askaSplitrecord.setCreateTime(new Date());
        // Inserted before the request, so handleSplitFailed can update the row by the id on this
        // same object.
        askaSplitrecordMapper.insertSelective(askaSplitrecord);
        // With no receivers no request is made, but the pay request is still marked and the admin
        // service still called.
        if(receivers.size() > 0){
            try {
                JSONObject jsonObject = wxPayV3Utils.postRequest(url, JSONUtil.toJsonStr(param), JSONObject.class);
                log.info("分账 result = {}", jsonObject.toJSONString());
                // Any state other than PROCESSING or FINISHED, a missing one included, counts as
                // failure.
                if(!"PROCESSING".equals(jsonObject.getString("state")) && !"FINISHED".equals(jsonObject.getString("state"))){
                    handleSplitFailed(askaSplitrecord);
                }
            }catch (Exception e){
                log.info("分账 exception = {}", e.getMessage());
                handleSplitFailed(askaSplitrecord);
            }
        }
        // The status is set to split_success whatever the split request returned.
        PayRequest updateRequest = new PayRequest();
        updateRequest.setId(payRequest.getId());
        updateRequest.setPayStatus(PayStatusEnum.split_success.getCode());
        payRequestMapper.updateByPrimaryKeySelective(updateRequest);

        // Runs last, after the record and the pay status are saved. An exception from the admin
        // call therefore reaches the caller with both already stored.
        notifyAmountChange(askaSplitrecord.getPayId());
    }

    /**
     * 通知后台金额变动
     */
    private void notifyAmountChange(Integer payId){
        String url = adminBaseUrl + "/Common/updateAccounts?payId=" + payId;
        // The response is only logged. restTemplate exceptions are not caught here.
        JSONObject result = restTemplate.getForObject(url, JSONObject.class);
        log.info("result = {}", result);
    }

    /**
     * 处理分账失败的 将本来实时分账的金额转入账户金额
     */
    private void handleSplitFailed(AskaSplitrecord askaSplitrecord){
        // A fresh object with only id and the four amounts set, so the selective update changes
        // only those columns.
        AskaSplitrecord updateSplitrecord = new AskaSplitrecord();
        updateSplitrecord.setId(askaSplitrecord.getId());
        /**门店实时金额*/
        updateSplitrecord.setRetailRealtimeAmount(0);
        // The sums come from the in-memory record, not from the database. For example, retail
        // real-time 150 and account 50 become real-time 0 and account 200.
        updateSplitrecord.setRetailAccountAmount(askaSplitrecord.getRetailAccountAmount() + askaSplitrecord.getRetailRealtimeAmount());

        updateSplitrecord.setChannelRealtimeAmount(0);
        updateSplitrecord.setChannelAccountAmount(askaSplitrecord.getChannelAccountAmount() + askaSplitrecord.getChannelRealtimeAmount());

        askaSplitrecordMapper.updateByPrimaryKeySelective(updateSplitrecord);
    }

    /**
     * 对比各自金额 计算出各自应实时分账金额
     */
    private AskaSplitrecord calculateRecord(Integer maxValue, Integer retailAmount, Integer channelAmount){

        AskaSplitrecord askaSplitrecord = new AskaSplitrecord();

        // Both shares reach or exceed the cap, so the channel takes the whole cap. For example, cap
        // 300, retail 400, channel 500 gives retail 0 real-time / 400 account and channel 300 / 200.
        if(maxValue <= retailAmount && maxValue <= channelAmount)
        {
            askaSplitrecord.setRetailRealtimeAmount(0);
            askaSplitrecord.setRetailAccountAmount(retailAmount);
            askaSplitrecord.setChannelRealtimeAmount(maxValue);
            askaSplitrecord.setChannelAccountAmount(channelAmount - maxValue);
            return askaSplitrecord;
        }
        // Only the channel reaches the cap, so the store is paid in full and the channel takes the
        // rest. For example, cap 300, retail 100 and channel 500 give retail 100 real-time and
        // channel 200 real-time, 300 account.
        if(maxValue < (retailAmount + channelAmount) && maxValue > retailAmount && maxValue <= channelAmount)
        {
            askaSplitrecord.setRetailRealtimeAmount(retailAmount);
            askaSplitrecord.setRetailAccountAmount(0);
            Integer lastAmount = maxValue - retailAmount;
            askaSplitrecord.setChannelRealtimeAmount(lastAmount);
            askaSplitrecord.setChannelAccountAmount(channelAmount - lastAmount);
            return askaSplitrecord;
        }
        // Only the store reaches the cap, so the channel is paid in full and the store takes the
        // rest. For example, cap 300, retail 500 and channel 100 give channel 100 real-time and
        // retail 200 real-time, 300 account.
        if(maxValue < (retailAmount + channelAmount) && maxValue <= retailAmount && maxValue > channelAmount)
        {
            askaSplitrecord.setChannelRealtimeAmount(channelAmount);
            askaSplitrecord.setChannelAccountAmount(0);
            Integer lastAmount = maxValue - channelAmount;
            askaSplitrecord.setRetailRealtimeAmount(lastAmount);
            askaSplitrecord.setRetailAccountAmount(retailAmount - lastAmount);
            return askaSplitrecord;
        }
        // Both are below the cap but together exceed it, so the channel is paid first and the
        // store gets the remainder. For example, cap 300, retail 200 and channel 150 give channel
        // 150 and retail 150 real-time, 50 account.
        if(maxValue < (retailAmount + channelAmount) && maxValue > retailAmount&& maxValue > channelAmount)
        {
            askaSplitrecord.setChannelRealtimeAmount(channelAmount);
            askaSplitrecord.setChannelAccountAmount(0);
            Integer lastAmount = maxValue - channelAmount;
            Integer realTimeAmount = retailAmount > lastAmount ? lastAmount : retailAmount;
            askaSplitrecord.setRetailRealtimeAmount(realTimeAmount);
            askaSplitrecord.setRetailAccountAmount(retailAmount - realTimeAmount);
            return askaSplitrecord;
        }
        // Both shares fit under the cap, so everything is real-time and both account amounts are
        // 0.
        if(maxValue >= (retailAmount + channelAmount))
        {
            askaSplitrecord.setChannelRealtimeAmount(channelAmount);
            askaSplitrecord.setChannelAccountAmount(0);
            askaSplitrecord.setRetailRealtimeAmount(retailAmount);
            askaSplitrecord.setRetailAccountAmount(0);
            return askaSplitrecord;
        }
        return askaSplitrecord;
    }

    private Map<String, Object> getReceiverMap(String accountType, String account,
                                               String profitType, Integer payMoney, Integer profitValue, String accountName, String description)
    {
        Map<String, Object> receiver = new HashMap<>();
        // If encryption fails, the stack trace is printed and the receiver is built without a
        // name.
        if("merchant".equals(accountType)) {
            receiver.put("type", "MERCHANT_ID");
            try {
                receiver.put("name", wxPayV3Utils.rsaEncryptOAEP(accountName));
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            receiver.put("type", "PERSONAL_OPENID");
        }
        receiver.put("account", account);
        // "rate" reads profitValue as parts per thousand, truncated. For example, payMoney 999 and
        // profitValue 25 give 24975 / 1000 = 24.975, which becomes 24. Any other type uses
        // profitValue as a fixed amount.
        if("rate".equals(profitType)){
            Integer amount = new BigDecimal(payMoney).multiply(new BigDecimal(profitValue)).divide(new BigDecimal(1000)).intValue();
            receiver.put("amount", amount);
        }else{
            receiver.put("amount", profitValue);
        }
        receiver.put("description", description);
        return receiver;
    }

    @Override
    public void returnOrder(Integer payId, Integer refundId) {
        // Expects the split record inserted by profitSharing for this payment.
        AskaSplitrecord askaSplitrecord = askaSplitrecordMapper.selectAllByPayId(payId);
        if(askaSplitrecord != null){

            /**创建一条金额相反的退款记录*/
            AskaSplitrecord refundRecord = new AskaSplitrecord();
            // Copies every column, the split order number and accounts included. Clearing the id
            // makes the insert create a new row.
            BeanUtil.copyProperties(askaSplitrecord, refundRecord);
            refundRecord.setId(null);
            refundRecord.setRefundOrderId(refundId);
            refundRecord.setRecordType(RecordTypeEnum.TYPE_REFUND.getType());
            // negateExact throws ArithmeticException only for Integer.MIN_VALUE. The refund row
            // mirrors the original with negative amounts.
            refundRecord.setRetailRealtimeAmount(Math.negateExact(refundRecord.getRetailRealtimeAmount()));
            refundRecord.setRetailAccountAmount(Math.negateExact(refundRecord.getRetailAccountAmount()));
            refundRecord.setRetailAmount(String.valueOf(Math.negateExact(Integer.parseInt(refundRecord.getRetailAmount()))));
            // The return request uses the original positive real-time amount. A zero amount or
            // empty account makes returnSplitApi return false without calling the API.
            boolean retailRefundResult = returnSplitApi(askaSplitrecord.getSplitOrderId(), askaSplitrecord.getRetailAccount(), askaSplitrecord.getRetailRealtimeAmount());
            /**分账回退未成功时，实时金额转入账户金额*/
            if(!retailRefundResult){
                refundRecord.setRetailAccountAmount(refundRecord.getRetailRealtimeAmount() + refundRecord.getRetailAccountAmount());
                refundRecord.setRetailRealtimeAmount(0);
            }

            refundRecord.setChannelRealtimeAmount(Math.negateExact(refundRecord.getChannelRealtimeAmount()));
            refundRecord.setChannelAccountAmount(Math.negateExact(refundRecord.getChannelAccountAmount()));
            refundRecord.setChannelAmount(String.valueOf(Math.negateExact(Integer.parseInt(refundRecord.getChannelAmount()))));
            boolean channelRefundResult = returnSplitApi(askaSplitrecord.getSplitOrderId(), askaSplitrecord.getChannelAccount(), askaSplitrecord.getChannelRealtimeAmount());
            if(!channelRefundResult){
                refundRecord.setChannelAccountAmount(refundRecord.getChannelAccountAmount() + refundRecord.getChannelRealtimeAmount());
                refundRecord.setChannelRealtimeAmount(0);
            }
            askaSplitrecordMapper.insertSelective(refundRecord);

            AskaSplitrecord updateRecord = new AskaSplitrecord();
            updateRecord.setId(askaSplitrecord.getId());
            // Totals the original real-time amounts, whatever returnSplitApi returned for each
            // party.
            Integer totalRefund = askaSplitrecord.getRetailRealtimeAmount() + askaSplitrecord.getChannelRealtimeAmount();
            updateRecord.setRefundTotal(totalRefund);
            updateRecord.setHasRefund(1);
            updateRecord.setRefundRetail(askaSplitrecord.getRetailRealtimeAmount());
            updateRecord.setRefundChannel(askaSplitrecord.getChannelRealtimeAmount());
            askaSplitrecordMapper.updateByPrimaryKeySelective(updateRecord);
        }
    }


    public Boolean returnSplitApi(String pOrderSn, String account, Integer amount)
    {
        // These inputs yield false without a request. returnOrder then books that party's
        // real-time amount as account amount.
        if(StringUtils.isEmpty(account) || null == amount || amount == 0)
        {
            return false;
        }
        String url = apiBase + "/v3/profitsharing/return-orders";
        log.info("开始分账回退 pOrderSn = {}", pOrderSn);
        Map<String, Object> param = new HashMap<>();
        param.put("out_order_no", pOrderSn);
        // The same split order and account always produce the same return number.
        String returnNo = "R" + pOrderSn + account.trim();
        param.put("out_return_no", returnNo);
        account = account.trim();
        param.put("return_mchid", account);
        param.put("amount", amount);
        param.put("description", "用户退款");

        try {
            JSONObject jsonObject = wxPayV3Utils.postRequest(url, JSONUtil.toJsonStr(param), JSONObject.class);
            log.info("分账退款 result = {}", jsonObject.toJSONString());
            // Success is a result of PROCESSING or SUCCESS; any other result, or an exception,
            // gives false.
            if("PROCESSING".equals(jsonObject.getString("result")) || "SUCCESS".equals(jsonObject.getString("result")))
            {
                return true;
            }

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return false;
    }


    @Override
    public JSONObject queryProfit(String outOrderNo, String transactionId) {

        // outOrderNo is expected to be the "P"-prefixed number profitSharing sent. The raw
        // response is logged and returned unchanged.
        String url = apiBase + "/v3/profitsharing/orders/" + outOrderNo + "?transaction_id=" +transactionId;
        JSONObject jsonObject = wxPayV3Utils.getRequest(url, JSONObject.class);
        log.info("testQuery = {}", jsonObject.toJSONString());
        return jsonObject;
    }
}
