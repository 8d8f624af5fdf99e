/*
 * Exposes the payment HTTP API under /askay and hands each request to a service. Coupon and order
 * payments and queries share one PayService method per action, told apart only by the item type
 * passed in. Other endpoints cover refunds, the payment callback, profit-sharing tests, coupon
 * lookup, store listing and manual splitting. Most responses are wrapped in ResponseResult, the
 * test and split-query endpoints in R, and exceptions fall through to the global handler.
 */
package com.privanix.aska.controller;

import com.alibaba.fastjson.JSONObject;
import com.privanix.aska.dao.domain.AskaChannelcouponnos;
import com.privanix.aska.domain.PayRequestDto;
import com.privanix.aska.domain.R;
import com.privanix.aska.domain.ResponseResult;
import com.privanix.aska.domain.enums.ClientTypeEnum;
import com.privanix.aska.domain.enums.ItemTypeEnum;
import com.privanix.aska.domain.vo.AskaRetailsVo;
import com.privanix.aska.service.CouponService;
import com.privanix.aska.service.PayService;
import com.privanix.aska.service.ProfitSharingService;
import com.privanix.aska.service.RetailService;
import com.privanix.aska.service.common.DelayNotifyComponent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.annotation.Resource;
import javax.crypto.IllegalBlockSizeException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.jdom2.JDOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/askay")
public class AskaController {

    private static final Logger log = LoggerFactory.getLogger(AskaController.class);

    @Resource
    private PayService payService;

    @Resource
    private ProfitSharingService profitSharingService;

    @Resource
    private CouponService couponService;

    @Resource
    private RetailService retailService;

    @Resource
    private DelayNotifyComponent delayNotifyComponent;

    @PostMapping(value = "/coupon", produces = "application/json;charset=UTF-8")
    public ResponseResult couponPay(HttpServletRequest request, @RequestBody @Valid PayRequestDto payRequestDto) {
        return payService.prePay(payRequestDto, ItemTypeEnum.TYPE_COUPON.getType());
    }

    @PostMapping(value = "/order", produces = "application/json;charset=UTF-8")
    public ResponseResult orderPay(HttpServletRequest request, @RequestBody @Valid PayRequestDto payRequestDto) throws UnsupportedEncodingException {
        return payService.prePay(payRequestDto, ItemTypeEnum.TYPE_ORDER.getType());
    }

    @PostMapping("/refund")
    public ResponseResult refund(@RequestBody PayRequestDto payRequestDto) throws Exception {
        return payService.refund(payRequestDto);
    }

    @PostMapping("/queryCoupon")
    public ResponseResult queryCoupon(@RequestBody PayRequestDto payRequestDto) {
        return payService.queryOrder(payRequestDto, ItemTypeEnum.TYPE_COUPON.getType());
    }

    @PostMapping("/queryOrder")
    public ResponseResult queryOrder(@RequestBody PayRequestDto payRequestDto) {
        return payService.queryOrder(payRequestDto, ItemTypeEnum.TYPE_ORDER.getType());
    }

    @PostMapping("/queryDetail")
    public ResponseResult queryDetail(@RequestBody PayRequestDto payRequestDto){
        return payService.queryDetail(payRequestDto);
    }

    @RequestMapping("/notify")
    public void notify(HttpServletRequest request, HttpServletResponse response) throws IOException, JDOMException {
        payService.payNotify(request, response);
    }


    @GetMapping("/testAddProfit")
    public void testAddProfit(String mchId, String mchName) throws IllegalBlockSizeException, IOException {
        // Registers the merchant given by the query parameters as a receiver of type merchant for
        // the wx client type.
        profitSharingService.addProfitReceivers(ClientTypeEnum.wx.getType(), "merchant", mchId, mchName);
    }

    /**
     * 测试分账
     */
    @GetMapping("/testSplit")
    public R testSplit(Long payRequestId){
        // Returns success whenever testPaySplit returns normally; its outcome is not reported in
        // the body.
        payService.testPaySplit(payRequestId);
        return R.ok();
    }

    /**
     * 分账查询
     */
    @RequestMapping("/querySplit")
    public R querySplit(String outOrderNo, String transactionId){
        JSONObject jsonObject = profitSharingService.queryProfit(outOrderNo, transactionId);
        // Wraps the queried JSON as the R payload without inspecting it.
        return R.ok(jsonObject);
    }

    /**
     * 查询卡券
     */
    @RequestMapping("/checkCoupon")
    public ResponseResult checkCoupon(String couponNo){
        AskaChannelcouponnos askaChannelcouponnos = couponService.checkCoupon(couponNo);
        // The coupon record is wrapped as returned, with no check for a missing coupon here.
        return new ResponseResult(askaChannelcouponnos);
    }

    /**
     * 查询所有门店
     */
    @RequestMapping("/getRetails")
    public ResponseResult getRetails(){
        List<AskaRetailsVo> list = retailService.listAllRetails();
        return new ResponseResult(list);
    }
    /**
     * 分账
     */
    @PostMapping("/Splitting")
    public ResponseResult Splitting(@RequestBody PayRequestDto payRequestDto){

        // Only the order number from the body is used to trigger the split; the reply is an empty
        // ResponseResult once handleSplit returns.
        delayNotifyComponent.handleSplit(payRequestDto.getOrderNo());

        return new ResponseResult();
    }

}
