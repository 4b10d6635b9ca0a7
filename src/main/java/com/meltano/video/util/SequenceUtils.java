package com.meltano.video.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 4位循环序号
 */
public class SequenceUtils {

	private static final AtomicInteger SEQ = new AtomicInteger();

	public static String getSequence() {
		return String.format("%04d", (SEQ.incrementAndGet() & Integer.MAX_VALUE) % 10000);
	}
}
