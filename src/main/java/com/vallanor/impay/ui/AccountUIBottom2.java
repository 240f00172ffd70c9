/*
 * Drives the account screen's bottom action items. It builds label/icon entries, maps each label
 * to a click handler, and gates payout, drawing-account and shop actions on the "authFlag"
 * preference, offering a real-name prompt otherwise. Card queries and balance queries go out
 * through JFRequest, and their callbacks hand results to mHandlerUI one second later. The handler
 * dismisses the loading dialog and opens the next screen, or forwards balance data to
 * AccountManageActivity. All state is static, so init must run before any listener, query or
 * dialog method.
 */
package com.vallanor.impay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vallanor.impay.activity.AccountManageActivity;
import com.vallanor.impay.activity.BankDetailActivity;
import com.vallanor.impay.activity.BusinessToCashActivity2;
import com.vallanor.impay.activity.FillUserInfoActivity;
import com.vallanor.impay.activity.RealNameAuthStatusActivity;
import com.vallanor.impay.activity.RecvBankListActivity;
import com.vallanor.impay.activity.TransactionRecordActivity;
import com.vallanor.impay.customdialog.Custom9LoadDialogBuilder;
import com.vallanor.impay.customdialog.Effectstype;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.tinyshop.MyTinyShopActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.ResListener;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.parser.ParseException;

public class AccountUIBottom2
{
	/**
	 * Shared by every static method below, so it must be set by init before any of them runs.
	 */
	private static Context context;
	private String actionName;

	// 交易记录
	private static final String PAYHISTORY = "交易记录";
	// 普提货款
	private static final String PUBLICPAY = "普提货款";
	// 提款账户
	private static final String PAYUSER = "提款账户";
	// 我的福店
	private static final String MYFUDIAN = "我的福店";

	private static boolean hasHorizontalLine = true;
	private static boolean hasVerticalLine = true;
	private static boolean hasLastHorizontal = false;
	private static boolean hasStartHorizontal = true;


	private static int horizontalCount = 2;
	private static int horizontalSize = 3;

	/**
	 * Carried in msg.arg1 through the card query. Only a match with oncePayType gives drawMoney
	 * "oncePay"; every other value gives "publicPay".
	 */
	private static int oncePayType = 0x3212;// 一次性提款
	private static int publicPayType = 0x3213;// 普提货款
	private static int withdrawAccountType = 0x3213;// 提款账户

	// 获取绑定的银行卡列表
	private static final int GETBANKCARDLIST2_1 = 0x25311;
	// 获取绑定的银行卡列表
	private static final int GETBANKCARDLIST2_2 = 0x25312;
	// 钱包账户余额查询
	private static final int JFPALACCTENQUIRY = 0x25313;
	/**
	 * Filled only by the balance case of mHandlerUI. The drawing screens get whatever was stored
	 * last, which is null until getJFPalAcctEnquiry has succeeded once.
	 */
	private static String cashAmt;
	private static String cashAvailableAmt;
	private static IpayXMLData mEXMLData = null;
	/**
	 * Source of authFlag, realName and BINDPHONENUM for every check and request here.
	 */
	private static SharedPreferences mSettings;
	/**
	 * Single shared loading dialog: showLoadDialog replaces it, and cancelLoadDialog dismisses it
	 * without clearing the field.
	 */
	private static Custom9LoadDialogBuilder loadDialog;
	/**
	 * Views it is attached to must carry a tag. Only the tag "oncePay" acts, starting a payout
	 * with oncePayType when authFlag is "B" or "3".
	 */
	public static View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			Object tag = v.getTag();
			if (tag.equals("oncePay"))
			{
				final String authFlag = mSettings.getString("authFlag", "0");
				if ("B".equals(authFlag) || "3".equals(authFlag)) {
					doDrawingAccount(PUBLICPAY, oncePayType);
				} else {
					showRealNameAuthDialog(context.getString(R.string.text_fill_user_info_first));
				}
			}
		}

	};
	/**
	 * Receives the delayed results posted by sendHandlerMessage. It is bound to the looper of the
	 * thread that loads this class.
	 */
	static Handler mHandlerUI = new Handler(Looper.myLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{

			// Every result first closes the loading dialog, including results whose parsing fails
			// below.
			cancelLoadDialog();
			switch (msg.what)
			{
				// UI线程 绑定银行卡列表
				case GETBANKCARDLIST2_1:
					mEXMLData = (IpayXMLData) msg.obj;
					// 跳转到银行卡列表界面
					Intent it = new Intent(context, RecvBankListActivity.class);
					it.putExtra("realName", mSettings.getString("realName", ""));
					it.putExtra("cashAmt", cashAmt);
					it.putExtra("bankInfo", mEXMLData.getJSONData());
					it.putExtra("bindType", "01");
					it.putExtra("itemFailure", true);
					context.startActivity(it);
					break;

				// 绑定的银行卡列表
				case GETBANKCARDLIST2_2:
					mEXMLData = (IpayXMLData) msg.obj;
					// arg1 carries the pay type that was given to doDrawingAccount.
					int type = msg.arg1;

					BankQueryResponseMessage response = new BankQueryResponseMessage();
					try {
						response.parseResponse(mEXMLData.getJSONData());
					} catch (ParseException e) {
						e.printStackTrace();
						// On a parse failure nothing is opened, and the dialog is already
						// dismissed.
						break;
					}
					int bankCount = response.getBankCount();
					// With no bound card the user goes to the binding screen, carrying the same
					// amounts and drawMoney flag as the withdrawal path.
					if (bankCount == 0)
					{
						Intent itBank = new Intent(context, BankDetailActivity.class);
						itBank.putExtra("bindType", "01");
						itBank.putExtra("realName", mSettings.getString("realName", ""));
						itBank.putExtra("cashAmt", cashAmt);
						itBank.putExtra("cashAvailableAmt", cashAvailableAmt);
						itBank.putExtra("drawMoney", type == oncePayType ? "oncePay" : "publicPay");
						context.startActivity(itBank);
						return;
					}
					else
					{

						// 跳转到提款界面
						Intent itBusiness = new Intent(context, BusinessToCashActivity2.class);
						itBusiness.putExtra("realName", mSettings.getString("realName", ""));
						itBusiness.putExtra("cashAmt", cashAmt);
						itBusiness.putExtra("cashAvailableAmt", cashAvailableAmt);
						itBusiness.putExtra("bankInfo", mEXMLData.getJSONData());
						itBusiness.putExtra("bindType", "01");
						itBusiness.putExtra("drawMoney", type == oncePayType ? "oncePay" : "publicPay");
						context.startActivity(itBusiness);
					}

					break;

				// 钱包余额查询
				case JFPALACCTENQUIRY:
					mEXMLData = (IpayXMLData) msg.obj;
					Log.e("rbh", "rbh................mEXMLData:" + mEXMLData);
					cashAmt = mEXMLData.getBalanceValue();

					cashAvailableAmt = mEXMLData.getBalanceB();
					// A zero available balance also sets "0.00" on the top panel through
					// AccountUITop.AMOUNT. The full result is forwarded with ENQUIRY in every
					// case. Messages are obtained from mHandlerUI, but sendMessage retargets them
					// to AccountManageActivity.mHandler.
					if (cashAvailableAmt.equals("0"))
					{

						Message msgUITop1 = mHandlerUI.obtainMessage();
						msgUITop1.what = AccountUITop.AMOUNT;
						msgUITop1.obj = "0.00";
						AccountManageActivity.mHandler.sendMessage(msgUITop1);

					}
					Message message = mHandlerUI.obtainMessage();
					message.what = AccountManageActivity.ENQUIRY;
					message.obj = mEXMLData;
					AccountManageActivity.mHandler.sendMessage(message);
					break;
			}
		}

	};

	public AccountUIBottom2(Context mContext)
	{
	}

	/**
	 * actionName must be one of the label constants for getViewOnClickListener to return a
	 * listener for this entry.
	 */
	public AccountUIBottom2(String actionName, int imgIcon)
	{
		this.actionName = actionName;
		this.imgIcon = imgIcon;
	}

	/**
	 * Mode 0 is private mode. Call this before any other static member is used.
	 */
	public static void init(Context mContext)
	{
		context = mContext;
		mSettings = mContext.getSharedPreferences("SETTINGINFOS", 0);
	}

	/**
	 * Returns a separator 1 pixel wide and full height (-1 is MATCH_PARENT) in the line color.
	 * mContext must be an Activity because of the cast.
	 */
	public static LinearLayout getVerLineLayout(Context mContext)
	{
		LinearLayout.LayoutParams lineParams;
		LinearLayout layoutVerLine = new LinearLayout(mContext);
		layoutVerLine.setBackgroundColor(((Activity) mContext).getResources()
				.getColor(R.color.line));
		lineParams = new LinearLayout.LayoutParams(1, -1);
		layoutVerLine.setLayoutParams(lineParams);
		return layoutVerLine;
	}

	/*
	 * 获取水平分隔线
	 */
	public static LinearLayout getHorLineLayout(Context mContext, int wh)
	{
		// wh is the width in pixels, and the height is fixed at 1.
		LinearLayout.LayoutParams lineParams;

		LinearLayout layoutHorLine = new LinearLayout(mContext);
		layoutHorLine.setBackgroundColor(((Activity) mContext).getResources()
				.getColor(R.color.line));
		lineParams = new LinearLayout.LayoutParams(wh, 1);
		layoutHorLine.setLayoutParams(lineParams);

		return layoutHorLine;
	}

	/**
	 * The labels are distinct, so at most one branch matches, and an unknown label returns null.
	 * Payout needs authFlag "B" or "3", while the shop and drawing account also accept "2". A
	 * missing flag defaults to "0" and fails every check.
	 */
	public static View.OnClickListener getViewOnClickListener(String actionName, final Context context)
	{
		View.OnClickListener listener = null;
		if (PAYHISTORY.equals(actionName))
		{ // 交易记录
			listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 跳转到交易记录主界面
					Intent it = new Intent(context, TransactionRecordActivity.class);
					context.startActivity(it);
				}
			};
		}
		if (PUBLICPAY.equals(actionName))
		{  // 普提货款
			listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 跳转到普提货款界面
					String flag = mSettings.getString("authFlag", "0");
					if ("B".equals(flag) || "3".equals(flag))
					{
						doDrawingAccount(PUBLICPAY, publicPayType);
					}
					else
					{
						showRealNameAuthDialog(context.getString(R.string.text_fill_user_info_first));
					}
				}
			};
		}
		if (MYFUDIAN.equals(actionName))
		{// 我的福店
			listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String authFlag = mSettings.getString("authFlag", "0");
					if ("2".equals(authFlag) || "3".equals(authFlag) || "B".equals(authFlag)) {
						// 跳转到我的福店界面
						Intent it = new Intent(context, MyTinyShopActivity.class);
						context.startActivity(it);
					} else {
						showRealNameAuthDialog("需先完成实名认证后方可建立福店");
					}
				}
			};
		}
		if (PAYUSER.equals(actionName))
		{// 提款账户
			listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String authFlag = mSettings.getString("authFlag", "0");
					if ("2".equals(authFlag) || "3".equals(authFlag) || "B".equals(authFlag)) {

						// 跳转到提款账户界面
						doDrawingAccount(PAYUSER, withdrawAccountType);
					} else {
						showRealNameAuthDialog("需先完成实名认证后方可查看结算银行账户");
					}
				}
			};
		}
		return listener;
	}

	/**
	 * Asks for the bound cards of the bound phone number, with paging values cardIdx "00" and
	 * cardNum "20" as sent. The type label picks the handler case: PAYUSER opens the card list,
	 * and PUBLICPAY chooses between binding and withdrawal. Any other label posts nothing, so the
	 * loading dialog stays open until the user cancels it.
	 */
	private static void doDrawingAccount(final String type, final int payType)
	{
		// 获取绑定的银行卡列表
		JMap j = new JMap();
		j.putValues("application", "GetBankCardList2");
		j.putValues("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		j.putValues("bindType", "01");
		j.putValues("cardIdx", "00");
		j.putValues("cardNum", "20");

		showLoadDialog(R.string.msg_wait_to_query, true);

		JFRequest.post(context, j.list, new ResListener()
		{

			@Override
			public void onSucceed(IpayXMLData xmlData)
			{

				if ("提款账户".equals(type)) {
					// 提款账户：跳转到银行卡列表界面
					sendHandlerMessage(GETBANKCARDLIST2_1, payType, xmlData);
				}else if ("普提货款".equals(type)) {
					// 普提货款：按绑卡数量跳转到绑卡或提款界面
					sendHandlerMessage(GETBANKCARDLIST2_2, payType, xmlData);
				}
			}

			// No handler message is sent on failure, so the dialog is closed here after the server
			// message is toasted.
			@Override
			public void onError(String code, String message) {
				toast(message);
				cancelLoadDialog();
			}
		});
	}

	/**
	 * Queries the wallet balance with acctType "00". The JFPALACCTENQUIRY case then stores cashAmt
	 * and cashAvailableAmt for the drawing screens.
	 */
	public static void getJFPalAcctEnquiry()
	{
		JMap j = new JMap();
		j.putValues("application", "JFPalAcctEnquiry");
		j.putValues("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		j.putValues("acctType", "00");

		showLoadDialog(R.string.msg_wait_to_query_balance, true);

		JFRequest.post(context, j.list, new ResListener()
		{

			@Override
			public void onSucceed(IpayXMLData xmlData)
			{
				sendHandlerMessage(JFPALACCTENQUIRY, 0, xmlData);
			}

			@Override
			public void onError(String code, String message) {
				toast(message);
				cancelLoadDialog();
			}
		});
	}
	/**
	 * The 1000 ms delay keeps the loading dialog visible for at least one second after the
	 * response. The parameter shadows the static mEXMLData, which the handler assigns itself.
	 */
	private static void sendHandlerMessage(int what, int type, IpayXMLData mEXMLData)
	{
		Message msg = mHandlerUI.obtainMessage();
		msg.arg1 = type;
		msg.obj = mEXMLData;
		msg.what = what;
		mHandlerUI.sendMessageDelayed(msg, 1000L);
	}

	/**
	 * Four entries in display order: history, payout, shop, drawing account. Each label matches
	 * one branch of getViewOnClickListener.
	 */
	public static List<AccountUIBottom2> getMainActionList()
	{
		List<AccountUIBottom2> actionList = new ArrayList<AccountUIBottom2>();
		actionList.add(new AccountUIBottom2(PAYHISTORY, R.drawable.account_pay_history));//交易记录
		actionList.add(new AccountUIBottom2(PUBLICPAY, R.drawable.account_public_balance));//普提货款
		actionList.add(new AccountUIBottom2(MYFUDIAN, R.drawable.account_fudian));// 我的福店
		actionList.add(new AccountUIBottom2(PAYUSER, R.drawable.account_balance_user));//提款账户
		return actionList;
	}

	public String getActionName()
	{
		return actionName;
	}

	public void setActionName(String actionName)
	{
		this.actionName = actionName;
	}

	public int getImgIcon()
	{
		return imgIcon;
	}

	public void setImgIcon(int imgIcon)
	{
		this.imgIcon = imgIcon;
	}

	/**
	 * Drawable resource id shown with the entry.
	 */
	private int imgIcon;

	/**
	 * 显示实名认证提示Dialog
	 */
	public static void showRealNameAuthDialog(String message) {
		// The confirm button routes by authFlag. "0" opens an editable info form, "1" or "4" opens
		// the same form read-only, and any other value opens the auth status screen. Cancel only
		// closes the dialog.
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(R.string.button_lijirenzheng, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent();
						String authFlag = mSettings.getString("authFlag", "0");

						it.setClass(context, FillUserInfoActivity.class);
						if ("0".equals(authFlag)) {
							it.putExtra("readOnlyFlag", false);
						} else if ("1".equals(authFlag) || "4".equals(authFlag)) {
							it.putExtra("readOnlyFlag", true);
						} else {
							it.setClass(context, RealNameAuthStatusActivity.class);
						}
						context.startActivity(it);
					}
				})
				.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
		alertDialog.show();
	}
	protected static void toast(String strMsg)
	{
		// Empty messages produce no toast.
		if (!strMsg.equals("") && strMsg.length() > 0)
		{
			Toast.makeText(context, "" + strMsg, Toast.LENGTH_SHORT).show();
		}
	}
	public static void showLoadDialog(int hintString, boolean cancelable)
	{
		// Any earlier dialog is dismissed first, so this class shows at most one loading dialog at
		// a time.
		if (loadDialog != null)
		{
			loadDialog.dismiss();
			loadDialog = null;
		}
		loadDialog = Custom9LoadDialogBuilder.getInstance(context);
		loadDialog.setAnimWithDuration(700);
		loadDialog.setStartAnim(Effectstype.Slidetop);
		loadDialog.setEndAnim(Effectstype.Slidetop1);
		// An empty hint resource falls back to a default loading text.
		loadDialog.setLoadMessage(context.getResources().getString(hintString).equals("") ? " 加载中..." : context.getResources().getString(hintString));
		loadDialog.isCancelable(true);
		// cancelable is applied by overriding the default of true; every caller here passes true.
		if (!cancelable)
			loadDialog.isCancelable(false);
		loadDialog.show();
	}
	protected static void cancelLoadDialog()
	{
		if (loadDialog != null)
			loadDialog.dismiss();
	}

	/**
	 * Same rule as the drawing-account listener: authFlag "2", "3" or "B" starts the card-list
	 * flow.
	 */
	public static void extractAccount()
	{
		String authFlag = mSettings.getString("authFlag", "0");
		if ("2".equals(authFlag) || "3".equals(authFlag) || "B".equals(authFlag))
		{

			// 跳转到提款账户界面
			doDrawingAccount(PAYUSER, withdrawAccountType);
		} else
		{
			showRealNameAuthDialog("需先完成实名认证后方可查看结算银行账户");
		}
	}
	/**
	 * Same rule as the shop listener: authFlag "2", "3" or "B" opens the shop screen.
	 */
	public static void  storeManage()
	{
		String authFlag = mSettings.getString("authFlag", "0");
		if ("2".equals(authFlag) || "3".equals(authFlag) || "B".equals(authFlag))
		{
			// 跳转到我的福店界面
			Intent it = new Intent(context, MyTinyShopActivity.class);
			context.startActivity(it);
		} else
		{
			showRealNameAuthDialog("需先完成实名认证后方可建立福店");
		}
	}

	/**
	 * Same as the payout listener, using publicPayType, so the later screens get drawMoney
	 * "publicPay".
	 */
	public static void accountLoan()
	{
		String flag = mSettings.getString("authFlag", "0");
		if ("B".equals(flag) || "3".equals(flag))
		{
			doDrawingAccount(PUBLICPAY, publicPayType);
		} else
		{
			showRealNameAuthDialog(context.getString(R.string.text_fill_user_info_first));
		}
	}

	/**
	 * Opens the history screen with no auth check.
	 */
	public static void accountPayRecord()
	{
		Intent it = new Intent(context, TransactionRecordActivity.class);
		context.startActivity(it);
	}

	/**
	 * Same path as the "oncePay" tag in clickListener: oncePayType makes drawMoney "oncePay".
	 */
	public static void accountOutBalance()
	{
		String flag = mSettings.getString("authFlag", "0");
		if ("B".equals(flag) || "3".equals(flag))
		{
			doDrawingAccount(PUBLICPAY, oncePayType);
		} else
		{
			showRealNameAuthDialog(context.getString(R.string.text_fill_user_info_first));
		}

	}
}
