/*
 * Converts amounts between yuan text and integer cents with BigDecimal, so no floating-point
 * rounding enters. encodeForSwiper and encodeToIcc accept either form and left-pad the cents to
 * the width each reader expects.
 */
package com.vallanor.impay.encoder;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额转换。"元" 如 "￥12.34"，"分" 如 "1234"。
 */
public class MoneyEncoder {

	/** 元转分："12.34" -> "1234"，"12" -> "1200"，"0.5" -> "50"；空返回 "" */
	public static String encodeToPost(String yuan) {
		String s = clean(yuan);
		if (s.length() == 0) {
			return "";
		}
		// Moving the point two places and then rounding HALF_UP to zero scale turns "12.345" into
		// "1235". Text BigDecimal cannot parse throws NumberFormatException.
		return new BigDecimal(s).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
	}

	/** 分转显示金额："1234" -> "￥12.34"；空返回 "" */
	public static String decodeFormat(String cents) {
		String s = clean(cents);
		if (s.length() == 0) {
			return "";
		}
		// setScale(2) keeps two decimals even for small values, so "5" becomes "￥0.05".
		return "\uffe5" + new BigDecimal(s).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** 刷卡器金额：分，至少 3 位（"5" -> "005"，"1234" -> "1234"）；空返回 "" */
	public static String encodeForSwiper(String amount) {
		String cents = toCents(amount);
		return cents.length() == 0 ? "" : pad(cents, 3);
	}

	/** IC 卡金额：12 位补零的分（"1234" -> "000000001234"）；空返回 "" */
	public static String encodeToIcc(String amount) {
		String cents = toCents(amount);
		return cents.length() == 0 ? "" : pad(cents, 12);
	}

	/**
	 * realAmt 和第三方的 transactAmount 是分（只有数字）；本应用的 transactAmount 是元
	 * （带 "￥" 或小数点），先转成分。
	 */
	private static String toCents(String amount) {
		if (amount == null) {
			return "";
		}
		// A dot or either yen sign marks yuan, and plain digits are taken as cents already. So
		// "12" stays 12 cents, while "12.00" becomes 1200.
		if (amount.indexOf('.') >= 0 || amount.indexOf('\uffe5') >= 0 || amount.indexOf('\u00a5') >= 0) {
			return encodeToPost(amount);
		}
		String s = clean(amount);
		return s.length() == 0 ? "" : new BigDecimal(s).toPlainString();
	}

	/** 去掉货币符号、千分位逗号和空白 */
	private static String clean(String amount) {
		if (amount == null) {
			return "";
		}
		return amount.replace("\uffe5", "").replace("\u00a5", "").replace(",", "").trim();
	}

	private static String pad(String digits, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = digits.length(); i < len; i++) {
			sb.append('0');
		}
		return sb.append(digits).toString();
	}
}
