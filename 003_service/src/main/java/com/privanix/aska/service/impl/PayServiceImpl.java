/*
 * Takes payments through WeChat Pay's XML API and later refunds them. prePay stores a PayRequest
 * row, builds and signs a unified-order request, posts it, and returns the parameters a client
 * needs to start payment. payNotify receives the signed payment callback, marks the row paid, may
 * start profit sharing, and forwards the result to the order's callback URL. refund calls the
 * refund endpoint, then records a RefundOrder, a profit-sharing return and the refund status on
 * the same row. Every signed parameter set is built in a TreeMap, so the signing helper sees
 * sorted keys, and "sign" is added only after signing.
 */
package com.privanix.aska.service.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privanix.aska.dao.domain.AskaChannelcouponnos;
import com.privanix.aska.dao.domain.AskaRetails;
import com.privanix.aska.dao.domain.PayRequest;
import com.privanix.aska.dao.domain.RefundOrder;
import com.privanix.aska.dao.mapper.AskaChannelcouponnosMapper;
import com.privanix.aska.dao.mapper.AskaRetailsMapper;
import com.privanix.aska.dao.mapper.PayRequestMapper;
import com.privanix.aska.dao.mapper.RefundOrderMapper;
import com.privanix.aska.domain.BizException;
import com.privanix.aska.domain.PayRequestDto;
import com.privanix.aska.domain.ResponseResult;
import com.privanix.aska.domain.enums.ClientTypeEnum;
import com.privanix.aska.domain.enums.DelayTypeEnum;
import com.privanix.aska.domain.enums.ItemTypeEnum;
import com.privanix.aska.domain.enums.PayStatusEnum;
import com.privanix.aska.domain.enums.ResultEnum;
import com.privanix.aska.service.PayService;
import com.privanix.aska.service.ProfitSharingService;
import com.privanix.aska.service.common.ClientCustomSSL;
import com.privanix.aska.service.common.DelayNotifyComponent;
import com.privanix.aska.service.common.GenerateCodeUtil;
import com.privanix.aska.service.common.PayCommonUtil;
import com.privanix.aska.service.common.XMLUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.crypto.IllegalBlockSizeException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.JDOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose fields hold merchant settings injected from the wx.* properties and the
 * mappers and helpers it calls.
 */
@Component
public class PayServiceImpl implements PayService {
    private static final Logger log = LoggerFactory.getLogger(PayServiceImpl.class);


    /**
     * Merchant number, sent as mch_id, as partnerid for app payments, and passed to
     * ClientCustomSSL.doRefund with each refund.
     */
    @Value("${wx.mch-id}")
    private String mchId;
    /**
     * App id used for the wx (JSAPI) client type and for every refund request.
     */
    @Value("${wx.app-id}")
    private String appId;
    /**
     * App id used only when clientType is the app type.
     */
    @Value("${wx.app-appid}")
    private String askaAppId;
    /**
     * Key for createSign on outgoing requests and for isTenpaySign on incoming callbacks.
     */
    @Value("${wx.api-key}")
    private String apiKey;
    @Value("${wx.unified-order-url}")
    private String UNIFIED_ORDER_URL;
    /**
     * Sent as notify_url in each unified-order request, the address the platform posts payment
     * results to.
     */
    @Value("${wx.notify-url}")
    private String notifyUrl;
    /**
     * Not sent to the platform; refund passes it to delayNotifyComponent.notifyDown after a
     * successful refund.
     */
    @Value("${wx.refund-notify-url}")
    private String refundNotifyUrl;
    /**
     * Prefix for the refund endpoint, to which wxRefund appends "/secapi/pay/refund".
     */
    @Value("${wx.api-base}")
    private String apiBase;

    @Resource
    private PayRequestMapper payRequestMapper;
    @Resource
    private RefundOrderMapper refundOrderMapper;
    @Resource
    private DelayNotifyComponent delayNotifyComponent;
    @Resource
    private ProfitSharingService profitSharingService;
    @Resource
    private AskaChannelcouponnosMapper askaChannelcouponnosMapper;
    @Resource
    private AskaRetailsMapper askaRetailsMapper;

    /**
     * Rejects a blank orderId, and an orderId that already has a paid row. Otherwise it inserts a
     * new row under a fresh orderSn, requests a prepay id and returns the client payment map with
     * out_trade_no added. The response map is also saved on the row.
     */
    @Override
    public ResponseResult prePay(PayRequestDto payRequestDto, Integer itemType) {
        log.info("payRequestDto = {}", JSON.toJSONString(payRequestDto));

        if (StringUtils.isEmpty(payRequestDto.getOrderId())) return new ResponseResult(ResultEnum.NO_ORDER_ERROR);
        PayRequest payRequest = payRequestMapper.selectPaySuccessByOrderId(payRequestDto.getOrderId());
        // Only a paid row blocks the request. Earlier unpaid attempts for the same orderId don't,
        // so each retry inserts another row with its own orderSn.
        if (payRequest != null) return new ResponseResult(ResultEnum.ORDER_PAID_ERROR);

        payRequest = new PayRequest();
        payRequest.setRequestBody(JSON.toJSONString(payRequestDto));
        payRequest.setOpenId(payRequestDto.getUserId());
        payRequest.setMobile(payRequestDto.getPhoneNo());
        payRequest.setOrderId(payRequestDto.getOrderId());
        payRequest.setItemChannel(payRequestDto.getChannel());
        // Converts yuan to fen, and intValue drops any fraction: 12.345 becomes 1234.5, then 1234.
        payRequest.setAmount(payRequestDto.getAmount().multiply(new BigDecimal(100)).intValue());
        payRequest.setItemType(itemType);
        payRequest.setCallbackUrl(payRequestDto.getCallBackUrl());
        payRequest.setClientType(payRequestDto.getClientType());
        // Coupon purchases store the coupon as the item and set cansplit to 0, so payNotify never
        // starts profit sharing for them.
        if (itemType == ItemTypeEnum.TYPE_COUPON.getType()) {
            payRequest.setItemId(payRequestDto.getCouponId());
            payRequest.setItemName(payRequestDto.getCouponType());
            payRequest.setCansplit(0);
        } else {
            payRequest.setItemId(payRequestDto.getItemId());
            payRequest.setItemName(payRequestDto.getOrderType());
            payRequest.setUseCouponId(payRequestDto.getCouponId());
            payRequest.setRetailId(payRequestDto.getRetailId());
            payRequest.setRetailName(payRequestDto.getRetailName());
            payRequest.setCansplit(1);
            //判断是否有渠道
            //获取优惠券判断券码是否是渠道的券码
            AskaChannelcouponnos askaChannelcouponnos = askaChannelcouponnosMapper.searchAllByCouponNo(payRequestDto.getCouponId());
            // No row means the coupon number isn't a channel coupon, and channelId stays unset.
            if(askaChannelcouponnos != null){
                payRequest.setChannelId(askaChannelcouponnos.getChannelId());
            }
        }

        // The orderSn is sent as out_trade_no, and payNotify finds this row again by that value.
        String orderSn = IdUtil.fastSimpleUUID();
        payRequest.setOrderSn(orderSn);
        // The row is inserted before the remote call so it exists when the callback arrives. If
        // prepay then fails, the row stays unpaid.
        payRequestMapper.insertSelective(payRequest);

        // The price is passed unrounded; makeParameters truncates it with intValue, giving the
        // same fen as the amount stored above.
        String requestXML = this.makeParameters(
                orderSn, payRequest.getCansplit(), payRequestDto.getAmount().multiply(new BigDecimal(100)),
                payRequestDto.getUserId(), payRequest.getItemName(), payRequestDto.getClientType());

        log.info("预支付 requestXML = {}", requestXML);

        Map<String, Object> resultMap = this.wxPrepayOrder(orderSn, requestXML, payRequestDto.getClientType());
        // Any code other than "200" becomes UNKNOWN_ERROR, including the empty map left by a
        // swallowed exception. A BizException thrown by wxPrepayOrder propagates instead.
        if (!"200".equals(resultMap.get("code"))) return new ResponseResult(ResultEnum.UNKNOWN_ERROR);
        String outTradeNo = "";
        try {
            // Reads out_trade_no back from the request just built, so it equals orderSn. It stays
            // "" only if parsing throws.
            outTradeNo = XMLUtil.doXMLParse(requestXML).get("out_trade_no").toString();
        } catch (JDOMException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On success, msg holds the payParameters map built by wxPrepayOrder.
        Map<String, Object> data = (Map<String, Object>) resultMap.get("msg");
        data.put("out_trade_no", outTradeNo);

        PayRequest updatePayRequest = new PayRequest();
        updatePayRequest.setResponseBody(JSON.toJSONString(data));
        updatePayRequest.setId(payRequest.getId());
        // The selective update writes only responseBody and leaves the status set at insert.
        payRequestMapper.updateByPrimaryKeySelective(updatePayRequest);

        return new ResponseResult(data);
    }

    /**
     * Requires paymentId and amount, and finds the row by matching paymentId against orderId. Only
     * a row already marked refund_success is turned away. Local records are written only after
     * wxRefund reports success, so a failed refund leaves no trace in the database.
     */
    @Override
    public ResponseResult refund(PayRequestDto payRequestDto) throws Exception {
        if (StringUtils.isEmpty(payRequestDto.getPaymentId()) || payRequestDto.getAmount() == null) {
            return new ResponseResult(ResultEnum.PARAMS_ERROR);
        }
        PayRequest payRequest = payRequestMapper.selectByOrderId(payRequestDto.getPaymentId());
        if (payRequest == null) return new ResponseResult(ResultEnum.NO_ORDER_ERROR);
        if (PayStatusEnum.refund_success.getCode().equals(payRequest.getPayStatus())) return new ResponseResult(ResultEnum.REFUNDED_ERROR);

        // The refund amount is converted to fen the same way as in prePay, truncating fractions.
        Integer refundAmount = payRequestDto.getAmount().multiply(new BigDecimal(100)).intValue();
        // The refund number is "refund", then the row's orderSn, then the value of
        // GenerateCodeUtil.getFiveNumber.
        String refundOrderNo = "refund" + payRequest.getOrderSn() + GenerateCodeUtil.getFiveNumber();
        boolean result = this.wxRefund(payRequest, refundAmount, refundOrderNo);
        if (!result) return new ResponseResult(ResultEnum.UNKNOWN_ERROR);
        //发起异步请求获取异步回调结果
        delayNotifyComponent.notifyDown(payRequest.getOrderId(), refundNotifyUrl);
        //商户退款记录
        RefundOrder refundOrder = new RefundOrder();
        refundOrder.setOrderSn(payRequestDto.getPaymentId());
        refundOrder.setRefundOrderSn(refundOrderNo);
        refundOrder.setRefundAmount(refundAmount);
        refundOrder.setMessage(payRequestDto.getMessage());
        refundOrder.setCreateTime(new Date());
        refundOrder.setModifiedTime(new Date());
        // The next line reads refundOrder.getId() after this insert, so it depends on the insert
        // filling in the generated id.
        refundOrderMapper.insertSelective(refundOrder);

        profitSharingService.returnOrder(payRequest.getId(), refundOrder.getId());

        PayRequest updatePayRequest = new PayRequest();
        updatePayRequest.setId(payRequest.getId());
        // refundTotal is set to this refund alone and the status becomes refund_success. Any later
        // refund request on the same row is rejected, even if this one was partial.
        updatePayRequest.setPayStatus(PayStatusEnum.refund_success.getCode());
        updatePayRequest.setRefundTotal(refundAmount);
        updatePayRequest.setHasRefund(1);
        payRequestMapper.updateByPrimaryKeySelective(updatePayRequest);

        return new ResponseResult();
    }

    /**
     * userId must be present but isn't used in the query; rows are selected by phone number and
     * item type. paySuccess true filters to pay_success, while null or false leaves payStatus null
     * for the mapper.
     */
    @Override
    public ResponseResult queryOrder(PayRequestDto payRequestDto, Integer itemType) {
        if (StringUtils.isEmpty(payRequestDto.getUserId()) || StringUtils.isEmpty(payRequestDto.getPhoneNo())) {
            return new ResponseResult(ResultEnum.PARAMS_ERROR);
        }
        Integer payStatus = null;
        if (payRequestDto.getPaySuccess() != null && payRequestDto.getPaySuccess())
            payStatus = PayStatusEnum.pay_success.getCode();

        List<PayRequest> requestList =
                payRequestMapper.selectByUser(payRequestDto.getPhoneNo(), payStatus, itemType);
        return new ResponseResult(requestList);
    }

    @Override
    public ResponseResult queryDetail(PayRequestDto payRequestDto) {
        if (StringUtils.isEmpty(payRequestDto.getUserId()) ||
                StringUtils.isEmpty(payRequestDto.getPhoneNo()) ||
                StringUtils.isEmpty(payRequestDto.getOrderId())) {
            return new ResponseResult(ResultEnum.PARAMS_ERROR);
        }
        List<PayRequest> requestList =
                payRequestMapper.selectByMobileAndOrderId(payRequestDto.getPhoneNo(), payRequestDto.getOrderId());
        return new ResponseResult(requestList);
    }

    @Override
    public void payNotify(HttpServletRequest request, HttpServletResponse response) throws IOException, JDOMException {
        StringBuffer sb = new StringBuffer();
        String s;
        InputStream inputStream = request.getInputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        // Lines are joined without separators, so line breaks in the XML body are dropped before
        // parsing.
        while ((s = in.readLine()) != null) {
            sb.append(s);
        }
        in.close();
        inputStream.close();

        Map<String, String> m = XMLUtil.doXMLParse(sb.toString());

        //过滤空 设置 TreeMap
        SortedMap<Object, Object> packageParams = new TreeMap<Object, Object>();
        Iterator<String> it = m.keySet().iterator();
        while (it.hasNext()) {
            String parameter = it.next();
            String parameterValue = m.get(parameter);

            String v = "";
            if (null != parameterValue) {
                v = parameterValue.trim();
            }
            packageParams.put(parameter, v);
        }
        String resXml = "";
        String partOne = "";
        String partTwo = "";
        //判断签名是否正确
        if (PayCommonUtil.isTenpaySign("UTF-8", packageParams, apiKey)) {
            //------------------------------
            //处理业务开始
            //------------------------------
            String resCode = (String) packageParams.get("result_code");
            //如果返回成功
            if ("SUCCESS".equals(resCode)) {
                String out_trade_no = (String) packageParams.get("out_trade_no");
                log.info("收到微信支付回调信息，packageParams:{}", packageParams);
                String totalFee = (String) packageParams.get("total_fee");

                String openid = (String) packageParams.get("openid");
                //微信支付成功后的交易流水号
                String transactionId = (String) packageParams.get("transaction_id");
                //支付金额(微信返回是分)
                Integer payAmount = Integer.parseInt(totalFee);

                // The row is found by orderSn, the value prePay sent as out_trade_no.
                PayRequest payRequest =
                        payRequestMapper.selectByOrderSn(out_trade_no);

                log.info("pay status = {} bol = {}",
                        payRequest.getPayStatus(), PayStatusEnum.not_pay.getCode().equals(payRequest.getPayStatus()));

                // Only an unpaid row is updated. A repeated notification for a paid row goes to
                // the else branch and still answers SUCCESS, without rewriting the row or starting
                // a second split.
                if (PayStatusEnum.not_pay.getCode().equals(payRequest.getPayStatus())) {
                    PayRequest updatePayRequest = new PayRequest();
                    updatePayRequest.setId(payRequest.getId());
                    updatePayRequest.setTransactionId(transactionId);
                    updatePayRequest.setPayStatus(PayStatusEnum.pay_success.getCode());
                    updatePayRequest.setPayAmount(payAmount);
                    updatePayRequest.setPayTime(new Date());
                    payRequestMapper.updateByPrimaryKeySelective(updatePayRequest);

                    partOne = "SUCCESS";
                    partTwo = "OK";

                    log.info("订单已处理订单号:{},out_trade_no:{}", payRequest.getOrderSn(), out_trade_no);

                    // A split starts only when the row allows it and the retail record has
                    // realtimeSplit 1. Receivers are added at once, and a TYPE_SPLIT task is
                    // scheduled two minutes later, keyed by orderSn.
                    if (payRequest.getCansplit() != null && payRequest.getCansplit() == 1) {
                        Long retailId = Long.parseLong(payRequest.getRetailId());
                        AskaRetails askaRetails = askaRetailsMapper.selectByPrimaryKey(retailId);
                        if (askaRetails != null && askaRetails.getRealtimeSplit() == 1) {
                            try {
                                profitSharingService.addSplitReceivers(payRequest.getClientType(), retailId, payRequest.getUseCouponId());
                                delayNotifyComponent.delay(payRequest.getOrderSn(), DelayTypeEnum.TYPE_SPLIT, 2, TimeUnit.MINUTES);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else {
                    log.info("订单已经支付,无需重复支付，自动完成回调，:paymentRecord:{}", JSONObject.toJSONString(payRequest));
                    partOne = "SUCCESS";
                    partTwo = "OK";
                }

                // Runs for both first and repeated notifications unless isDelay reports a pending
                // retry for this orderId. If a direct notifyDown fails, a delay record is saved
                // and a TYPE_NOTIFY retry is scheduled five seconds later.
                String orderId = payRequest.getOrderId();
                if (StringUtils.isNotEmpty(payRequest.getCallbackUrl()) &&
                        !delayNotifyComponent.isDelay(orderId)) {
                    boolean result = delayNotifyComponent.notifyDown(orderId, payRequest.getCallbackUrl());
                    if (!result) {
                        delayNotifyComponent.saveDelayRecord(mchId, openid, orderId, totalFee, payRequest.getCallbackUrl());
                        delayNotifyComponent.delay(orderId, DelayTypeEnum.TYPE_NOTIFY, 5, TimeUnit.SECONDS);
                    }
                }

            } else {
                // A result_code other than SUCCESS only logs err_code and answers FAIL; the row
                // keeps its status.
                log.info("支付失败,错误信息：" + packageParams.get("err_code"));
                partOne = "FAIL";
                partTwo = "报文为空";
            }

        } else {
            partOne = "FAIL";
            partTwo = "通知签名验证失败";
            log.info("通知签名验证失败");
        }
        //------------------------------
        //处理业务完毕
        //------------------------------
        resXml = "<xml>" + "<return_code><![CDATA["
                + partOne + "]]></return_code>"
                + "<return_msg><![CDATA[" + partTwo + "]]></return_msg>"
                + "</xml> ";

        log.info("支付回调 resXml = {}", resXml);

        BufferedOutputStream out =
                new BufferedOutputStream(response.getOutputStream());
        // getBytes() with no argument uses the platform default charset for the reply, including
        // the Chinese return_msg text.
        out.write(resXml.getBytes());
        out.flush();
        out.close();

    }

    /**
     * Builds the signed unified-order XML. The wx client type gets JSAPI with appId and openid,
     * and the app type gets APP with askaAppId. Any other clientType leaves trade_type and appid
     * out.
     */
    public String makeParameters(String orderNo, Integer canSplit, BigDecimal price, String openId, String body, String clientType) {

        SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();

        //APP 用askaAppid
        if (ClientTypeEnum.wx.getType().equals(clientType)) {
            parameters.put("trade_type", "JSAPI");
            parameters.put("appid", appId);
            parameters.put("openid", openId);
        } else if (ClientTypeEnum.app.getType().equals(clientType)) {
            parameters.put("trade_type", "APP");
            parameters.put("appid", askaAppId);
        }

        parameters.put("mch_id", mchId);
        log.info("微信支付从配置中取出的参数：{}", parameters);
        parameters.put("body", body);
        parameters.put("device_info", "WEB");
        parameters.put("nonce_str", PayCommonUtil.CreateNoncestr());
        parameters.put("out_trade_no", orderNo);
        parameters.put("fee_type", "CNY");
        parameters.put("notify_url", notifyUrl);
        // total_fee is in fen and intValue truncates, so a price of 1999.7 is sent as "1999".
        parameters.put("total_fee", price.intValue() + "");

        log.info("封装微信需要的参数 createSign parameters:{}", parameters);

        // profit_sharing is added before signing so the signature covers it.
        if (canSplit == 1) {
            parameters.put("profit_sharing", "Y");
        }

        String sign = PayCommonUtil.createSign("UTF-8", parameters, apiKey);

        // sign is added after createSign so it isn't part of its own input.
        parameters.put("sign", sign);

        return PayCommonUtil.getRequestXml(parameters);

    }

    /**
     * Posts the XML and parses the reply. A non-SUCCESS return_code raises BizException with
     * return_msg. On success it returns code "200" with client parameters; a parse error returns
     * UNKNOWN_ERROR's code and message; any other exception returns an empty map.
     */
    public Map<String, Object> wxPrepayOrder(String orderNo, String requestXML, String clientType) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        //2、发送Post请求到微信的“统一下单接口”url，并取得微信的返回结果（预支付订单号、等信息）
        String result = PayCommonUtil.httpsRequest(this.UNIFIED_ORDER_URL, "POST", requestXML);

        log.info("请求微信统一下单接口返回数据，result:{},requestXML:{},orderNo:{},appFrom:{}", result, requestXML, orderNo);
        Map<String, String> map;
        try {
            map = XMLUtil.doXMLParse(result);
            if (map == null || !map.get("return_code").equals("SUCCESS")) {
                log.error("微信返回结果错误 orderNo:{}, return_code:{}", orderNo, map == null ? "null" : map.get("return_code"));
                throw new BizException(map == null ? "map 为空(null)" : map.get("return_msg"));
            }
            //3、取得微信返回的“预支付订单号”，加上时间戳、随机数后签名
            String prepay_id = map.get("prepay_id");

            SortedMap<Object, Object> payParameters = new TreeMap<Object, Object>();
            if (ClientTypeEnum.wx.getType().equals(clientType)) {
                // 将sign签名，prepay_id，等信息封装，到调取微信支付控件的方法去，调取支付。
                payParameters.put("appId", appId);
                payParameters.put("package", "prepay_id=" + prepay_id);
                // Seconds since the epoch, as a string cut to its first ten characters.
                payParameters.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000).substring(0, 10));
                payParameters.put("signType", "MD5");
                payParameters.put("nonceStr", PayCommonUtil.CreateNoncestr());
                String paySign = PayCommonUtil.createSign("UTF-8", payParameters, apiKey);
                payParameters.put("paySign", paySign);

            } else if (ClientTypeEnum.app.getType().equals(clientType)) {
                // 生成支付对象针对App
                SortedMap<Object, Object> signMap = new TreeMap<>();
                signMap.put("appid", askaAppId);
                signMap.put("prepayid", prepay_id);
                signMap.put("partnerid", mchId);
                signMap.put("package", "Sign=WXPay");
                // Takes the first ten of the millisecond digits, which for a thirteen-digit value
                // equals the seconds count.
                Long timestamp = Long.parseLong(String.valueOf(System.currentTimeMillis()).substring(0, 10));
                signMap.put("timestamp", timestamp);
                signMap.put("noncestr", PayCommonUtil.CreateNoncestr());

                // paySign covers only signMap's lowercase keys. The same values are copied into
                // payParameters under other names, which aren't part of that signature.
                String paySign = PayCommonUtil.createSign("UTF-8", signMap, apiKey);
                payParameters.put("paySign", paySign);

                payParameters.put("appId", askaAppId);
                payParameters.put("prepay_id", prepay_id);
                payParameters.put("partnerid", mchId);
                payParameters.put("package", "Sign=WXPay");

                payParameters.put("timeStamp", timestamp);
                // The returned nonce is copied from signMap so it matches the signed one.
                payParameters.put("nonceStr", signMap.get("noncestr").toString());
            }

            // These three entries are added after signing, so neither branch's paySign covers
            // them.
            payParameters.put("payChannelId", "1");
            payParameters.put("orderNo", orderNo);
            payParameters.put("payType", "wx");
            resultMap.put("code", "200");
            resultMap.put("msg", payParameters);
            return resultMap;
        } catch (JDOMException | IOException e) {
            log.error(e.getMessage());
            // This code isn't "200", so prePay turns it into UNKNOWN_ERROR.
            resultMap.put("code", ResultEnum.UNKNOWN_ERROR.getCode());
            resultMap.put("msg", ResultEnum.UNKNOWN_ERROR.getMessage());
        } catch (BizException e) {
            // Rethrown so the general catch below can't swallow it.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultMap;
    }

    /**
     * Sends a signed refund request for the row's orderSn under appId, with total_fee from the
     * paid amount and refund_fee from the caller. It returns true only when both return_code and
     * result_code are SUCCESS; every other outcome is logged and returns false.
     */
    public Boolean wxRefund(PayRequest payRequest, Integer realRefundAmount, String refundOrderSn) throws Exception {

        SortedMap<Object, Object> packageParams = new TreeMap<Object, Object>();
        packageParams.put("appid", appId);
        packageParams.put("mch_id", mchId);
        packageParams.put("nonce_str", PayCommonUtil.CreateNoncestr());
        packageParams.put("out_trade_no", payRequest.getOrderSn());
        packageParams.put("out_refund_no", refundOrderSn);
        // total_fee is the payAmount recorded by payNotify, in fen.
        Integer totalFee = payRequest.getPayAmount();
        packageParams.put("total_fee", totalFee + "");
        packageParams.put("refund_fee", realRefundAmount + "");
        packageParams.put("notify_url", "https://www.baidu.com/");

        String sign = PayCommonUtil.createSign("UTF-8", packageParams, apiKey);
        packageParams.put("sign", sign);

        log.info("请求微信退款开始：packageParams：{}", JSONObject.toJSONString(packageParams));

        //发送退款请求
        String weixinPost = "";
        try {
            String refundUrl = apiBase + "/secapi/pay/refund";
            String requestXML = PayCommonUtil.getRequestXml(packageParams);
            log.info("打印转换为xml的参数：{}", requestXML);
            // A transport failure is only logged, leaving weixinPost empty for the parse below.
            weixinPost = ClientCustomSSL.doRefund(refundUrl,requestXML, packageParams.get("mch_id").toString());
        } catch (Exception e) {
            log.error("请求退款处理结果出错,outTradeNo:{},e：{}", payRequest.getOrderSn(), e);
        }

        try {
            Map<String, String> map = XMLUtil.doXMLParse(weixinPost);
            log.info("退款信息打印：map{},outTradeNo:{}", JSONObject.toJSONString(map), payRequest.getOrderSn());
            String returnCode = map.get("return_code");
            // A SUCCESS return_code with a failed result_code logs err_code and falls through to
            // return false.
            if (returnCode.equals("SUCCESS")) {
                //业务结果
                String resultCode = map.get("result_code");
                //判断结果，是否是业务成功
                if (resultCode.equals("SUCCESS")) {
                    log.info("微信退款成功 orderNo:{}", payRequest.getOrderSn());
                    return true;
                }
                //结果码
                String errCode = map.get("err_code");
                log.error("退款出错：orderNo{},errCode{}", payRequest.getOrderSn(), errCode);
            }
        } catch (JDOMException | IOException e) {
            log.error("退款出错：orderNo{},e{}", payRequest.getOrderSn(), e);
        }
        log.error("微信退款失败 orderNo:{}", payRequest.getOrderSn());
        return false;

    }

    @Override
    public void testPaySplit(Long payRequestId) {
        PayRequest payRequest = payRequestMapper.selectByPrimaryKey(payRequestId);
        if (payRequest.getCansplit() != null && payRequest.getCansplit() == 1) {
            try {
                profitSharingService.addSplitReceivers(payRequest.getClientType(),
                        Long.parseLong(payRequest.getRetailId()), payRequest.getUseCouponId());
                delayNotifyComponent.delay(payRequest.getOrderSn(), DelayTypeEnum.TYPE_SPLIT, 2, TimeUnit.MINUTES);
            } catch (IllegalBlockSizeException | IOException e) {
                e.printStackTrace();
            }
        }
    }
}
