package com.meltano.video.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
public class TimeUtil {

	public static String dateFormat(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	public static String getDateFromFormat(String format, Calendar calendar) {
		return dateFormat(calendar.getTime(), format);
	}

	/** 当前unix时间戳（秒） */
	public static String timeStamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** 当前时间戳（毫秒） */
	public static String timeStampMill() {
		return String.valueOf(System.currentTimeMillis());
	}
}
