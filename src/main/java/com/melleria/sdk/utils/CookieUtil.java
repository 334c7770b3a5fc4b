/*
 * Builds MD5 digests used as pay, login and message tokens from a user id, a token and, depending
 * on the method, an order id, a channel or a date string. Each method joins its inputs into one
 * string and hashes it. The mobile and message variants stamp the current date through
 * DateUtil.getDateStrCompact, so their output for the same ids changes whenever that date string
 * changes. An exception inside a try block leaves the result as an empty string.
 */
package com.melleria.sdk.utils;

import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.DateUtil;
import com.melleria.base.utils.MD5Util;

import java.util.Date;

public class CookieUtil {

	/**
	 * 生成支付cookie
	 * md5( uid + orderId + ds + payTag )
	 */
	public static String createPayCookie(String uid, String orderId, String ds) {
		// The pay tag from AesUtil is appended last, so the same uid, orderId and ds give a
		// different digest whenever that tag differs.
		return MD5Util.getMD5(uid + orderId + ds + AesUtil.getPayTag());
	}

	/**
	 * Cookie (userid, token, datetime)
	 */
	public static String encryptMobileCookie(String userId, String token) {
		String cookie = "";

		try {

			// The source has the form (userId%token%date), and StringBuffer appends a null
			// argument as the text "null".
			StringBuffer sourceNet = new StringBuffer();
			sourceNet.append("(");
			sourceNet.append(userId);
			sourceNet.append("%");
			sourceNet.append(token);
			sourceNet.append("%");
			sourceNet.append(DateUtil.getDateStrCompact(new Date()));
			sourceNet.append(")");

			cookie = MD5Util.getMD5(sourceNet.toString());
		} catch (Exception e) {
		}

		return cookie;

	}

	public static String encryptMobileCookie(String userId, String token,
			String pkgChannel) {
		String cookie = "";

		try {

			StringBuffer sourceNet = new StringBuffer();
			sourceNet.append("(");
			sourceNet.append(userId);
			sourceNet.append("%");
			sourceNet.append(token);
			sourceNet.append("%");
			sourceNet.append(pkgChannel);
			sourceNet.append("%");
			sourceNet.append(DateUtil.getDateStrCompact(new Date()));
			sourceNet.append(")");

			cookie = MD5Util.getMD5(sourceNet.toString());
		} catch (Exception e) {
		}

		return cookie;

	}
	
	public static String encryptMsg(String userId, String token) {
		String cookie = "";

		try {

			StringBuffer sourceNet = new StringBuffer();
			sourceNet.append("(");
			sourceNet.append(userId);
			sourceNet.append("%");
			sourceNet.append(token);
			sourceNet.append("%");
			sourceNet.append(DateUtil.getDateStrCompact(new Date()));
			sourceNet.append(")");

			cookie = MD5Util.getMD5(sourceNet.toString());
		} catch (Exception e) {
		}

		return cookie;

	}
	
	public static String encryptMsgMd5(String userId, String token) {
		String cookie = "";

		try {

			StringBuffer sourceNet = new StringBuffer();
			sourceNet.append("(");
			sourceNet.append(userId);
			sourceNet.append("%");
			sourceNet.append(token);
			sourceNet.append("%");
			sourceNet.append(DateUtil.getDateStrCompact(new Date()));
			sourceNet.append(")");

			// Same source string as encryptMsg, but hashed through MD5Util.getMd5 instead of
			// getMD5.
			cookie = MD5Util.getMd5(sourceNet.toString());
		} catch (Exception e) {
		}

		return cookie;

	}


	public static String encryptLoginCookie(String userId, String token,
			String datetime) {
		String cookie = "";

		try {

			StringBuffer sourceNet = new StringBuffer();
			sourceNet.append("(");
			sourceNet.append(userId);
			sourceNet.append("%");
			sourceNet.append(token);
			sourceNet.append("%");
			// The caller supplies datetime, so repeating the same three values reproduces the same
			// digest, unlike the variants that stamp the current date.
			sourceNet.append(datetime);
			sourceNet.append(")");

			cookie = MD5Util.getMD5(sourceNet.toString());

		} catch (Exception e) {
		}

		return cookie;

	}
}
