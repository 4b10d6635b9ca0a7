package com.meltano.video;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class VideoActivityApplicationTests extends JobTest {

	@Autowired
	private ApplicationContext context;

	@Test
	public void contextStarts() {
		assertNotNull(context.getBean(VideoActivityApplication.class));
	}
}
