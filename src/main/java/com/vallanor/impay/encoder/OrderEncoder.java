/*
 * Shuffles 0-9 with a Fisher–Yates pass driven by SecureRandom, so every ordering is equally
 * likely, and each call returns a new array.
 */
package com.vallanor.impay.encoder;

import java.security.SecureRandom;

/**
 * 密码键盘的数字乱序。
 */
public class OrderEncoder {
	private final SecureRandom random = new SecureRandom();

	/** 返回 0-9 十个数字的随机排列 */
	public int[] reOrder() {
		int[] digits = new int[10];
		for (int i = 0; i < digits.length; i++) {
			digits[i] = i;
		}
		for (int i = digits.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int t = digits[i];
			digits[i] = digits[j];
			digits[j] = t;
		}
		return digits;
	}
}
