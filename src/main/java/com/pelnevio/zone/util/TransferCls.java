/*
 * Static helpers that check user input with regular expressions and turn dates and distances into
 * display text.
 */
package com.pelnevio.zone.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 输入校验与格式转换
 */
public class TransferCls {

	/** 短信、评论的时间格式 */
	public static final SimpleDateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private static final Pattern NAME = Pattern.compile("^[A-Za-z0-9_]+$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * An optional plus, then one digit and 2 to 19 digits or hyphens.
	 */
	private static final Pattern TELEPHONE = Pattern.compile("^\\+?[0-9][0-9-]{2,19}$");
	private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

	/** 用户名只含字母、数字与下划线 */
	public static boolean isValidName(String name) {
		return name != null && NAME.matcher(name).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isTelephone(String phone) {
		return phone != null && TELEPHONE.matcher(phone).matches();
	}

	/** 是否含有中文字符 */
	public static boolean isContainChr(String str) {
		// find, not matches, so one such character anywhere is enough.
		return str != null && CHINESE.matcher(str).find();
	}

	/** 解析生日，格式 yyyy-M-d，不能解析时返回null */
	public static Date parseToDate(String str) {
		try {
			// A new formatter per call, so no lock is needed here.
			return new SimpleDateFormat("yyyy-M-d").parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 当前时间 */
	public static String formatDate() {
		// SimpleDateFormat is not thread-safe, so the shared instance is locked while it formats.
		synchronized (dateFormate) {
			return dateFormate.format(new Date());
		}
	}

	/** 距离（米）转为显示文字 */
	public static String distanceTransfer(String meters) {
		try {
			double mm = Double.parseDouble(meters);
			if (mm < 1000) {
				return Math.round(mm) + "m";
			}
			// Rounds to tenths of a kilometre: 1234 gives round(12.34) = 12, then 1.2km.
			return Math.round(mm / 100) / 10.0 + "km";
		} catch (Exception e) {
			// Null or non-numeric input lands here.
			return "";
		}
	}
}
