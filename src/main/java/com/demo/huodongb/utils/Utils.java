/*
 * Hashes a string's UTF-8 bytes with MD5 into lowercase hex, two digits per byte (32 in all). If
 * the digest fails, it returns the decimal hashCode instead.
 */
package com.demo.huodongb.utils;

import java.security.MessageDigest;

public class Utils {
	/** 字符串的 md5（十六进制），作图片缓存的文件名 */
	public static String md5(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(str.hashCode());
		}
	}
}
