/*
 * Starts the activity application as a standalone Spring Boot process with MyBatis mappers,
 * caching and annotation-driven transactions enabled, and provides a shared thread pool as a bean.
 * Once the context is up, Spring calls run, which prints the class and value of the injected data
 * source to standard output, so the pool in use shows at startup.
 */
package com.meltano.video;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sql.DataSource;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * 视频宽带随E行活动
 */
@SpringBootApplication
@MapperScan(value="com.meltano.video.mapper")
@ComponentScan
@EnableCaching
@EnableTransactionManagement
public class VideoActivityApplication implements  CommandLineRunner{
	
	@Autowired
	DataSource dataSource;
	
	public static void main(String[] args) {
		SpringApplication.run(VideoActivityApplication.class, args);
	}
	@Bean
    public ExecutorService getExecutorTools() {
		// A fixed pool of 60 threads: tasks submitted while all 60 are busy wait in the pool's
		// unbounded queue instead of being rejected.
		return Executors.newFixedThreadPool(60);
    }
	@Override
	public void run(String... args) throws Exception {
		System.out.println(dataSource.getClass() + " = " + dataSource);	
	}
}
