/*
 * Holds the entry URLs the app loads into its Cordova web views. Most are pages in the bundled web
 * assets, built by joining a base path with a numbered folder. The rest are remote pages.
 */
package com.vallanor.impay.cordova;

import com.vallanor.impay.base.Constants;

/**
 * 管理插件URL
 */
public class CordovaUrlTool {
	/**
	 * Base path for bundled pages; for example, prefix + "40001/www/index.html" gives the traffic
	 * payment page.
	 */
	private static String prefix = "file:///android_asset/web/www/";
	
	/**
	 * Same base with the "80000" folder appended; it is used by the shop pages.
	 */
	private static String prefix_online = "file:///android_asset/web/www/80000";
	
	public static String URL_QUANZI = prefix_online + "weshop/store/index.html#/favstores/list";

	public static String URL_FUDAIN = prefix + "20003/www/index.html";

	public static String URL_MYFUDAIN = prefix + "20002/www/demo/weidian.html#!myWeidian/1";

	//微店首页
	public static String URL_WEB_SHOP = prefix_online + "weshop/store/index.html";

	public static String URL_WEB_SHOP_HOME = prefix_online + "weshop/store/index.html";
	
	public static String URL_MY_ORDER = prefix_online + "weshop/store/index.html#/order/list ";
	
	// 交通出行
	public static String URL_TRAFFIC_PAY = prefix + "40001/www/index.html";

	public static String URL_AIR_TICKET = prefix + "40002/www/index.html";
	
	public static String URL_GAME_CARD = prefix + "20014/www/demo/spa.html";
	
	public static String URL_CUSTOMER_HELP = "http://help.example/appquestion/showpage";
	
	public static String URL_P2P = prefix + "30014/www/view/index.html";
	
	public static String URL_JYM = "https://m.partner.example/activities/index.html?contractid=1010020150330100000";
	
	public static String URL_WANGXIN = prefix + "99998/www/index.html";
	
	/**
	 * Constants.YIWU_ACCOUNT is joined in once, when the class is initialized.
	 */
	public static String URL_YIWU_QUICK_PAY = prefix + "99997/weshop/store/dev.html#/mainstore/" + Constants.YIWU_ACCOUNT;
	
	public static String URL_YIWU_SHOP_MANAGER = prefix + "99997/weshop/merchant/dev.html#/";
}
