package com.meltano.video;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;

import partner.PartnerStandIn;

/**
 * Base of the job tests: the whole application on H2 and Redis, with the partner stand-in started in-process
 * on the port application.properties names.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = VideoActivityApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
public abstract class JobTest {

	@Autowired
	protected MockMvc mvc;

	@Autowired
	protected StringRedisTemplate redis;

	@Autowired
	protected JdbcTemplate jdbc;

	@BeforeClass
	public static void startStandIn() {
		PartnerStandIn.start(18090);
	}
}
