/*
 * Starts the delayed-notification daemon once Spring Boot has refreshed the context, just before
 * startup completes.
 */
package com.privanix.aska;

import com.privanix.aska.service.common.DelayNotifyComponent;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.stereotype.Component;

@Component
public class ApplicationRunner implements org.springframework.boot.ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(ApplicationRunner.class);

    @Resource
    private DelayNotifyComponent delayNotifyComponent;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        log.info("ApplicationRunner run");
        // Runs on the startup thread, so an exception from startDaemon makes Spring Boot fail to
        // start.
        delayNotifyComponent.startDaemon();
    }
}
