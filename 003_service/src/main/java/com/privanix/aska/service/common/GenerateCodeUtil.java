/*
 * Builds numeric order numbers from the clock, a per-process rolling counter, this host's last
 * IPv4 octet and the last digit of a user id. It also gives five-digit random strings and
 * timestamps in seconds. The host part is looked up once, on the first getOrderNo call, and cached
 * in ipLast, and all threads share the counter under a class lock. main is a manual check that
 * runs 20 threads at once against getOrderNo.
 */
package com.privanix.aska.service.common;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * 订单号生成
 */
public class GenerateCodeUtil {
    /**
     * Number of threads that main starts; only main reads it.
     */
    private static Integer threadCount = 20;
    /**
     * Rolling sequence shared by every getOrderNo call in this JVM.
     */
    private static final AtomicInteger count = new AtomicInteger(0);
    /**
     * Last IPv4 octet as text, or 999 when the lookup fails; volatile so other threads see the
     * double-checked assignment in getOrderNo without taking the lock.
     */
    private static volatile String ipLast;
    private static final Logger logger = LoggerFactory.getLogger(GenerateCodeUtil.class);

    /**
     * Interface names accepted by getLocalIP; getIp does not use them.
     */
    private static final String NETWORK_CARD = "eth0";//网卡

    private static final String NETWORK_CARD_BOND = "bond0";//绑定网卡

    // 获取当前时间戳
    public static Integer getTimeStamp() {
        // Seconds since the epoch, cast to int.
        return (int) (System.currentTimeMillis() / 1000);
    }


    /**
     * Result is the millisecond clock mod 10^11, then the sequence as three digits, the octet as
     * three digits and userId % 10. For clock 1712345678901, sequence 7, octet 42 and user 15, the
     * parts 12345678901, 007, 042 and 5 give 123456789010070425. The clock part is not padded, so
     * the result is shorter when the remainder has fewer digits, and a negative id such as -15
     * ends in -5.
     */
    public static String getOrderNo(Long userId) {
        Assert.notNull(userId, "\u7528\u6237id\u4e3a\u7a7a");
        // Double-checked lazy setup: callers take the lock only while ipLast is unset, and the
        // inner check stops a second lookup.
        if (ipLast == null) {
            synchronized (GenerateCodeUtil.class) {
                if (ipLast == null) {
                    try {
                        String ip = getIp();
                        // An empty address, or one with fewer than four dot-separated parts, has
                        // no index 3, so this throws and the catch sets 999.
                        ipLast = ip.split("\\.")[3];
                        if (ipLast.equals("")) {
                            ipLast = "999";
                            logger.error("\u83b7\u53d6\u672c\u673aip\u5931\u8d25\uff0c\u9ed8\u8ba4ip 999 ");
                        }
                        logger.info("\u83b7\u53d6\u5230\u672c\u673aip\uff1a{},", ip);
                    } catch (Exception e) {
                        logger.error("\u83b7\u53d6\u672c\u673aip\u5931\u8d25\uff0c\u9ed8\u8ba4ip 999 ", e);
                        ipLast = "999";
                    }
                }
            }
        }
        long start = System.currentTimeMillis() % 100000000000L;
        int sequence;
        // Increment, check and reset run as one step, which keeps values in 000–998 on every thread.
        synchronized (GenerateCodeUtil.class) {
            sequence = count.getAndIncrement(); //不重复递增
            if (count.get() >= 999) {
                count.set(0);
            }
        }
        // 999 and any octet from 0 to 255 fit in three digits, and %03d pads shorter ones, so 7
        // becomes 007.
        int ipLastInt = Integer.valueOf(ipLast);
        String orderNo = start + String.format("%03d", sequence) + String.format("%03d", ipLastInt);
        // Only the last digit of the user id is kept.
        Long lastUserId = userId % 10;
        orderNo = orderNo + lastUserId.toString();
        return orderNo;
    }

    public static String getFiveNumber() {
        // 生成5位随机数，不足5位前面补0
        Random random = new Random();
        // A value from 0 to 99999, padded so that 42 becomes 00042; a new Random is made on each
        // call.
        int end = random.nextInt(100000);
        return String.format("%05d", end);
    }

    public static void main(String[] args) throws InterruptedException {
        long start = System.currentTimeMillis();
        // The barrier holds every thread until the twentieth arrives, so the getOrderNo calls
        // overlap; the latch lets main wait until all of them have printed.
        CyclicBarrier cyclicBarrier = new CyclicBarrier(threadCount);
        CountDownLatch countDownLatch =  new CountDownLatch(threadCount);
        for (int i=0;i<threadCount;i++){
            Mythread mythread = new Mythread(cyclicBarrier,countDownLatch);
            mythread.start();
        }
        countDownLatch.await();
        long end = System.currentTimeMillis();
        System.out.println("\u603b\u8017\u65f6\uff1a"+(end-start));

        // Prints false, since a String never equals an Integer.
        System.out.println("999".equals(999));
        System.out.println(getIp());
    }

    static class Mythread extends Thread{
        private CyclicBarrier cyclicBarrier;
        private CountDownLatch countDownLatch;
        public Mythread(CyclicBarrier cyclicBarrier, CountDownLatch countDownLatch){
            this.cyclicBarrier = cyclicBarrier;
            this.countDownLatch = countDownLatch;
        }
        @Override
        public void run() {
            try {
                cyclicBarrier.await();
                System.out.println(System.currentTimeMillis()+" : "+Thread.currentThread().getName()+" "+getOrderNo(1L));
                countDownLatch.countDown();
            } catch (InterruptedException e) {
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            }
        }
    }
    public static String getIp() {
        String ip;
        try {
            List<String> ipList = getHostAddress(null);
            // Takes the first non-loopback IPv4 address in interface enumeration order, or an
            // empty string when none is found or the lookup throws.
            ip = !ipList.isEmpty() ? ipList.get(0) : "";
        } catch (Exception ex) {
            ip = "";
            logger.warn("Utils get IP warn", ex);
        }
        return ip;
    }
    /**
     * 读取本机的IP列表
     */
    private static List<String> getHostAddress(String interfaceName) throws SocketException {
        // A null interfaceName collects addresses from every interface; otherwise only the
        // interface whose display name matches is read.
        List<String> ipList = new ArrayList<>(5);
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface ni = interfaces.nextElement();
            Enumeration<InetAddress> allAddress = ni.getInetAddresses();
            while (allAddress.hasMoreElements()) {
                InetAddress address = allAddress.nextElement();
                if (address.isLoopbackAddress()) {
                    continue;
                }
                if (address instanceof Inet6Address) {
                    continue;
                }
                String hostAddress = address.getHostAddress();
                if (null == interfaceName) {
                    ipList.add(hostAddress);
                } else if (interfaceName.equals(ni.getDisplayName())) {
                    ipList.add(hostAddress);
                }
            }
        }
        return ipList;
    }


    public static String getLocalIP() throws SocketException {
        String ip = "";
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while(interfaces.hasMoreElements()) {
            NetworkInterface ni = interfaces.nextElement();
            // Only interfaces named eth0 or bond0 are read, and loopback addresses are not
            // filtered here.
            if (!NETWORK_CARD.equals(ni.getName()) && !NETWORK_CARD_BOND.equals(ni.getName())){
                continue;
            }else{
                Enumeration<InetAddress> addresses = ni.getInetAddresses();
                while (addresses.hasMoreElements()){
                    InetAddress ia = addresses.nextElement();
                    if (ia instanceof Inet6Address) {
                        continue;
                    }
                    // Each IPv4 address overwrites the last one, so the last IPv4 address on the
                    // interface wins.
                    ip = ia.getHostAddress();
                }
                // Stops at the first matching interface even when it had no IPv4 address, which
                // leaves the empty string.
                break;
            }
        }
        return ip;
    }
}
