/*
 * Encrypts a login password, prefixed with the account, under the server's RSA modulus through
 * CryptoUtils.pwdRSA.
 */
package com.vallanor.impay.encoder;

import com.vallanor.impay.base.Constants;
import com.vallanor.impay.utils.CryptoUtils;

public class RSAHelper {

	/** 用服务器公钥加密登录密码 */
	public String getPwdEncipher(String pwd, String account) {
		return CryptoUtils.pwdRSA(pwd, account, Constants.RSA_MODULUS);
	}
}
