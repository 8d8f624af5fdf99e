/*
 * Provides the session lookup that every admin controller shares: a token maps to the Redis key
 * SYS_USER_ plus the token, and that key holds the logged-in account as JSON.
 */
package com.privanix.aska.admin.controller;

import com.alibaba.fastjson.JSON;
import com.privanix.aska.dao.domain.AskaAccounts;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.stereotype.Component;

@Component
public class AdminBaseController {

    protected static final String SYS_USER = "SYS_USER_";

    @Resource
    private RedisTemplate redisTemplate;

    /**
     * Returns null when the key is absent or the JSON parses to null; any other result renews the
     * session before returning.
     */
    protected AskaAccounts getSysUser(String token) {


        ValueOperations<String, String> valueOps = this.redisTemplate.opsForValue();

        String jsonStr = valueOps.get(SYS_USER + token);
        if (jsonStr == null) {
            return null;
        }

        AskaAccounts sysUser = JSON.parseObject(jsonStr, AskaAccounts.class);

        if (sysUser == null) {
            return null;
        }

        // 此处为更新缓存的过期时间
        String userKey = SYS_USER + token;
        // In Redis, a plain SET clears any existing TTL, so the expire call that follows is
        // needed. It resets the lifetime to 3600 * 12 = 43200 seconds, which means each
        // authenticated request extends the session to 12 hours.
        this.redisTemplate.opsForValue().set(userKey, JSON.toJSONString(sysUser));
        this.redisTemplate.expire(userKey, 3600 * 12, TimeUnit.SECONDS);

        return sysUser;
    }
}
