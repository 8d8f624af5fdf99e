/*
 * Serves the back office's shared endpoints. Login checks the password, then stores the account as
 * JSON in Redis under SYS_USER plus a random token. The menu and pay-account endpoints take that
 * token back as t and look it up through the inherited getSysUser. Logout deletes the same key, so
 * a token works until logout or its twelve-hour expiry. A separate endpoint applies one payment's
 * split record to the retail and channel balances through their mappers.
 */
package com.privanix.aska.admin.controller;

import cn.hutool.crypto.digest.BCrypt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privanix.aska.dao.domain.AskaAccounts;
import com.privanix.aska.dao.domain.AskaSplitrecord;
import com.privanix.aska.dao.mapper.AskaChannelsMapper;
import com.privanix.aska.dao.mapper.AskaRetailsMapper;
import com.privanix.aska.dao.mapper.AskaSplitrecordMapper;
import com.privanix.aska.domain.R;
import com.privanix.aska.domain.dto.LoginDto;
import com.privanix.aska.domain.entity.SysMenuEntity;
import com.privanix.aska.domain.vo.AskaChannelsVo;
import com.privanix.aska.domain.vo.AskaRetailsVo;
import com.privanix.aska.service.UserService;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/Common")
public class SysUserController extends AdminBaseController {

    private static final Logger log = LoggerFactory.getLogger(SysUserController.class);

    @Resource
    private UserService userService;
    @Resource
    private RedisTemplate redisTemplate;
    @Resource
    private AskaRetailsMapper retailsMapper;
    @Resource
    private AskaChannelsMapper askaChannelsMapper;
    @Resource
    private AskaSplitrecordMapper askaSplitrecordMapper;

    /**
     * Values under the wx configuration prefix, read only by getPayAccount, which returns all
     * seven unchanged.
     */
    @Value("${wx.app-id}")
    private String appId;
    @Value("${wx.app-appid}")
    private String appAppId;
    @Value("${wx.mch-id}")
    private String mchId;
    @Value("${wx.api-key}")
    private String apiKey;
    @Value("${wx.apiv3-key}")
    private String apiv3Key;
    @Value("${wx.api-serial-no}")
    private String apiSerialNo;
    @Value("${wx.public-serial-no}")
    private String publicSerialNo;

    /**
     * 用户登录
     */
    @RequestMapping(value = "/Login", method = {RequestMethod.POST, RequestMethod.GET})
    public R login(@RequestBody LoginDto loginDto) {
        log.info("登录用户信息=={}", loginDto.getUsername());
        Map<String, Object> result = new HashMap<>();
        // StringUtils.isEmpty treats null and "" alike, so a missing field is rejected before any
        // database lookup.
        if (StringUtils.isEmpty(loginDto.getUsername()) || StringUtils.isEmpty(loginDto.getPassword())) {
            return R.error("用户名或密码不能为空");
        }
        AskaAccounts askaAccounts = userService.queryAccountByUsername(loginDto.getUsername());
        if (askaAccounts == null) {
            return R.error("用户不存在");
        }
        // BCrypt.checkpw hashes the plaintext with the salt held in the stored hash and compares
        // the two; an unknown user and a wrong password get different messages.
        if (!BCrypt.checkpw(loginDto.getPassword(), askaAccounts.getPass())) {
            return R.error("密码错误");
        }


        // Builds 25 characters from SecureRandom; start and end of 0 mean the whole character
        // range, narrowed to letters and digits only.
        String sessionId = RandomStringUtils.random(25, 0, 0, true, true, null, new SecureRandom());
        String userKey = SYS_USER + sessionId;
        redisTemplate.opsForValue().set(userKey, JSON.toJSONString(askaAccounts));
        // 12 * 60 * 60 = 43200 seconds. Each login writes a new key, so earlier tokens for the
        // same account stay valid until they expire or are logged out.
        redisTemplate.expire(userKey, 12 * 60 * 60, TimeUnit.SECONDS);

        // The client sends this token back as t on later calls; type carries the account role.
        result.put("token", sessionId);
        result.put("userid", askaAccounts.getId());
        result.put("name", askaAccounts.getName());
        result.put("type", askaAccounts.getRole());

        // Only the retail and channel roles get extra ids; any other role gets just the four base
        // fields. If no owned store or channel row is found, those keys are left out.
        if (askaAccounts.getRole().equals("retail")) {
            AskaRetailsVo askaRetailsVo = retailsMapper.selectByOwnerId(askaAccounts.getId());
            if (askaRetailsVo != null) {
                result.put("retailId", askaRetailsVo.getRetailId());
                result.put("retailName", askaRetailsVo.getRetailName());
            }
        } else if (askaAccounts.getRole().equals("channel")) {
            AskaChannelsVo askaChannelsVo = askaChannelsMapper.selectByOwnerId(askaAccounts.getId());
            if (askaChannelsVo != null) {
                result.put("channelId", askaChannelsVo.getChannelId());
                result.put("channelName", askaChannelsVo.getChannelName());
            }
        }

        return R.ok(result);
    }


    @RequestMapping("/ListMenu")
    public Map<String, Object> ListMenu(String t) {
        // A null account means the token is unknown or its Redis key has expired.
        AskaAccounts askaAccounts = getSysUser(t);
        if (askaAccounts == null) {
            return R.error("用户未登录或没有权限");
        }

        log.info("accounts = {}", JSONObject.toJSONString(askaAccounts.getId()));
        List<SysMenuEntity> menuList = userService.listUserMenu(askaAccounts);
        // On success the body is a bare map keyed SystemMenu, not wrapped in R, so callers see a
        // different shape than the R.error failure.
        Map<String, Object> result = new HashMap<>();
        result.put("SystemMenu", menuList);
        return result;
    }

    /**
     * 查询支付账号
     */
    @PostMapping("/getPayAccount")
    public R getPayAccount(@RequestBody LoginDto loginDto) {
        // Here the token arrives as field t of the JSON body, whereas ListMenu reads it from a
        // request parameter.
        AskaAccounts askaAccounts = getSysUser(loginDto.getT());
        if (askaAccounts == null) {
            return R.error("用户未登录或没有权限");
        }

        Map<String,Object> result = new HashMap<>();
        result.put("appId", appId);
        result.put("appAppid", appAppId);
        result.put("mchId", mchId);
        result.put("apiKey", apiKey);
        result.put("apiv3Key", apiv3Key);
        result.put("apiSerialNo", apiSerialNo);
        result.put("publicSerialNo", publicSerialNo);
        return R.ok(result);
    }

    /**
     * 分账后由支付服务调用: 实时分账计入门店与渠道的 splitIncome, 记账分账计入 accountingIncome 与余额
     */
    @RequestMapping("/updateAccounts")
    public R updateAccounts(Integer payId) {
        // The split record is looked up by payment id; if none exists, no balance is touched.
        AskaSplitrecord askaSplitrecord = askaSplitrecordMapper.selectAllByPayId(payId);
        if (askaSplitrecord == null) {
            return R.error("分账记录不存在");
        }
        // The retail and channel updates run independently, and each is skipped when its id is
        // null. Each call passes the realtime amount first and the accounting amount second.
        if (askaSplitrecord.getRetailId() != null) {
            retailsMapper.updateAccounts(askaSplitrecord.getRetailId(),
                    askaSplitrecord.getRetailRealtimeAmount(), askaSplitrecord.getRetailAccountAmount());
        }
        if (askaSplitrecord.getChannelId() != null) {
            askaChannelsMapper.updateAccounts(askaSplitrecord.getChannelId(),
                    askaSplitrecord.getChannelRealtimeAmount(), askaSplitrecord.getChannelAccountAmount());
        }
        return R.ok();
    }

    /**
     * 用户退出
     */
    @RequestMapping("/Logout")
    public R logout(String t) {
        // Deletes the key whether or not it exists, and always reports success.
        redisTemplate.delete(SYS_USER + t);
        return R.ok();
    }
}
