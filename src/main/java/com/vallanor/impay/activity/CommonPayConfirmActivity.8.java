package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.minterface.ISmsReceiver;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.LogUtil;
import java.text.MessageFormat;

// Payment confirmation screen: click handling for its buttons and the password keyboard.
@SuppressLint("NewApi")
public class CommonPayConfirmActivity extends BaseActivity implements ISmsReceiver{
	/**
	 * Static and shared by every instance. It must be set before any swiper action here uses it.
	 */
	public static CSwiperAdapter adapter;
	private boolean haveGetValidate = false;
	private LinearLayout ll_account_pay;
	private EditText et_acc_pay_pwd;
	private EditText et_pay_pwd;
	private EditText et_validate_code;
	private Button btn_get_validate_code;
	private Button btn_wx_get_validate_code;
	private Button btn_account_pay;
	private Button btn_repay;
	private Button btn_number;
	private Button btn_character;
	private Button btn_symbol;
	private Button btn_confirm;
	private Button btn_reswipe;
	/**
	 * 0 is the number keyboard, 1 characters, 2 symbols, as set by the keyboard buttons.
	 */
	private int keyboardIndex = 0;
	private boolean isCapital = false;
	private boolean isShowing = false;
	public Context context;
	private int deviceType = 0;// 分辨刷卡器型号
	private boolean isBlueToothSwiper = false;
	int swiperType;

	private enum POS_TYPE{
		BLUETOOTH,AUDIO,UART
	}


	/**
	 * Handles every button on this screen, and treats any view it does not recognise as a key on
	 * the password keyboard.
	 */
	class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 隐藏输入法
			View view = CommonPayConfirmActivity.this.getWindow()
					.peekDecorView();
			// peekDecorView() can return null, and the window may have no token yet. Either case
			// skips hiding the soft keyboard.
			if (view != null && view.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) CommonPayConfirmActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						0);
			}

			if (v.getId() == R.id.iv_super_pay_contacts) {
				// 弹出通讯录
				// 刷卡器设备
				if (deviceType == 8214) {
					// Only deviceType 8214 stops the swiper before the contacts lookup starts.
					adapter.stopCSwiper();
				}
				payInfo.setDoAction("SearchContactsPerson");
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				startAction(getResources().getString(R.string.msg_wait_to_load), true);
			} else if (v.getId() == R.id.et_pay_pwd) {
				showKeyboard();
			} else if (v.getId() == R.id.btn_reswipe) {
				LogUtil.printInfo("继续查询余额");
				clear();
				// new Handler() binds to the looper of the click thread, so the reconnect runs
				// after this click returns and after clear() has reset the screen.
				new Handler().post(new Runnable() {
					public void run() {
						if (isBlueToothSwiper) {
							LogUtil.printInfo("继续查询余额->isBlueToothSwiper:"
									+ isBlueToothSwiper);
							// Bluetooth readers of type 8214 or 8200 post message 404 and reset
							// the swiper. Other Bluetooth readers only post 114, and non-Bluetooth
							// readers reconnect by swiperType.
							if (deviceType == 8214
									|| deviceType == 8200) {
								updateUI.sendMessage(updateUI
										.obtainMessage(
												404,
												null));
								adapter.resetCSwiper();
							} else {
								updateUI.sendMessage(updateUI
										.obtainMessage(
												114,
												null));
							}
						} else {
							LogUtil.printInfo("继续查询余额->isBlueToothSwiper:"
									+ isBlueToothSwiper);
							connectSwiper(swiperType);
						}
					}
				});
			} else if (v.getId() == R.id.btn_repay) {
				// The headset receiver is unregistered and the swiper stopped before the screen
				// closes.
				unregisterHeadsetPlugReceiver();
				adapter.stopCSwiper();
				finish();
			} else if (v.getId() == R.id.btn_wx_get_validate_code) {
				// When wx_user_code is "0", a code request goes out with the wx app types.
				// Otherwise a dialog is shown and nothing is sent.
				if (mSettings.getString("wx_user_code", "").equals("0")) {
					// 为快捷时
					payInfo.setDoAction("GetMobileMac");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					if ("01".equals(payInfo.getPayTool())) {
						// 快捷银行卡支付
						payInfo.setSysType("JFPalCardPay");
						AddHashMap("appType", "JFPalCardPay");
					}else if ("02".equals(payInfo.getPayTool())) {
						// 借记卡余额支付
						payInfo.setSysType("wxAcctPay");
						// Here "02" and "03" map to wxAcctPay, while btn_get_validate_code maps
						// them to JFPalAcctPay.
						AddHashMap("appType", "wxAcctPay");
					}else if ("03".equals(payInfo.getPayTool())) {
						// 借记卡车位支付
						payInfo.setSysType("wxAcctPay");
						AddHashMap("appType", "wxAcctPay");
					}else if ("04".equals(payInfo.getPayTool())) {
						payInfo.setSysType("PrepaidPay");
						AddHashMap("appType", "PrepaidPay");
					}
					AddHashMap("orderId", payInfo.getOrderId());
					startAction(getResources().getString(R.string.msg_wait_to_get_code), false);
				} else {
					showMyDialog(context);
				}
			} 
			else if (v.getId() == R.id.btn_get_validate_code) 
			{
				payInfo.setDoAction("GetMobileMac");
				// The SMS receiver is registered before the request starts, so a reply to it can
				// be caught.
				registerSMSBroadcastReceiver();
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				// If the pay tool is not "01" to "04", no appType is added.
				if ("01".equals(payInfo.getPayTool())) {
					// 快捷银行卡支付
					payInfo.setSysType("JFPalCardPay");
					AddHashMap("appType", "JFPalCardPay");
				}else if ("02".equals(payInfo.getPayTool())) {
					// 借记卡余额支付
					payInfo.setSysType("JFPalAcctPay");
					AddHashMap("appType", "JFPalAcctPay");
				}else if ("03".equals(payInfo.getPayTool())) {
					// 借记卡车位支付
					payInfo.setSysType("JFPalAcctPay");
					AddHashMap("appType", "JFPalAcctPay");
				}else if ("04".equals(payInfo.getPayTool())) {
					payInfo.setSysType("PrepaidPay");
					AddHashMap("appType", "PrepaidPay");
				}
				AddHashMap("orderId", payInfo.getOrderId());
				startAction(getResources().getString(R.string.msg_wait_to_get_code), false);
			} 
			else if (v.getId() == R.id.btn_account_pay) {
				// These checks apply only while the account panel is visible, in this order:
				// password, then code, then haveGetValidate. If the panel is hidden, the request
				// is sent without them.
				if (ll_account_pay.isShown()) {
					int len = et_acc_pay_pwd.getText().toString().length();
					if (len == 0) {
						Toast.makeText(
								CommonPayConfirmActivity.this,
								getResources().getString(R.string.msg_error_password_is_null), Toast.LENGTH_SHORT).show();
						return;
					}
					if (et_validate_code.getText().toString().length() == 0) {
						Toast.makeText(
								CommonPayConfirmActivity.this,
								MessageFormat.format(
										getResources().getString(
												R.string.hint_sth_is_null),
										getResources().getString(
												R.string.hint_validate_code)),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!haveGetValidate) {
						Toast.makeText(
								CommonPayConfirmActivity.this,
								getResources().getString(
										R.string.hint_get_validate_code_first),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// Only "02", "03" and "04" add parameters here. Any other pay tool reaches
				// sentRequest() with just what was added earlier.
				if ("02".equals(payInfo.getPayTool())) {// 账户余额支付
					payInfo.setDoAction("JFPalAcctPay");
					payInfo.setCardId(payInfo.getOrderId());
					AddHashMap("mobileNo",payInfo.getPhoneNum());
					AddHashMap("mobileMac",et_validate_code.getText().toString());
					AddHashMap("acctType", "00");
					AddHashMap("merchantId", payInfo.getMerchantId());
					AddHashMap("productId", payInfo.getProductId());
					AddHashMap("orderId", payInfo.getOrderId());
					// Branch types 2 and 3 both send branchType "2" and the raw transaction
					// amount. Every other branch type sends the amount through
					// MoneyEncoder.encodeToPost.
					if (payInfo.getBranchType() == 2  ||payInfo.getBranchType() == 3) {
						LogUtil.printInfo(BaseActivity.TAG,"第三方进来的支付参数：支付分支-->2");
						AddHashMap("branchType", "2");
						LogUtil.printInfo(BaseActivity.TAG,	"第三方进来的支付参数：sdkSing-->"+ payInfo.getsParams().getSign());
						AddHashMap("sdksign", payInfo.getsParams().getSign());
						LogUtil.printInfo(BaseActivity.TAG,	"第三方进来的支付参数：returnUrl-->"+ payInfo.getsParams().getNotifyServer());
						AddHashMap("returnUrl", payInfo
									.getsParams().getNotifyServer());

						LogUtil.printInfo(BaseActivity.TAG,	"第三方进来的支付参数：partnerId-->"	+ payInfo.getsParams().getPartnerId());
						AddHashMap("partnerId", payInfo
									.getsParams().getPartnerId());
						LogUtil.printInfo(BaseActivity.TAG,	"第三方进来的支付参数：orderAmt-->"+ payInfo.getTransactAmount());
						AddHashMap("orderAmt",payInfo.getTransactAmount());
						// 原订单号
						AddHashMap("orgOrderNo", payInfo.getsParams().getOrderId());
						AddHashMap("subPartnerId", payInfo.getsParams().getSubPartnerId());
					}else {
						AddHashMap("orderAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
					}
				}else if ("03".equals(payInfo.getPayTool())) {
					// 车位费支付
					payInfo.setDoAction("JFPalCarPayment");
					AddHashMap("mobileNo",payInfo.getPhoneNum());
					AddHashMap("mobileMac",et_validate_code.getText().toString());
					AddHashMap("acctType", "00");
					AddHashMap("merchantId", payInfo.getMerchantId());
					AddHashMap("productId", payInfo.getProductId());
					AddHashMap("orderAmt",	MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
					AddHashMap("orderId", payInfo.getOrderId());
					AddHashMap("cardNo", payInfo.getCardNo());
				}
				else if ("04".equals(payInfo.getPayTool())) {
					// 电子券支付
					payInfo.setDoAction("PrepaidPay");
					AddHashMap("mobileNo",payInfo.getPhoneNum());
					AddHashMap("mobileMac",et_validate_code.getText().toString());
					AddHashMap("cardIdx",payInfo.getCardIdx());
					// cardTag is the last 4 characters of cardId, e.g. "6222001234" gives "1234".
					// cardId must have at least 4 characters, or substring throws.
					AddHashMap("cardTag", payInfo.getCardId().substring(payInfo.getCardId().length() - 4,payInfo.getCardId().length()));
					AddHashMap("merchantId",payInfo.getMerchantId());
					AddHashMap("productId", payInfo.getProductId());
					AddHashMap("orderAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
					AddHashMap("orderId", payInfo.getOrderId());
				}
				sentRequest();
			}  else if (v.getId() == R.id.btn_number) {
				btn_character.setBackgroundResource(R.drawable.key_btn_normal);
				btn_character.setTextColor(Color.BLACK);
				btn_symbol.setBackgroundResource(R.drawable.key_btn_normal);
				btn_symbol.setTextColor(Color.BLACK);
				// Selecting the current keyboard again only resets the other two buttons.
				if (keyboardIndex == 0) {

				} else {
					keyboardIndex = 0;
					switchView(keyboardIndex);
					v.setBackgroundResource(R.drawable.keyboard_number);
					((Button) v).setTextColor(Color.WHITE);
				}
			} else if (v.getId() == R.id.btn_keyboard_ok) {
				isShowing = false;
				clearViews();
				scrollTo(0);
			} else if (v.getId() == R.id.btn_character) {
				// For pay tool "01", the character and symbol keys do nothing, so the card
				// password keyboard stays numeric.
				if ("01".equals(payInfo.getPayTool())) {
				} else {
					btn_number.setBackgroundResource(R.drawable.key_btn_normal);
					btn_symbol.setBackgroundResource(R.drawable.key_btn_normal);
					btn_number.setTextColor(Color.BLACK);
					btn_symbol.setTextColor(Color.BLACK);
					if (keyboardIndex == 1) {

					} else {
						keyboardIndex = 1;
						switchView(keyboardIndex);
						v.setBackgroundResource(R.drawable.keyboard_character);
						((Button) v).setTextColor(Color.WHITE);
					}
				}
			} else if (v.getId() == R.id.btn_symbol) {
				if ("01".equals(payInfo.getPayTool())) {
				} else {
					btn_number.setBackgroundResource(R.drawable.key_btn_normal);
					btn_character.setBackgroundResource(R.drawable.key_btn_normal);
					btn_number.setTextColor(Color.BLACK);
					btn_character.setTextColor(Color.BLACK);
					if (keyboardIndex == 2) {

					} else {
						keyboardIndex = 2;
						switchView(keyboardIndex);
						v.setBackgroundResource(R.drawable.keyboard_symbol);
						((Button) v).setTextColor(Color.WHITE);
					}
				}
			} else if (v.getId() == R.id.btn_clear) {
				// Without a Bluetooth reader, only the field of the current pay tool is cleared.
				// With one, both fields are cleared.
				if (!isBlueToothSwiper) {// 不是蓝牙POS时，只清除当前支付方式的密码
					if (payInfo.getPayTool().equals("01")) {
						et_pay_pwd.setText("");
					} else {
						et_acc_pay_pwd.setText("");
					}
				} else {
					et_pay_pwd.setText("");
					et_acc_pay_pwd.setText("");
				}
			} else if (v.getId() == R.id.btn_shift) {
				if (isCapital) {
					isCapital = false;
				} else {
					isCapital = true;
				}
				switchView(1);
			}
			else if (v.getId() == R.id.btn_confirm)
			{
				 LogUtil.printInfo(	"press btn_confirm");

				// The card password and cardId are set before branching, so sentRequest() also
				// sees them.
				payInfo.setCardPwd(et_pay_pwd.getText().toString());
				payInfo.setCardId(payInfo.getOrderId());
				if (payInfo.getDoAction().equals("BankCardBalance")) {
					int len = et_pay_pwd.getText().toString().length();
					// 密码长度须为0或6
					if (len != 0 && len != 6) {
						Toast.makeText(
								CommonPayConfirmActivity.this,
								getResources().getString(
										R.string.msg_error_bank_pwd_not_match),
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						LogUtil.printInfo("BankCardBalance");
						payInfo.setDoAction("BankCardBalance");
						AddHashMap("mobileNo",payInfo.getPhoneNum());
						AddHashMap("cardInfo", payInfo.getCardNum());
						AddHashMap("cardPassword",payInfo.getCardPwd());
						AddHashMap("orderId",	payInfo.getOrderId());
						// The static adapter must already be set, since its device type names the
						// swipe parameter.
						AddHashMap("parameter",SwipeController.getSwipeShortNameForType(
										CommonPayConfirmActivity.this,adapter.getDeviceType()));
						startAction(getResources().getString(	R.string.msg_wait_to_query_balance), false);
					}
				} else {
					sentRequest();
				}
			} 
			// /////////////////////
			// 刷卡器相关处理
			// /////////////////////
			else {
				// Any view not matched above is treated as a key, and its label is appended. For
				// these reader types et_pay_pwd takes input freely up to 6 characters. Past that,
				// only pay tools "02", "03" and "04" keep appending, so a "01" card password stops
				// at 6. For example, "12345" plus "6" gives "123456", and later taps are dropped.
				if (deviceType == 8193
						|| deviceType == 8197
						|| deviceType == 8198
						|| deviceType == 8200
						|| deviceType == 8199
						|| deviceType == 8201
						|| deviceType == 8208
						|| deviceType == 8209
						|| deviceType == 8210
						|| deviceType == 8216
						|| deviceType == 8211
						|| deviceType == 8212
						|| deviceType == 8213
						|| deviceType == 8214
						|| deviceType == 8215
						|| deviceType == 8217
						|| deviceType == 8224) {
					String str = et_pay_pwd.getText().toString();
					if (et_pay_pwd.getText().toString().length() < 6) {// 密码长度
						et_pay_pwd.setText("");
						if (keyboardIndex == 0 || keyboardIndex == 2) {// 数字和符号键盘时
							str = str
									+ ((TextView) v).getText().toString()
											.replaceAll(" ", "");
						} else {
							if (isCapital) {
								str = str
										+ ((Button) v).getText().toString()
												.toUpperCase();
							} else {
								str = str + ((Button) v).getText().toString();
							}
						}
						et_pay_pwd.setText(str);
						// Move the cursor to the end so the next key lands after the text just
						// set.
						et_pay_pwd.setSelection(str.length());
					} else {
						if ("02".equals(payInfo.getPayTool())
								|| "03".equals(payInfo.getPayTool())
								|| "04".equals(payInfo.getPayTool())) {// 账户余额、车位费或电子券支付
							if (keyboardIndex == 0 || keyboardIndex == 2) {// 数字和符号键盘时
								str = str
										+ ((TextView) v).getText().toString()
												.replaceAll(" ", "");
							} else {
								if (isCapital) {
									str = str
											+ ((Button) v).getText().toString()
													.toUpperCase();
								} else {
									str = str
											+ ((Button) v).getText().toString();
								}
							}
							et_pay_pwd.setText("");
							et_pay_pwd.setText(str);
							et_pay_pwd.setSelection(str.length());
						}
					}
				}else{
					// For other reader types, keys go to et_acc_pay_pwd with no length cap, and
					// only for pay tools "02", "03" and "04". For "01" the key is ignored.
					if ("02".equals(payInfo.getPayTool())
							|| "03".equals(payInfo.getPayTool())
							|| "04".equals(payInfo.getPayTool())) {// 账户余额、车位费或电子券支付
						String str = et_acc_pay_pwd.getText().toString();
						if (keyboardIndex == 0 || keyboardIndex == 2) {// 数字和符号键盘时
							str = str
									+ ((TextView) v).getText().toString()
											.replaceAll(" ", "");
						} else {// 字符时
							if (isCapital) {
								str = str
										+ ((Button) v).getText().toString()
												.toUpperCase();
							} else {
								str = str + ((Button) v).getText().toString();
							}
						}
						et_acc_pay_pwd.setText(str);
						et_acc_pay_pwd.setSelection(str.length());
					}
				}
			
			}
		}
	}


}
