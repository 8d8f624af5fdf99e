/*
 * Boots the admin Spring Boot service: it scans components under com.privanix.aska, registers
 * MyBatis mappers from com.privanix.aska.dao and turns on scheduled task processing.
 */
package com.privanix.aska.admin;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication(scanBasePackages = {"com.privanix.aska"})
@MapperScan(basePackages = {"com.privanix.aska.dao"})
@EnableScheduling
public class AdminApplication {
    public static void main(String[] args) {
        SpringApplication.run(AdminApplication.class, args);
    }
}
