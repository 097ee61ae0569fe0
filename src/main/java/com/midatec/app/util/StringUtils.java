/*
 * Text helpers for display: emptiness checks that ignore whitespace, truncation, whitespace
 * removal, relative-time and byte-size labels, date labels with a Chinese weekday, ordering of
 * dotted versions, URL encoding, and reading a stream into a string. The date and number
 * formatters are static and shared by every call.
 */
package com.midatec.app.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static DecimalFormat df = new DecimalFormat("0.0");
	static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
	static SimpleDateFormat sdf3 = new SimpleDateFormat("MM-dd");

	public static boolean isEmpty(String string) {
		return string == null || "".equals(string.trim());
	}

	public static boolean isNotEmpty(String string) {
		return string != null && !"".equals(string.trim());
	}

	/**
	 * Appends "..." whenever the text is at least length characters long, so "abc" with length 3
	 * becomes "abc...". desc must not be null.
	 */
	public static String getSubString(String desc, int length) {
		return desc.length() >= length ? desc.substring(0, length) + "..."
				: desc;
	}

	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// \s* also matches the empty string. replaceAll removes those empty matches along with
			// every run of whitespace, so "a b\tc" becomes "abc".
			Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
			Matcher matcher = pattern.matcher(str);
			dest = matcher.replaceAll("");
		}
		return dest;
	}

	public static String dateDiff(String time) {
		try {
			Date date = sdf.parse(time);
			// Elapsed seconds are stepped through fixed units: 5000 becomes 83 minutes, then 1
			// hour, giving "1小时前". Months count as 30 days and years as 12 such months. A future
			// time (negative diff), or text that does not fit the sdf pattern, returns the input
			// unchanged.
			long diff = (System.currentTimeMillis() - date.getTime()) / 1000;
			if (diff >= 0) {
				if (diff < 60) {
					time = diff + "秒前";
				} else {
					diff = diff / 60;
					if (diff < 60) {
						time = diff + "分钟前";
					} else {
						diff = diff / 60;
						if (diff < 24) {
							time = diff + "小时前";
						} else {
							diff = diff / 24;
							if (diff < 30) {
								time = diff + "天前";
							} else {
								diff = diff / 30;
								if (diff < 12) {
									time = diff + "月前";
								} else {
									diff = diff / 12;
									time = diff + "年前";
								}
							}
						}
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	public static String capacity(double size) {
		String text;
		// Uses steps of 1000, not 1024, and one decimal place: 1536000 becomes 1536, then 1.536,
		// printed as "1.5M". Anything of 1000 G or more stays in G.
		if (size < 1000) {
			text = df.format(size) + "B";
		} else {
			size = size / 1000;
			if (size < 1000) {
				text = df.format(size) + "K";
			} else {
				size = size / 1000;
				if (size < 1000) {
					text = df.format(size) + "M";
				} else {
					size = size / 1000;
					text = df.format(size) + "G";
				}
			}
		}

		return text;
	}

	public static String dateinfo(Date date) {
		return sdf2.format(date);
	}

	public static String titleList(Calendar time) {
		int week = time.get(Calendar.DAY_OF_WEEK);
		String tmp = sdf3.format(time.getTime()) + " (";
		switch (week) {
		case Calendar.MONDAY:
			tmp += "一";
			break;
		case Calendar.TUESDAY:
			tmp += "二";
			break;
		case Calendar.WEDNESDAY:
			tmp += "三";
			break;
		case Calendar.THURSDAY:
			tmp += "四";
			break;
		case Calendar.FRIDAY:
			tmp += "五";
			break;
		case Calendar.SATURDAY:
			tmp += "六";
			break;
		case Calendar.SUNDAY:
			tmp += "日";
			break;
		}
		tmp += ")";
		return tmp;
	}
	/**
	 * Compares dotted versions part by part, numerically where both parts are numbers, so "1.9"
	 * sorts before "1.10"; a missing part counts as 0, so "1.2" equals "1.2.0". An empty or null
	 * version is treated as the lowest.
	 */
	public static int compareVersion(String v1, String v2){
		if (isEmpty(v1)) return isEmpty(v2) ? 0 : -1;
		if (isEmpty(v2)) return 1;
		String[] p1 = v1.split("\\."), p2 = v2.split("\\.");
		for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
			String a = i < p1.length ? p1[i] : "0", b = i < p2.length ? p2[i] : "0";
			// BigInteger keeps numeric parts of any length from overflowing. If either part has a
			// non-digit, plain string order applies, so "1a" sorts after "1".
			int c = a.matches("\\d+") && b.matches("\\d+")
					? new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b)) : a.compareTo(b);
			if (c != 0) return c;
		}
		return 0;
	}
	
	public static String encode(String gameTag){
		String gameTag2 = "";
		try {
			// Uses form encoding, so spaces become +. The name "utf-8" is always supported; on the
			// exception path the result stays "".
			gameTag2 = URLEncoder.encode(gameTag, "utf-8");
		} catch (UnsupportedEncodingException e) {
			CLog.e(e.getMessage()+" "+gameTag);
		}
		return gameTag2;
	}
	public static String getStrFromInputSteam(InputStream in){
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			CLog.e("input error");
			e.printStackTrace();
		}
     
        StringBuffer buffer = new StringBuffer();
        
        try {
        	// readLine strips line endings and append adds none back, so "a\nb" comes out as "ab".
        	while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				buffer.append(line);
			}
		} catch (IOException e) {
			CLog.e("input error");
			e.printStackTrace();
		}
        return buffer.toString();
	}
}
