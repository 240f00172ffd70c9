/*
 * Static lookup tables for scheme handling: action names to the paths they match, five-digit page
 * codes to activity class names, OAuth screen names to class names, and OAuth scope codes to
 * display labels, plus three OAuth server endpoints. The constructor fills the tables, getInstance
 * creates it once, and each table is read through a paired contains/get method.
 */
package com.vallanor.impay.scheme.controller;

import java.util.HashMap;

public class SchemeConfig {
	/**
	 * Keys are short action names; values are the host/path or token that containsSchemeAction
	 * tests against.
	 */
	private static final HashMap<String, String> SCHEME_ACTIONS = new HashMap<String, String>();
	/**
	 * Five-digit page codes mapped to fully qualified activity class names.
	 */
	private static final HashMap<String, String> SCHEME_PAGES = new HashMap<String, String>();
	private static final HashMap<String, String> OAUTH_ACTIVITY = new HashMap<String, String>();
	/**
	 * Public and static, so it can be read directly, but it stays empty until the constructor
	 * first runs.
	 */
	public static final HashMap<String, String> OAUTH_SCOPE = new HashMap<String, String>();
	private static SchemeConfig instance = null;
	 public static final String OAUTH_URL =
	 "http://203.0.113.74:28088/oauth-server/oauth/authorize";
	 public static final String OAUTH_PARENTER_INFO_URL =
	 "http://203.0.113.74:28088/oauth-server/clientDetails/getClientInfo";
	 /**
	  * Endpoints for the OAuth authorize request, the client info lookup, and user login.
	  */
	 public static final String OAUTH_LOGIN_URL =
	 "http://203.0.113.74:28088/oauth-server/restful/user/login";


	/**
	 * Each construction fills the shared static maps again; put replaces the value for an existing
	 * key, so repeated construction leaves the same contents.
	 */
	public SchemeConfig() {
		SCHEME_ACTIONS.put("pay", "open.jfpal.com/pay");
		SCHEME_ACTIONS.put("withdeaw", "withdeaw");
		SCHEME_ACTIONS.put("page", "page");
		SCHEME_ACTIONS.put("web", "web");
		SCHEME_ACTIONS.put("tel", "tel");
		SCHEME_ACTIONS.put("oauth", "app.jfpal.com/oauth2_request");

		SCHEME_PAGES.put("00001",
				"com.vallanor.impay." + "activity.RecvBankListActivity");
		SCHEME_PAGES.put("00002",
				"com.vallanor.impay." + "activity.TransferAmountActivity");
		SCHEME_PAGES.put("00003",
				"com.vallanor.impay." + "activity.MobileRechargeActivity");
		SCHEME_PAGES.put("00004",
				"com.vallanor.impay." + "activity.CommonPayConfirmActivity");
		SCHEME_PAGES.put("00005",
				"com.vallanor.impay." + "activity.AlipayQueryOrderActivity");
		SCHEME_PAGES.put("00006",
				"com.vallanor.impay." + "activity.AlipayRechargeActivity");
		SCHEME_PAGES.put("00007",
				"com.vallanor.impay." + "activity.RedEnvelopActivity");
		SCHEME_PAGES.put("00008",
				"com.vallanor.impay." + "activity.PublicUtilityPayActivity");
		SCHEME_PAGES.put("00009",
				"com.vallanor.impay." + "activity.FacePayActivity");

		SCHEME_PAGES.put("10001",
				"com.vallanor.impay." + "tinyshop.VisitTinyShopActivity");
		SCHEME_PAGES.put("10002",
				"com.vallanor.impay." + "train.TrainQueryActivity");
		SCHEME_PAGES.put("10003",
				"com.vallanor.impay." + "activity.LocalDealsActivity");
        //吃货玩乐
		SCHEME_PAGES.put("10004",
				"com.vallanor.impay." + "web.ChihewanleActivity");
        
		// Codes 10005 through 10009 all resolve to the same class name.
		SCHEME_PAGES.put("10005",
				"com.vallanor.impay." + "activity.CordovaViewActivity");
		SCHEME_PAGES.put("10006",
				"com.vallanor.impay." + "activity.CordovaViewActivity");
		SCHEME_PAGES.put("10007",
				"com.vallanor.impay." + "activity.CordovaViewActivity");
		SCHEME_PAGES.put("10008",
				"com.vallanor.impay." + "activity.CordovaViewActivity");
		SCHEME_PAGES.put("10009",
				"com.vallanor.impay." + "activity.CordovaViewActivity");

		OAUTH_ACTIVITY.put("login",
				"com.vallanor.impay." + "scheme.activity.OauthLoginActivity");
		OAUTH_ACTIVITY.put("oauth",
				"com.vallanor.impay." + "scheme.activity.OauthActivity");

		OAUTH_SCOPE.put("1001", "账号信息");
		OAUTH_SCOPE.put("1002", "银行账户信息");
		OAUTH_SCOPE.put("1003", "身份信息");

	}

	/**
	 * Builds an instance on the first call and returns the stored one afterwards, so the tables
	 * are first filled at that call.
	 */
	public static SchemeConfig getInstance() {
		SchemeConfig schemeConfig = (instance == null ? new SchemeConfig() : instance);
		instance = schemeConfig;
		return instance;
	}

	public String getOauthScope(String name) {
		return OAUTH_SCOPE.get(name);
	}

	public boolean containsOauthScope(String name) {
		return OAUTH_SCOPE.containsKey(name);
	}

	public String getSchemeOauthActivity(String name) {
		return OAUTH_ACTIVITY.get(name);
	}

	public boolean containsSchemeOauthActivity(String name) {
		return OAUTH_ACTIVITY.containsKey(name);
	}

	public String getSchemeAction(String name) {
		return SCHEME_ACTIONS.get(name);
	}

	/**
	 * Unlike the other checks this one tests mapped values, not keys: "open.jfpal.com/pay" matches
	 * but "pay" does not, while "tel", "web", "page" and "withdeaw" match either way because key
	 * and value are equal.
	 */
	public boolean containsSchemeAction(String name) {
		return SCHEME_ACTIONS.containsValue(name);
	}

	public boolean containsSchemePage(String name) {
		return SCHEME_PAGES.containsKey(name);
	}

	/**
	 * Returns null for an unknown code, so callers check containsSchemePage first.
	 */
	public String getSchemePage(String name) {
		return SCHEME_PAGES.get(name);
	}

}
