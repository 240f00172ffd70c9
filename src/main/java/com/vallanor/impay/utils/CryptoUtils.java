/*
 * Keeps a process-wide singleton that issues six-digit transaction serials stored in the
 * SETTINGINFOS preferences. It also offers static SHA-1, MD5 and RSA helpers that return hex
 * through ByteUtils. Serial calls are synchronized on the singleton, so two threads never read the
 * same stored value before it is saved. setTransLogUpdate decides whether the next getTransLogNo
 * advances the serial or repeats it.
 */
package com.vallanor.impay.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallanor.impay.activity.JfpalApplication;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Locale;

import javax.crypto.Cipher;

/**
 * 流水号、摘要和密码加密。
 */
public class CryptoUtils {
	private static final String SETTINGS = "SETTINGINFOS";
	private static final String KEY_TRANS_LOG_NO = "transLogNo";
	private static final int MAX_TRANS_LOG_NO = 999999;

	private static CryptoUtils instance;

	/** 为 true 时每次 getTransLogNo 先把流水号加一 */
	private boolean transLogUpdate = true;

	private CryptoUtils() {
	}

	public static synchronized CryptoUtils getInstance() {
		if (instance == null) {
			instance = new CryptoUtils();
		}
		return instance;
	}

	public synchronized void setTransLogUpdate(boolean update) {
		transLogUpdate = update;
	}

	/**
	 * 返回 6 位流水号（000001 - 999999，循环）。更新打开时先加一并保存。
	 */
	public synchronized String getTransLogNo() {
		SharedPreferences sp = JfpalApplication.getInstance().getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		// A stored serial that does not parse as an int throws NumberFormatException. A missing
		// one reads as zero.
		int no = Integer.parseInt(sp.getString(KEY_TRANS_LOG_NO, "000000"));
		if (transLogUpdate || no == 0) {
			// The modulo wraps the range: 5 becomes 6 and 999999 becomes 1. A zero serial is
			// advanced even when updating is off, so 000000 is never returned.
			no = no % MAX_TRANS_LOG_NO + 1;
			// commit writes synchronously, so the new serial is saved before it is handed out.
			sp.edit().putString(KEY_TRANS_LOG_NO, String.format(Locale.US, "%06d", no)).commit();
		}
		return String.format(Locale.US, "%06d", no);
	}

	/** 十六进制文本（如 "1A2B".getBytes()）转成字节 {0x1A, 0x2B} */
	public byte[] bytesToHex(byte[] hexText) {
		// Two text characters make one byte, and an odd trailing character is ignored. A non-hex
		// character throws IllegalArgumentException.
		byte[] out = new byte[hexText.length / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hexText[2 * i], 16);
			int lo = Character.digit(hexText[2 * i + 1], 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex: " + new String(hexText));
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	/** SHA-1 摘要，大写十六进制 */
	public String EncodeDigest(byte[] data) {
		return ByteUtils.byteArray2HexString(digest("SHA-1", data));
	}

	/** MD5 摘要（UTF-8），小写十六进制 */
	public static String MD5(String str) {
		try {
			return ByteUtils.byteArray2HexString(digest("MD5", str.getBytes("UTF-8")))
					.toLowerCase(Locale.US);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * RSA 加密 account + data（UTF-8），公钥模数为十六进制，指数 65537，结果为大写十六进制。
	 */
	public static String pwdRSA(String data, String account, String modulusHex) {
		try {
			RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulusHex, 16),
					BigInteger.valueOf(65537));
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// The account is prefixed to the password before encryption. PKCS#1 padding makes the
			// output differ between calls for the same input.
			return ByteUtils.byteArray2HexString(cipher.doFinal((account + data).getBytes("UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException("RSA encrypt failed", e);
		}
	}

	private static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
