/*
 * Shared constants plus one helper that points OAuth addresses at a server named in the settings.
 */
package com.vallanor.impay.base;

import android.content.Context;

/**
 * Fixed values shared by the screens.
 */
public class Constants {
	/** 客服电话 */
	public static final String SERVICE_TEL = "400-000-0000";
	/**
	 * The service number in tel: URI form.
	 */
	public static final String CONTACT_TEL = "tel:" + SERVICE_TEL;

	/** 用户须知类型（UserInstructionActivity 的 INTRO_CODE） */
	public static final String INTRO_CODE_BIND_CARD = "01";
	/**
	 * UserInstructionActivity turns this into the string name user_instruction_02.
	 */
	public static final String INTRO_CODE_VIP = "02";

	/** 义乌商户账号 */
	public static final String YIWU_ACCOUNT = "0009000009";

	/** 设置存储 */
	public static final String SETTINGS = "SETTINGINFOS";
	/** 支付服务器地址的设置项及其默认值（本机） */
	public static final String KEY_SERVER_URL = "server_url";
	/**
	 * Default used when the server_url setting is absent.
	 */
	public static final String SERVER_URL = "http://127.0.0.1:18080/impay/";

	/**
	 * OAuth 服务器的设置项：其值（如 "http://127.0.0.1:18080"）替换代码所写 OAuth 地址的
	 * scheme://host:port；未设置时用所写地址。
	 */
	public static final String KEY_OAUTH_SERVER = "oauth_server";

	/** 按 oauth_server 设置给出的 OAuth 地址 */
	public static String oauthUrl(Context context, String url) {
		// An empty string means the setting is absent.
		String server = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(KEY_OAUTH_SERVER, "");
		return server.length() == 0 ? url : server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}

	/** 密码加密公钥模数（指数 65537） */
	public static final String RSA_MODULUS = "EEFFA1A9F3E35BFF9BA574F11A8CD5447746BBC242877797BA78538B0DA2BC82729D138B9F6FF3C0555BDC07BF46255839F62ECDD06AC68B00F00337B8A57497177969F36D3F7F6ACE24154F62F6BD2DE43438972FD6ADF302EC8A954E16E8F78B67840D9740E831161EB7E844306ACD01507EAE6FC12895B66618AA6F6B3B47";
}
