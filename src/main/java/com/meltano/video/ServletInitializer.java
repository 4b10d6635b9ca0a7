/*
 * Starts the Spring application either through main or, when deployed to a servlet container,
 * through configure, which the container calls. Both paths use this class as the configuration
 * source, so its annotations turn on component scanning, caching and MyBatis mapper registration
 * from the mapper package.
 */
package com.meltano.video;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.support.SpringBootServletInitializer;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.ComponentScan;

@SpringBootApplication
@MapperScan(value="com.meltano.video.mapper")
@EnableCaching
@ComponentScan
public class ServletInitializer extends SpringBootServletInitializer {
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        return application.sources(ServletInitializer.class);
    }
    public static void main(String[] args) {
        SpringApplication.run(ServletInitializer.class, args);
    }
}
