/*
 * Runs a delay queue in Redis through Redisson for two kinds of jobs keyed by order number:
 * retrying a downstream payment notification and starting a profit split. delay() puts a wrapper
 * on a delayed queue, which moves it to the blocking queue named by NOTIFY_QUEUE once its wait
 * ends, and the thread from startDaemon takes each wrapper and dispatches on its type. Retry state
 * lives in NotifyRecord rows: saveDelayRecord creates one, and handlePayNotify posts through
 * notifyDown, then either marks the row done or bumps its count and queues the order again. In
 * this class, queued jobs are handled only by the startDaemon thread.
 */
package com.privanix.aska.service.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privanix.aska.dao.domain.NotifyRecord;
import com.privanix.aska.dao.domain.PayRequest;
import com.privanix.aska.dao.mapper.NotifyRecordMapper;
import com.privanix.aska.dao.mapper.PayRequestMapper;
import com.privanix.aska.domain.BizException;
import com.privanix.aska.domain.DelayObjectWrapper;
import com.privanix.aska.domain.enums.DelayTypeEnum;
import com.privanix.aska.domain.enums.PayStatusEnum;
import com.privanix.aska.service.ProfitSharingService;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.redisson.RedissonShutdownException;
import org.redisson.api.RBlockingQueue;
import org.redisson.api.RDelayedQueue;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class DelayNotifyComponent {

    private static final Logger log = LoggerFactory.getLogger(DelayNotifyComponent.class);

    @Resource
    private RedissonClient redissonClient;
    @Resource
    private NotifyRecordMapper notifyRecordMapper;
    @Resource
    private RestTemplate restTemplate;
    @Resource
    private PayRequestMapper payRequestMapper;
    @Resource
    private ProfitSharingService profitSharingService;
    
    /**
     * Retry waits, in seconds as handlePayNotify uses them, indexed by a record's current notify
     * count.
     */
    public final static List<Integer> DELAY_TIME_ARRAY = Arrays.asList(5, 10, 15, 30, 60, 300, 600, 1200, 1800);
    
    /**
     * Redis key shared by delay() as producer and the startDaemon loop as consumer; both must name
     * the same queue for queued jobs to reach the loop.
     */
    private final static String NOTIFY_QUEUE ="DelayQueue:notify";
    
    /**
     * 加入延时队列
     * @param unionKey
     * @param type
     * @param delay
     * @param timeUnit
     */
    public void delay(String unionKey, DelayTypeEnum type, Integer delay, TimeUnit timeUnit) {
        log.info("Redisson begin offer delay. unionKey:{} delay:{} {}", unionKey, delay, timeUnit);
        RBlockingQueue<DelayObjectWrapper> blockingFairQueue = redissonClient.getBlockingQueue(NOTIFY_QUEUE);
        // The delayed view over the blocking queue moves the wrapper into the blocking queue only
        // after the delay has passed, which is when take() in startDaemon can see it.
        RDelayedQueue<DelayObjectWrapper> delayedQueue = redissonClient.getDelayedQueue(blockingFairQueue);
        DelayObjectWrapper wrapper = new DelayObjectWrapper();
        wrapper.setTimestamp(System.currentTimeMillis());
        wrapper.setUnionKey(unionKey);
        wrapper.setType(type);
        delayedQueue.offer(wrapper, delay, timeUnit);
    }

    /**
     * 启动监听Redisson延时任务线程
     */
    public void startDaemon() {
        // Each call starts a new consumer thread, which blocks on take() until some job's delay
        // expires.
        Thread daemonThread = new Thread(()->{
            log.info("daemonThread starting...");
            RBlockingQueue<DelayObjectWrapper> blockingFairQueue = redissonClient.getBlockingQueue(NOTIFY_QUEUE);
            while (true) {
                try {
                    DelayObjectWrapper notifyWrapper = null;
                    try {
                        // take() blocks; interruption or Redisson shutdown raises the exceptions
                        // caught below, which break the loop and end the thread.
                        notifyWrapper = blockingFairQueue.take();
                        log.info("delay task time is up, unionKey:{}, data:{}", notifyWrapper.getUnionKey(),JSON.toJSONString(notifyWrapper.getData()));
                        String orderSn = notifyWrapper.getUnionKey();
                        DelayTypeEnum type = notifyWrapper.getType();
                        // The union key is an order number for both job types; types without a
                        // case are taken off the queue and dropped.
                        switch (type) {
                            case TYPE_NOTIFY:
                                handlePayNotify(orderSn);
                                break;
                            case TYPE_SPLIT:
                                handleSplit(orderSn);
                                break;
							default:
								break;
                        }
                    } catch (InterruptedException | RedissonShutdownException e) {
                        log.info("\u76d1\u542c\u4e2d\u65ad,\u7a0b\u5e8f\u8981\u5173\u95ed\u4e86?", e);
                        break;
                    }
                } catch (Exception ex) {
                    // Any other failure, such as a BizException from handleSplit, is only logged
                    // and the loop moves on to the next job, so one bad job does not stop the
                    // consumer.
                    log.error("", ex);
                }
            }
        });
        daemonThread.setName("NotifyDelayDaemon");
        // A daemon thread, so this thread blocked in take() does not keep the JVM running at
        // shutdown.
        daemonThread.setDaemon(true);
        daemonThread.start();
    }
    /**
     * 延时队列中处理通知重试
     * @param orderSn
     */
    private void handlePayNotify(String orderSn) {
        NotifyRecord notifyRecord = notifyRecordMapper.selectByOrderSn(orderSn);
        // Nothing is done when the row is missing, already marked done (status other than 0), or
        // has reached 10 tries; the status of 1 written below makes later jobs for the same order
        // stop here.
        if(notifyRecord == null || notifyRecord.getStatus()!=0 || notifyRecord.getNotifyTimes()>=10) {
            return;
        }
        boolean result = notifyDown(orderSn,notifyRecord.getNotifyUrl());
        if(result) {
            // The update object holds only the id and status, so the selective update writes just
            // the status and leaves the count as it was.
            NotifyRecord updateRecord = new NotifyRecord();
            updateRecord.setId(notifyRecord.getId());
            updateRecord.setStatus(1);
            notifyRecordMapper.updateByPrimaryKeySelective(updateRecord);
        }else {
        	//按照延时队列重试策略,重新加入延时队列
        	int times = notifyRecord.getNotifyTimes();
            // The delay is chosen by the count before it is bumped. A count of 4 gives 60 seconds;
            // a count past the list's end takes its last delay.
            int delayTime = DELAY_TIME_ARRAY.get(Math.min(times, DELAY_TIME_ARRAY.size() - 1));
            // Starting from the count of 1 that saveDelayRecord writes, a notification that keeps
            // failing is queued again after 10, 15, 30, 60, 300, 600, 1200, 1800 and 1800 seconds;
            // the count then reaches 10 and the check above ends the retries.
            delay(orderSn, DelayTypeEnum.TYPE_NOTIFY, delayTime, TimeUnit.SECONDS);
        	// 通知次数+1
        	NotifyRecord updateRecord = new NotifyRecord();
        	updateRecord.setId(notifyRecord.getId());
        	// The count is written after the job is queued, and the next run reads times + 1 from
        	// the row.
        	updateRecord.setNotifyTimes(times + 1);
        	notifyRecordMapper.updateByPrimaryKeySelective(updateRecord);
        }
    }
    /**
     * 处理延时队列中分账
     * @param orderId
     */
    public void handleSplit(String orderId) {
    	// Each failed check below throws BizException; when called from the daemon loop, that is
    	// logged and the split for this job is dropped.
    	PayRequest payRequest = payRequestMapper.selectByOrderSn(orderId);
    	if(payRequest == null) {
    		log.error("handleSplit payRequest \u4e0d\u5b58\u5728? orderSn = {}",orderId);
			throw new BizException("\u8ba2\u5355\u4e0d\u5b58\u5728");
		}
    	// An order whose cansplit flag is 0 is rejected.
    	if(payRequest.getCansplit()==0) {
    		log.error("payRequest \u4e0d\u9700\u8981\u5206\u8d26 orderSn = {}",orderId);
			throw new BizException("\u8ba2\u5355\u4e0d\u9700\u8981\u5206\u8d26");
    	}
    	// Only an order in the pay_success state is split; the intValue calls compare the numbers
    	// rather than Integer objects.
    	if(payRequest.getPayStatus().intValue()!=PayStatusEnum.pay_success.getCode().intValue()) {
    		log.error("payRequest \u72b6\u6001\u4e0d\u662f\u5df2\u652f\u4ed8\u5f85\u5206\u8d26 orderSn = {}",orderId);
			throw new BizException("\u8ba2\u5355\u4e0d\u662f\u5f85\u5206\u8d26\u72b6\u6001");
    	}
    	// retailId is stored as a string and parsed here, so a non-numeric value throws
    	// NumberFormatException, which the daemon loop logs like any other failure.
    	profitSharingService.profitSharing(payRequest.getClientType(), payRequest.getOrderSn(), payRequest.getTransactionId(), payRequest.getPayAmount(), Long.parseLong(payRequest.getRetailId()), payRequest.getUseCouponId());
    }
    
    /**
     * Posts {"orderId": orderId} as JSON to url and returns true only when the reply's code field
     * is 200; a null body, a reply without code (unboxing null) or any request error throws inside
     * the try and yields false.
     */
    public boolean notifyDown(String orderId,String url) {
    	JSONObject requestParams = new JSONObject();
		requestParams.put("orderId", orderId);
		// 封装请求头，发送请求
		HttpHeaders headers = new HttpHeaders();
		headers.set("Content-Type", "application/json");
		
		// fastjson's JSONObject implements Map<String, Object>, so it serves directly as the
		// request body.
		HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<Map<String, Object>>(requestParams, headers);
		try {
			JSONObject resObj = restTemplate.postForObject(url, requestEntity, JSONObject.class);
			
			if (resObj.getInteger("code") != 200) {
				log.info("jsonObject = {}", resObj.toJSONString());
				return false;
			} else {
				
				return true;
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
    }
    
	/**
	 * 是否延时通知
	 * @param orderId
	 * @return
	 */
	public boolean isDelay(String orderId) {
		// 根据orderId查询
		NotifyRecord notifyRecord = notifyRecordMapper.selectByOrderSn(orderId);
		// Any row counts, whatever its status or count, so an order already notified successfully
		// still returns true.
		if(notifyRecord == null) {
			return false;
		}
		return true;
	}

	/**
	 * 延时通知记录
	 * @param mchId
	 * @param openId
	 * @param orderId
	 * @param totalFee
	 * @param notifyUrl
	 */
	public void saveDelayRecord(String mchId, String openId, String orderId, String totalFee, String notifyUrl) {
		NotifyRecord notifyRecord = new NotifyRecord();
        notifyRecord.setMchId(mchId);
        notifyRecord.setOpenId(openId);
        notifyRecord.setOrderSn(orderId);
        notifyRecord.setTotalFee(totalFee);
        notifyRecord.setNotifyUrl(notifyUrl);
        // Starting at 1 means the first retry from handlePayNotify waits DELAY_TIME_ARRAY index 1,
        // which is 10 seconds, and at most 9 retries follow before the count reaches 10.
        notifyRecord.setNotifyTimes(1);
        // Status 0 is the pending state that handlePayNotify requires before it will try again.
        notifyRecord.setStatus(0);
        notifyRecord.setCreateTime(new Date());
        notifyRecordMapper.insertSelective(notifyRecord);
	}
}
