/*
 * Boots the Spring Boot application and registers the MyBatis mapper interfaces in the dao package
 * as beans.
 */
package com.privanix.aska;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@MapperScan(basePackages = {"com.privanix.aska.dao"})
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
