/*
 * Drives a card payment, a bank-card balance query or an account payment from one confirmation
 * screen. Reader callbacks come in on CSwiperStateListener and are posted as numbered messages to
 * updateUI on the main looper. updateUI moves the flow forward: 114 (reader connected) starts
 * swiperCard, 121 (card decoded) asks for a password or builds the request, 115 (read finished)
 * submits or opens the hand-signature screen, and 118 retries detection with another reader type.
 * Passwords are typed on an in-app popup keyboard, and the request parameters are added with
 * AddHashMap before startAction. handleResult and onError dispatch on payInfo's doAction, can
 * write issuer data back to an IC card, and report to a waiting callback. The static adapter and
 * mBtAdapter are shared by every instance of the screen.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.vallanor.impay.adapter.BlueToothListAdapter;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CBbposSwiper;
import com.vallanor.impay.cswiper.CDLBluetoothSwiper;
import com.vallanor.impay.cswiper.CDspreadSwiper;
import com.vallanor.impay.cswiper.CItronBluetoothNoKeySwiper;
import com.vallanor.impay.cswiper.CItronBluetoothSwiper;
import com.vallanor.impay.cswiper.CItronSwiper;
import com.vallanor.impay.cswiper.CNewlandBluetoothSwiper;
import com.vallanor.impay.cswiper.CNewlandM13BluetoothSwiper;
import com.vallanor.impay.cswiper.CNewlandSwiper;
import com.vallanor.impay.cswiper.CPinposBZSwiper;
import com.vallanor.impay.cswiper.CPinposSwiper;
import com.vallanor.impay.cswiper.CSTBlueToothSwiper;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.cswiper.CWhtyNoKeyBoardSwiper;
import com.vallanor.impay.cswiper.CWhtySwiper;
import com.vallanor.impay.cswiper.CXiangyuanSwiper;
import com.vallanor.impay.cswiper.CYifengSwiper;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.data.TransferSuperPaycontactsInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.encoder.OrderEncoder;
import com.vallanor.impay.minterface.ISmsReceiver;
import com.vallanor.impay.ui.shangshuapay.R;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import com.android.volley.VolleyError;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.ResListener;
import com.vallanor.impay.volleynetwork.SchemeResListener;
import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.vallanor.impay.utils.ByteUtils;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.view.BandWxNotice;
import com.vallanor.impay.xml.IpayXMLData;
import com.dspread.xpos.QPOSService;
import com.dynamicode.p27.lib.jifu.CTransType;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.itron.android.data.CommandType;
import com.itron.android.ftf.Util;
import com.itron.android.lib.Logger;
import com.itron.protol.android.TransactionDateTime;
import com.itron.protol.android.TransactionInfo;
import com.itron.protol.android.TransationCurrencyCode;
import com.itron.protol.android.TransationTime;
import com.itron.protol.android.TransationType;
import com.newland.mtype.util.ISOUtils;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Payment confirmation screen. Password fields are typed through an in-app popup keyboard instead
 * of the system keyboard, and the request parameters are chosen by pay tool, merchant and action.
 *
 * Payment confirmation screen that drives a card reader through a static CSwiperAdapter chosen by
 * numeric device type. Reader results reach the UI only as messages posted to updateUI.
 *
 * Lint's NewApi check is suppressed for the whole class, so API-level mismatches in any method
 * here are not reported.
 */
// Payment confirmation screen: click handling for its buttons and the password keyboard.
@SuppressLint("NewApi")
public class CommonPayConfirmActivity extends BaseActivity implements
        ISmsReceiver {

    /**
     * Lookup table for byteArray2Hex: the index is a nibble value from 0 to 15, so the byte 0x9F
     * becomes the characters at 9 and 15, giving "9F".
     */
    static final String HEXES = "0123456789ABCDEF";

    /**
     * Set to this in onCreate. generateAdapterData, initDevice for type 8213 and showMyDialog read
     * it, so none of them may run before onCreate has set it.
     */
    public Context context;

    /**
     * Holds the current key layout inside the popup keyboard. switchView empties it and refills
     * it, and clearViews sets it back to null, so a key layout exists only while the popup is
     * open.
     */
    private LinearLayout container; // 统一添加布局
    // 创建一个PopupWindow对象
    private PopupWindow popup; // 弹出式窗口
    /**
     * Root of the popup keyboard. showKeyboard inflates a new one on every call, and clearViews
     * drops it.
     */
    private View popView;
    private TextView tv_cardId;// 支付卡号
    private TextView tv_transNo;// 交易编号
    private TextView tv_btc_balance_order;
    private TextView tv_transAmount, tv_RealAmount;// 交易金额
    private TextView tv_cardBalance;// 卡余额
    private TextView tv_account_balance;
    /**
     * btn_number, btn_symbol and btn_character are the tab buttons of the popup keyboard and are
     * valid only while it is open. clearViews nulls btn_character and btn_symbol but not
     * btn_number. btn_confirm and btn_reswipe come from the main layout.
     */
    private Button btn_number, btn_symbol, btn_character, btn_confirm,
            btn_reswipe;
    private Button btn_repay;
    /**
     * One listener serves every button on the screen and in the popup. Its onClick dispatches on
     * the view id, and any id it does not know is treated as a key press.
     */
    private ButtonOnClickListener btn_clickListener;
    private LinearLayout ll_account_pay, ll_card_name;

    /**
     * et_pay_pwd holds the card password typed on the popup keyboard. et_card_name and
     * et_card_iden hold the holder's name and ID number, which are checked and sent only for
     * merchant 0004000009 with product 0000000000.
     */
    private EditText et_card_name, et_card_iden, et_pay_pwd;
    private LinearLayout ll_wait_layout;
    private EditText et_validate_code, et_acc_pay_pwd;
    private TextView tv_wait_notice_time;
    private TextView tv_wait_notice_info;
    /**
     * Stays null until accountPayInfo finds it. myMessageHandler hides and shows this button, so
     * the countdown may only run on the account-payment screens.
     */
    private Button btn_get_validate_code = null;
    private Button btn_wx_get_validate_code;
    private Button btn_account_pay;
    private TextView tv_swipe_hint_light;

    private ViewFlipper viewFlipper; // flipper动画
    private LayoutInflater layoutInflater;

    private Boolean wxBandFlag = false;

    /**
     * Each countdown tick runs on its own short-lived thread, which sleeps one second and then
     * posts message 262.
     */
    private Thread waitThread = null; // 等待对话框线程
    /**
     * Counts the ticks since getMobileMacSuccess reset it to 0. The countdown text shows 40 minus
     * this value.
     */
    private int mCount = 0; // 等待时间计时器
    /**
     * While true, each 262 message schedules another tick. The handler clears it after the
     * fortieth tick.
     */
    private boolean isRunningWait = false;// 倒计时是否在进行

    /**
     * Set to true only when a GetMobileMac request succeeds. The account-pay button refuses to
     * continue while it is false.
     */
    private boolean haveGetValidate = false;// 是否获取过验证码

    /**
     * Selects the keyboard page: 0 for digits, 1 for letters, 2 for symbols. The key-press handler
     * also uses it to decide how a key's label is appended.
     */
    private int keyboardIndex = 0;
    /**
     * Chooses between the upper-case and lower-case letter layouts in switchView. Key presses on
     * the letter page are also upper-cased while it is true.
     */
    private boolean isCapital = false;// 是否大写
    /**
     * Set when a touch on a password field opens the popup, and cleared when that field loses
     * focus or OK is pressed. While the popup is open and this flag is set, touches do not open a
     * second popup.
     */
    private boolean isShowing=false;//是否显示密码键盘

    /**
     * Read from the adapter when the reader connects (message 114) and when detection starts
     * (message 120). It stays 0 until then, and almost every reader-specific branch in this class
     * tests it.
     */
    private int deviceType = 0;// 分辨刷卡器型号
    /**
     * Index into swiperTypeOrders for the next detection retry. With autoDetect off it is set
     * equal to deviceTypeTryCount, so the retry branch is skipped and the error view is shown at
     * once.
     */
    private int tryCount = 0;
    /**
     * Masked card number of the last decoded card. showBankBalance displays it after a balance
     * query.
     */
    private String cardIdStr = "";// 所读取卡卡号
    /**
     * Whether the card password must be typed in the app. The 121 handler, handleResult for
     * QueryHoldCardPerson, and showBankcardPassword's layout choice all read or set it.
     */
    private boolean needInput = true;
    /**
     * True once the reader reports an IC card or a decoded card carries icData. onDecodeCompleted
     * uses it to choose between the magnetic-stripe and IC packet layouts.
     */
    private boolean detectedIcc = false; // 是否为ic卡
    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering the receiver delivers the current
     * jack state at once. This flag makes the receiver ignore the first "unplugged" state it sees,
     * so that delivery is not taken as a real unplug.
     */
    private boolean isFirst = true;
    /**
     * Created by showPaySuccessNoBtn and dismissed by the delayed task in schemePaySuccess, which
     * runs 2000 ms later.
     */
    private AlertDialog paySuccessDialog = null;

    private String pinP = "";

    private LinearLayout llSwiperInfo;
    private TextView tv_notice1;
    private LinearLayout llTransDetails, llBankCard, llPassword;
    private TextView tv_error;
    private LinearLayout llError;//错误提示
    /**
     * Created in initBlueTooth. Message 10024 on it calls StopScanBTPos.
     */
    private Handler hdStopScan;

    // 蓝牙搜索receiver
    BroadcastReceiver mBluetoothReceiver = null;

    /**
     * The Bluetooth device picked from the list. connectSwiper for types 8200 and 8209 reconnects
     * to its address, so a device must have been picked before either type is retried.
     */
    BluetoothDevice mbluetoothDevice;

    /**
     * Static, so it is shared by all instances and outlives any single activity.
     *
     * Created on first use in doScanBTPos and kept for the life of the process.
     */
    public static BluetoothAdapter mBtAdapter = null;

    /**
     * Rebuilt by refreshAdapter from the rows generateAdapterData returns.
     */
    BlueToothListAdapter mBlueToothListAdapter;
    /**
     * Devices found during the current discovery round, at most one per address and none without a
     * name. doScanBTPos clears it at the start of each scan.
     */
    private List<BluetoothDevice> mScannedDevices;

    /**
     * Set by showBluetoothListView. refreshAdapter writes to it whenever it has rows, so the list
     * view must be shown before the first refresh that finds a device.
     */
    ListView mBlueToothListView;

    /**
     * Static swiper adapter shared across instances. The handlers below read its device type and
     * PIN.
     *
     * Static, so the swiper adapter is shared by every instance of this screen and outlives any
     * single one.
     *
     * Static, so the adapter is shared by every instance of this activity and outlives it.
     *
     * Static, so one reader adapter outlives any single screen instance; onDestroy releases it and
     * sets it back to null.
     *
     * Static, so one reader adapter is shared by every instance of this screen. connectSwiper
     * releases it before replacing it.
     *
     * Static and shared by every instance. It must be set before any swiper action here uses it.
     */
    public static CSwiperAdapter adapter;
    /**
     * Read from settings in onCreate. It selects the Bluetooth flows: PIN handling, list scanning,
     * the card-number prefixes and the waiting-view layout.
     */
    private boolean isBlueToothSwiper = false; // 是否为蓝牙刷卡器

    /**
     * Audio reader types to try, in order, taken from SwipeController. When autoDetect is on, its
     * first entry is the starting swiperType, and the 118 handler walks through it one entry per
     * retry.
     */
    public int[] swiperTypeOrders = null;
    /**
     * Length of swiperTypeOrders. It is the upper bound for tryCount during detection retries.
     */
    private int deviceTypeTryCount = 0;
    /**
     * Read from the setting SP_SWIPER_AUTO_DETECT, which defaults to true. It decides both the
     * starting reader type and whether failed detection is retried.
     */
    private boolean autoDetect = false;

    /**
     * Starts as Bluetooth.
     *
     * initDevice overwrites this default before any adapter exists.
     */
    private POS_TYPE posType = POS_TYPE.BLUETOOTH;

    /**
     * Listener passed to the swiper adapters
     */
    CSwiperStateListener listener;
    /**
     * Reader type used for connecting and retrying. It starts from the device_type setting
     * (default 8193), is replaced by swiperTypeOrders[0] when autoDetect is on, and is overwritten
     * by connectSwiper and by a tap on a Bluetooth list row.
     */
    int swiperType;// 读卡器类型

    /**
     * onCreate switches this logger's debug output on.
     */
    Logger logger = Logger
            .getInstance(CommonPayConfirmActivity.class);

    /**
     * Created once by registerHeadsetPlugReceiver. unregisterHeadsetPlugReceiver sets it back to
     * null.
     */
    private BroadcastReceiver headsetPlugReceiver;

    /**
     * initDevice and doScanBTPos set posType from this enum. onCreate, the headset receiver and
     * onError skip audio-only steps when it is BLUETOOTH.
     */
    private enum POS_TYPE {
        BLUETOOTH, AUDIO, UART
    }

    // 定时器线程:用来更新倒计时计时器的
    class waitThread implements Runnable {
        /**
         * One countdown tick. It sleeps one second off the main thread, then posts 262 so that the
         * view changes happen on the handler's thread.
         */
        @Override
        public void run() {

            try {
                Thread.sleep(1000); // 线程暂停1秒，单位毫秒
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (isRunningWait = true) {
                myMessageHandler.sendEmptyMessage(262);

            }
        }
    }

    /**
     * Handler() without an explicit looper binds to the looper of the thread that creates it. The
     * activity is built on the main thread, so the countdown views are updated there.
     */
    Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 262:
                    // 更新时间
                    ll_wait_layout.setVisibility(View.VISIBLE);
                    tv_wait_notice_time.setVisibility(View.VISIBLE);
                    tv_wait_notice_info.setVisibility(View.VISIBLE);
                    // 按钮不可显示
                    btn_wx_get_validate_code.setVisibility(View.GONE);
                    btn_wx_get_validate_code.setEnabled(false);
                    btn_get_validate_code.setVisibility(View.GONE);
                    btn_get_validate_code.setEnabled(false);

                    // Worked example: the first tick makes mCount 1 and shows "39". At mCount 31
                    // the text "9" is padded to "09". At mCount 40 the wait views are hidden and
                    // both code buttons come back, so about forty one-second ticks pass in all.
                    mCount += 1;

                    if (isRunningWait) {
                        if (mCount < 40) {
                            String temp = Integer.toString(40 - mCount);
                            if (temp.length() == 1) {
                                temp = "0";
                                temp = temp + Integer.toString(40 - mCount);
                            }
                            tv_wait_notice_time.setText(temp);
                            // The next tick is chained only while the count is below 40. After
                            // that, no new thread is started and the countdown ends.
                            waitThread = new Thread(new waitThread());
                            waitThread.start();

                        } else {
                            ll_wait_layout.setVisibility(View.GONE);
                            tv_wait_notice_time.setVisibility(View.GONE);
                            tv_wait_notice_info.setVisibility(View.GONE);
                            btn_wx_get_validate_code.setVisibility(View.VISIBLE);
                            btn_wx_get_validate_code.setEnabled(true);
                            btn_get_validate_code.setVisibility(View.VISIBLE);
                            btn_get_validate_code.setEnabled(true);
                            isRunningWait = false;
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 用来接收各个线程发来的消息
    public Handler updateUI = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so reader callbacks and swiperCard's worker thread can post
        // here and have views updated safely. Codes: 121 card decoded, 114 reader connected, 115
        // read finished, 118 detection failed, 113 timeout, 120 detecting, 117 decode error, 123
        // waiting for a swipe, 404 waiting for a swipe or PIN, 125 IC card detected, 126
        // cancelled. Codes 122 and 124 change nothing.
        public void handleMessage(Message msg) {

            if (msg.what == 121) {

                // For merchant 0004000009 with product 0000000000, a payment first looks up the
                // cardholder, sending a password field of all F digits. handleResult then fills
                // the holder's name and ID number and shows the password area.
                if (!payInfo.getDoAction().equals("BankCardBalance")
                        && payInfo.getMerchantId().equals("0004000009")
                        && payInfo.getProductId().equals("0000000000")) {

                    payInfo.setDoAction("QueryHoldCardPerson");
                    AddHashMap("mobileNo", payInfo.getPhoneNum());
                    AddHashMap("cardInfo", payInfo.getCardNum());
                    AddHashMap("cardPassword", "FFFFFFFFFFFFFFFF");
                    AddHashMap("merchantId", payInfo.getMerchantId());
                    AddHashMap("productId", payInfo.getProductId());
                    AddHashMap("orderAmt",
                            MoneyEncoder.encodeToPost(payInfo
                                    .getTransactAmount()));
                    AddHashMap("orderId", payInfo.getOrderId());
                    AddHashMap("parameter",
                            SwipeController.getSwipeShortNameForType(CommonPayConfirmActivity.this,
                                    adapter.getDeviceType()));
                    startAction(
                            getResources().getString(R.string.msg_wait_to_load),
                            true);
                } else {

                    // Bluetooth types 8214, 8215, 8216, 8217 and 8224 have the password typed in
                    // the app. Other Bluetooth readers skip the password view, and their PIN is
                    // read later from adapter.getPin().
                    if (isBlueToothSwiper) {
                        // 这些设备需要单独输入密码
                        if (deviceType == 8214
                                || deviceType == 8215
                                || deviceType == 8216
                                || deviceType == 8217
                                || deviceType == 8224) {
                            needInput = true;
                            showBankcardPassword();
                        } else { // 否则走原来的逻辑
                            // The reader is reset before the request is sent. Card ID is set to
                            // the order ID, the same as the confirm button does.
                            adapter.resetCSwiper();
                            payInfo.setCardPwd(et_pay_pwd.getText().toString());
                            payInfo.setCardId(payInfo.getOrderId());
                            if (payInfo.getDoAction().equals("BankCardBalance")) {
                                LogUtil.printInfo("BankCardBalance");
                                payInfo.setDoAction("BankCardBalance");
                                AddHashMap("mobileNo", payInfo.getPhoneNum());
                                AddHashMap("cardInfo", payInfo.getCardNum());
                                AddHashMap("cardPassword", adapter.getPin());
                                AddHashMap("orderId", payInfo.getOrderId());
                                AddHashMap("parameter",
                                        SwipeController.getSwipeShortNameForType(CommonPayConfirmActivity.this,
                                                adapter.getDeviceType()));
                                startAction(
                                        getResources()
                                                .getString(
                                                        R.string.msg_wait_to_query_balance),
                                        false);
                            } else {
                                if (deviceType == 8214
                                        ||
                                    deviceType == 8216
                                        || deviceType == 8215
                                        || deviceType == 8217
                                        || deviceType == 8224) {
                                    needInput = true;
                                    showBankcardPassword();
                                } else {
                                    // sendRequest chooses the action and parameters from the pay
                                    // tool and the merchant.
                                    sendRequest();
                                }
                            }

                        }

                    } else {
                        // 通知显示需要输入密码
                        showBankcardPassword();
                    }

                }
            } else if (msg.what == 114) {
                LogUtil.printInfo("MSG_SWIPER_CONNECTED ok");
                try {
                    // A failure reading the type leaves the previous deviceType in place. The
                    // value is saved to settings only when it is not 0, so generateAdapterData and
                    // the next onCreate filter and start with it.
                    deviceType = adapter.getDeviceType();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.printInfo("MSG_SWIPER_CONNECTED ok:" + deviceType);

                if (deviceType != 0) {
                    mSettings.edit().putInt("device_type", deviceType)
                            .commit();
                }

                try {
                    // Starting the read only spawns a worker thread. Anything thrown while
                    // starting it is printed, and the screen stays as it is.
                    swiperCard();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (Error ex) {
                    ex.printStackTrace();
                }

            } else if (msg.what == 115) {
                LogUtil.printInfo("Constants.MSG_SWIPER_FSK_SUCCESS");
                clear();

                // Types 8209 and 8217 keep the password typed by the user. Every other type sends
                // the fixed value for a read without a PIN.
                if (swiperType != 8209 && swiperType != 8217) {
                    payInfo.setCardPwd("000000");//无密刷卡
                }
                payInfo.setCardId(payInfo.getOrderId());

                if (payInfo.getDoAction().equals("BankCardBalance")) {
                    payInfo.setDoAction("BankCardBalance");
                    AddHashMap("mobileNo", payInfo.getPhoneNum());
                    AddHashMap("cardInfo", payInfo.getCardNum());
                    AddHashMap("cardPassword", payInfo.getCardPwd());
                    AddHashMap("orderId", payInfo.getOrderId());
                    startAction(
                            getResources().getString(
                                    R.string.msg_wait_to_query_balance), false);
                } else if ("JFPalCardPay".equals(payInfo.getDoAction())) {
                    // For these reader types the payment is sent at once. Every other type first
                    // goes to HandSignActivity with payInfo, and its result code comes back to
                    // onActivityResult.
                    if (deviceType == 8196
                            || deviceType == 8209
                            || deviceType == 8212
                            || deviceType == 8215
                            || deviceType == 8216
                            || deviceType == 8217
                            || deviceType == 8224) {
                        payInfo.setDoAction("JFPalCardPay");
                        AddHashMap("mobileNo", payInfo.getPhoneNum());
                        AddHashMap("cardInfo", payInfo.getCardNum());
                        AddHashMap("cardPassword", payInfo.getCardPwd());
                        AddHashMap("merchantId", payInfo.getMerchantId());
                        AddHashMap("productId", payInfo.getProductId());
                        AddHashMap("orderAmt",
                                MoneyEncoder.encodeToPost(payInfo
                                        .getTransactAmount()));
                        AddHashMap("orderId", payInfo.getOrderId());
                        startAction(
                                getResources().getString(
                                        R.string.msg_wait_to_pay), false);

                    } else {
                        Intent it = new Intent(CommonPayConfirmActivity.this,
                                HandSignActivity.class);
                        it.putExtra("payInfo", payInfo);
                        startActivityForResult(it, 0);
                    }

                } else if ("JFPalCardPay"
                        .equals(payInfo.getDoAction())) {
                    payInfo.setDoAction("JFPalCardPay");
                    AddHashMap("mobileNo", payInfo.getPhoneNum());
                    AddHashMap("cardInfo", payInfo.getCardNum());
                    if (isBlueToothSwiper) {
                        AddHashMap("cardPassword", adapter.getPin());
                    } else {
                        AddHashMap("cardPassword", payInfo.getCardPwd());
                    }

                    AddHashMap("merchantId", payInfo.getMerchantId());
                    AddHashMap("productId", payInfo.getProductId());
                    AddHashMap("orderAmt",
                            MoneyEncoder.encodeToPost(payInfo
                                    .getTransactAmount()));
                    AddHashMap("orderId", payInfo.getOrderId());
                    startAction(
                            getResources().getString(R.string.msg_wait_to_pay),
                            false);

                }

            } else if (msg.what == 118) {
                // A Bluetooth reader gets the error view straight away. An audio reader is
                // reconnected. For example, with three audio types and autoDetect on, onCreate
                // starts with swiperTypeOrders[0] and tryCount 0, so the retries use entries 0, 1
                // and 2 before the error view appears.
                LogUtil.printInfo("device not match error");

                if (isBlueToothSwiper) {
                    showDetectError();
                } else {
                    // 换设备类型重新连接
                    if (tryCount < deviceTypeTryCount) {
                        if (autoDetect) {
                            // With autoDetect, swiperTypeOrders must hold at least
                            // deviceTypeTryCount entries, or this index goes out of range.
                            connectSwiper(swiperTypeOrders[tryCount]);
                            tryCount++;
                        } else {
                            // With autoDetect off, tryCount already equals deviceTypeTryCount, so
                            // this branch is only reached when something has set tryCount lower.
                            connectSwiper(swiperType);
                        }
                    } else {
                        /**
                         * 请重新刷卡
                         */
                        showDetectError();
                    }
                }

            } else if (msg.what == 113) {
                // 113 comes from onTimeout, 120 from onDetectStart, and 117 from onDecodeError,
                // onInterrupted or an expiry date that is not numeric.
                showTimeout();
            } else if (msg.what == 120) {
                showDetecting();
            } else if (msg.what == 117) {
                showDetectErrorFail();
            } else if (msg.what == 122) {
            } else if (msg.what == 123) {
                showWaitingForSwipe();
            } else if (msg.what == 124) {
            } else if (msg.what == 404) {
                // For Bluetooth types 8200, 8214, 8215 and 8216, the PIN-based read in
                // swiperCardPin starts before the waiting view is shown. Every other reader only
                // gets the waiting view.
                if (isBlueToothSwiper
                        && (deviceType == 8200
                        || deviceType == 8214
                        || deviceType == 8215
                        || deviceType == 8216)) {


                    // 密码没有输入
                    swiperCardPin();
                    showWaitingForSwipe();
                } else {
                    CommonPayConfirmActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            showWaitingForSwipe();
                        }
                    });
                }

            } else if (msg.what == 125) {
                // 125 comes from onDetectIcc. 126 comes from onTradeCancel, and it closes the
                // screen after the toast.
                showDetectedIcc();
            } else if (msg.what == 126) {
                Toast.makeText(getApplicationContext(),
                        "交易取消", Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        }
    };

    boolean is = true;
    /**
     * Set by swiperCardPin to the current time as yyyyMMddHHmmss, 14 digits, and passed to the
     * reader with the log number and order ID.
     */
    String terminalTime = "";

	/**
	 * Turns the scanned Bluetooth devices into list rows with the keys TITLE, ADDRESS, SwipeType,
	 * ICON and device. It returns null before any scan or when no adapter exists, and an empty
	 * list when no device passes the filter. The filter depends on the reader type last saved in
	 * settings.
	 */
	protected List<Map<String, ?>> generateAdapterData() {
		
		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		
		if(mScannedDevices == null)
		{
			data = null;
		}
		else
		{			
			// Reader type from the device_type setting, or 0 when none was saved. It picks which
			// of the filter branches below applies.
			int chosenSwiper = mSettings.getInt("device_type", 0);
			LogUtil.printInfo(TAG,"在刷卡器设置界面选择的刷卡器类型是：" + mSettings.getInt("device_type", 1));
			if(adapter == null)
			{
				data = null;
			}
			else if (mScannedDevices.size()>0) 
				{
					Iterator<BluetoothDevice> iterator = mScannedDevices.iterator();					
					
					while(iterator.hasNext()) 
					{
						BluetoothDevice dev = iterator.next();
						LogUtil.printError("==============", dev.getName());
						
						// The type info for the current adapter and the device's name. null means
						// SwipeController does not recognise the device, so it gets no row.
						ArrayList<HashMap<String,Object>> bTypeNames = SwipeController.getSwipeBeginBlueToothNameForType(this,adapter.getDeviceType(), dev.getName());
						
						if(bTypeNames == null)
							continue;
						
						Map<String, Object> itm = new HashMap<String, Object>();
						LogUtil.printInfo(TAG,dev.getName() + "(" + dev.getAddress() + ")");
						if (dev != null && dev.getName() != null && dev.getAddress() != null) {	
							ArrayList<Integer> iconPaths = (ArrayList<Integer>) bTypeNames.get(0).get("SwipeIcons");
							
							// For the reader types isMpos lists: "MPOS" names are listed unless
							// isSpecialPos puts them in its number range, "BZ" names are dropped,
							// and every other recognised name is listed with its own type.
							if(isMpos(chosenSwiper))
							{
								if(dev.getName().startsWith("MPOS"))
								{
									if(isSpecialPos(dev.getName()))
									{
										continue;
									}
									itm.put("TITLE",dev.getName() + "(" + dev.getAddress() + ")");
									itm.put("ADDRESS",dev.getAddress());
									itm.put("SwipeType", bTypeNames.get(0).get("SwipeType"));
									itm.put("ICON",iconPaths.get(0));
									itm.put("device", dev);
								}
								else if(dev.getName().startsWith("BZ"))
								{
									continue;
								}
								else
								{
									itm.put("TITLE",dev.getName() + "(" + dev.getAddress() + ")");
									itm.put("ADDRESS",dev.getAddress());
									itm.put("SwipeType", bTypeNames.get(0).get("SwipeType"));
									itm.put("ICON",iconPaths.get(0));
									itm.put("device", dev);
								}
							}
							else if(chosenSwiper == 8214)
							{
								
								if(dev.getName().startsWith("MPOS"))
								{
									if(isSpecialPos(dev.getName())) 
									{
										int iconId =context.getResources().getIdentifier("swiper_bz_1", "drawable", context.getPackageName());
										itm.put("TITLE",dev.getName() + "(" + dev.getAddress() + ")");
										itm.put("ADDRESS",dev.getAddress());
										itm.put("SwipeType", 8214);
										itm.put("ICON",iconId);
										itm.put("device", dev);
									}
									else if(dev.getName().equals("MPOS0100011418"))
									{
										int iconId =context.getResources().getIdentifier("swiper_bz_1", "drawable", context.getPackageName());
										itm.put("TITLE",dev.getName() + "(" + dev.getAddress() + ")");
										itm.put("ADDRESS",dev.getAddress());
										itm.put("SwipeType", 8214);
										itm.put("ICON",iconId);
										itm.put("device", dev);													
									}
								}
								else if(dev.getName().startsWith("BZ"))
								{
									itm.put("TITLE",dev.getName() + "(" + dev.getAddress() + ")");
									itm.put("ADDRESS",dev.getAddress());
									itm.put("SwipeType", bTypeNames.get(0).get("SwipeType"));
									itm.put("ICON",iconPaths.get(0));
									itm.put("device", dev);
								}
								else
								{
									continue;
								}
							}
							else if(chosenSwiper == 8215)
							{
									itm.put("TITLE",dev.getName() + "(" + dev.getAddress() + ")");
									itm.put("ADDRESS",dev.getAddress());
									itm.put("SwipeType", bTypeNames.get(0).get("SwipeType"));
									itm.put("ICON",iconPaths.get(0));
									itm.put("device", dev);												
							}
							else
							{
								itm.put("TITLE",dev.getName() + "(" + dev.getAddress() + ")");
								itm.put("ADDRESS",dev.getAddress());
								itm.put("SwipeType", bTypeNames.get(0).get("SwipeType"));
								itm.put("ICON",iconPaths.get(0));
								itm.put("device", dev);					
								
							}
							// An "MPOS" name under type 8214 that matches neither case leaves the
							// map empty, so it adds no row.
							if(!itm.isEmpty())
								data.add(itm);
						}
					}
				}
		}
	
		return data;
	}
	
	/**
	 * True only for the six types 8200 and 8209 through 8213. generateAdapterData uses it to pick
	 * its first filter.
	 */
	private boolean isMpos(int swiperType)
	{
		if(swiperType == 8213 ||
				swiperType == 8212 ||
				swiperType == 8211 ||
				swiperType == 8210 ||
				swiperType == 8209 ||
				swiperType == 8200)
		{
			return true;
		}
		
		return false;
	}
	
	private boolean isSpecialPos(String devName)
	{
		boolean result = false;
		String strName = null;
		Long devNum;
		// Drops the five-character "MPOS0" prefix and the last character, then parses what is left
		// as a number. Example: "MPOS0100853751" gives "10085375", which is in range. A name
		// shorter than six characters, or whose middle part is not all digits, is not special.
		try {
			// The prefix is skipped by its length alone, so any name of six or more characters has
			// its first five characters dropped whether or not it starts with "MPOS0".
			strName = devName.substring("MPOS0".length(),devName.length()-1);
			LogUtil.printInfo(TAG, "截取后的设备名称->" + strName);
			devNum = Long.parseLong(strName);
		} catch (IndexOutOfBoundsException | NumberFormatException e) {
			return result;
		}
		// The range is inclusive and holds 5000 numbers. "MPOS0100903741" gives 10090374, which is
		// special, while "MPOS0100903751" gives 10090375, which is not.
		if(10085375 <= devNum && devNum <= 10090374)
		{
			return true;
		}

		return result;
	}
	
	@Override
	protected void onResume()
	{
		// Only the superclass work runs here. Reader connection starts in onCreate and from the
		// list-tap and headset events.
		super.onResume();
	}

	/**
	 * Setting the field to null after unregistering makes a second call do nothing. The exception
	 * unregisterReceiver throws for a receiver that is not registered is only printed.
	 */
	private void unregisterHeadsetPlugReceiver()
	{
		try{
			if(headsetPlugReceiver!= null)
			{
				unregisterReceiver(headsetPlugReceiver);
				headsetPlugReceiver = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
	
	
	/**
	 * Besides onDestroy, the Bluetooth receiver calls this on itself when discovery finishes.
	 */
	private void unregisterBlueToothReceiver()
	{
		try{
			if(mBluetoothReceiver!= null)
			{
				unregisterReceiver(mBluetoothReceiver);
				mBluetoothReceiver = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}		

	/**
	 * Result codes: 128 stops the reader, passes 128 on to the caller and finishes. RESULT_OK
	 * comes from the contacts screen and fills the holder's name and ID number from the chosen
	 * record. 132 stops the reader and finishes. Any other code only reaches the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == 128) 
		{
			if(adapter != null)
				adapter.stopCSwiper();	
			
			setResult(128);
			finish();
		} 
		else if (resultCode == RESULT_OK) 
		{
			TransferSuperPaycontactsInfo model = (TransferSuperPaycontactsInfo) data.getSerializableExtra("info");
			llSwiperInfo.setVisibility(View.GONE);
			llSwiperInfo.removeAllViews();
			this.et_card_iden.setText(model.getItCardId());
			this.et_card_name.setText(model.getItName());
		}
		else if (resultCode == 132) 
		{
			if(adapter != null)
				adapter.stopCSwiper();	
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the detection settings, binds the views, takes payInfo from the intent, then chooses
	 * the screen by doAction and pay tool. Card flows build a reader adapter here; account flows
	 * set up the SMS-code views instead.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_pay_confirm);

		((JfpalApplication) getApplication()).addClass(CommonPayConfirmActivity.class);
		context = this;
		LogUtil.printError("onCreate");
		logger.setDebug(true);
		
		autoDetect = mSettings.getBoolean("SP_SWIPER_AUTO_DETECT", true);
		isBlueToothSwiper = mSettings.getBoolean("isBlueToothSwiper", false);
		deviceTypeTryCount = SwipeController.getAudioTypeForArray(this).length;
		swiperTypeOrders = SwipeController.getAudioTypeForArray(this);
		// Making tryCount equal the limit turns off the retries in the 118 handler.
		if(!autoDetect) tryCount = deviceTypeTryCount;		
		initNetwork();
		// Keeps the system keyboard hidden, because both password fields are typed on the popup
		// keyboard instead.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		btn_clickListener = new ButtonOnClickListener();

		tv_transNo = (TextView) findViewById(R.id.tv_transNo_content);
		tv_transAmount = (TextView) findViewById(R.id.tv_transAmount_content);
		llTransDetails = (LinearLayout) findViewById(R.id.include_ll_transdetails).findViewById(R.id.llTransDetails);
		llSwiperInfo = (LinearLayout) findViewById(R.id.include_llSwiperInfo).findViewById(R.id.llSwiperInfo);
		tv_btc_balance_order = (TextView) findViewById(R.id.tv_btc_balance_order);
		tv_btc_balance_order.setVisibility(View.GONE);

		llPassword = (LinearLayout) findViewById(R.id.include_llPassword).findViewById(R.id.llPassword);
		et_pay_pwd = (EditText) findViewById(R.id.et_password);
		et_card_iden = (EditText) findViewById(R.id.et_card_iden);
		et_card_name = (EditText) findViewById(R.id.et_card_name);
		et_acc_pay_pwd = (EditText) findViewById(R.id.et_acc_pay_pwd);
		// showPwKey puts listeners on et_pay_pwd and et_acc_pay_pwd, so it must run after both
		// fields have been found.
		showPwKey();
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(btn_clickListener);
		llPassword.setVisibility(View.GONE);
		llBankCard = (LinearLayout) findViewById(R.id.include_llBankCardInfo).findViewById(R.id.llBankCardInfo);
		tv_cardId = (TextView) findViewById(R.id.tv_bankcard_id);
		tv_cardBalance = (TextView) findViewById(R.id.tv_bankcard_balance_content);
		btn_reswipe = (Button) findViewById(R.id.btn_reswipe);
		btn_reswipe.setOnClickListener(btn_clickListener);
		llBankCard.setVisibility(View.GONE);
		llError=(LinearLayout) findViewById(R.id.include_llError).findViewById(R.id.llError);
		tv_error=(TextView) findViewById(R.id.tv_error);
		btn_repay=(Button) findViewById(R.id.btn_repay);
		btn_repay.setOnClickListener(btn_clickListener);

		
		findViewById(R.id.iv_super_pay_contacts).setOnClickListener(btn_clickListener);//选择用于快捷支付的已保存的银行卡号
		
		llError.setVisibility(View.GONE);
		ll_card_name = (LinearLayout) findViewById(R.id.ll_card_name);
		et_card_iden=(EditText) findViewById(R.id.et_card_iden);
		et_card_name=(EditText) findViewById(R.id.et_card_name);
		tv_RealAmount = (TextView) findViewById(R.id.tv_RealAmount);
		
		// If the intent holds no payInfo, the flow branches below are skipped, and only the views
		// are set up.
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		listener = new CSwiperStateListener();		
		
		swiperType = mSettings.getInt("device_type", 8193);
		
		// With autoDetect off and a Bluetooth reader, the scan starts at once, and the adapter is
		// built only when the user taps a found device. With autoDetect on, the first audio type
		// is used.
		if(!autoDetect)
		{
			if(isBlueToothSwiper)
				doScanBTPos();	
		}
		else
		{
			swiperType = swiperTypeOrders[0];
		}
        
		
		if (payInfo != null) 
		{
			// A balance query registers the headset receiver, hides the transaction details and
			// forces pay tool "01" before building the reader adapter.
			if (payInfo.getDoAction().equals("BankCardBalance")) 
			{
				
				registerHeadsetPlugReceiver();
				
					initTitle(R.string.title_query_bankcard_balance);
					llTransDetails.setVisibility(View.GONE);
					payInfo.setPayTool("01");
						
					initDevice(swiperType);
					// An audio reader that is not plugged in shows the unplugged view. The headset
					// receiver connects it later, when the jack reports state 1.
					if (posType != POS_TYPE.BLUETOOTH) {
						if (adapter.isDevicePresent() == false) {
							showUnplugged();
						} else {
							LogUtil.printInfo("connectSwiper BankCardBalance");
							adapter.setDetectDeviceChange(true);
						}
					}

			} 
			else 
			{
				tv_transNo.setText(payInfo.getOrderId());
				tv_transAmount.setText(MoneyEncoder.decodeFormat(payInfo.getRealAmt()));
				// Pay tools "02" and "03" also show the account balance under the order details.
				if (payInfo.getPayTool().equals("02") || payInfo.getPayTool().equals("03")) {
					tv_btc_balance_order.setText("账户余额: " + MoneyEncoder.decodeFormat(payInfo.getBalanceValue()));
					tv_btc_balance_order.setVisibility(View.VISIBLE);
				} else {
					tv_btc_balance_order.setVisibility(View.GONE);
				}
				// Pay tool "01" reads a card, as the balance query does. Tools "02", "03" and "04"
				// differ only in the title and share the SMS-code account form.
				if (payInfo.getPayTool().equals("01")) 
				{
					registerHeadsetPlugReceiver();
					initTitle(R.string.title_pay_by_bank_card);
					initDevice(swiperType);
					
					if (posType != POS_TYPE.BLUETOOTH) 
					{
						if (adapter.isDevicePresent() == false) {
							showUnplugged();
						} else {
							LogUtil.printInfo("connectSwiper BankCardBalance");
						}
					}
					
				} 
				else if (payInfo.getPayTool().equals("02")) 
				{
					initTitle(R.string.title_pay_by_jfpal_account);
					accountPayInfo();
				} 
				else if (payInfo.getPayTool().equals("03")) 
				{
					initTitle(R.string.title_pay_by_vip_card);
					accountPayInfo();
				}
				else if (payInfo.getPayTool().equals("04")) 
				{
					initTitle(R.string.title_pay_by_prepaid_card);
					accountPayInfo();
				}
			}
		}

	}
	
	/**
	 * Builds the receiver but does not register it. When the radio turns on, discovery starts
	 * again. Each found device that has a name and a new address is added, and the list is
	 * refreshed. The finished event carries no device, so it only unregisters the receiver, and
	 * the list stops updating after one discovery round.
	 */
	private void initBlueToothreceiver()
	{
		mBluetoothReceiver = new BroadcastReceiver()
	    {
	        @Override
	        public void onReceive(Context context, Intent intent) {

	            String action = intent.getAction();
	            
	            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
	            		&& intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
	            	mBtAdapter.startDiscovery();
	            }
	            if ( BluetoothDevice.ACTION_FOUND.equals(action) ||
	            		BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) )
	            {
	                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	                if (device != null)
	                {
	                	LogUtil.printInfo(TAG,"action:" + action);
	                	LogUtil.printInfo(TAG,"device:" + device.getAddress() + " " +device.getName());
	                	// skip devices without a name and devices already listed
	                	boolean skip = device.getName()==null || device.getName().equals("");
	                	for (BluetoothDevice dev : mScannedDevices)
	                	{	                		
	                		if (  dev.getAddress().equals(device.getAddress())	)
	                		{
	                			skip = true;
	                			break;
	                		}
	                	}// for            	
	                	if ( !skip )
	                	{
	                		mScannedDevices.add(device);	                		
	                	}
	                    	                    
	                    refreshAdapter();
	                }
	   	              if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
	   	              {
	   	            	  unregisterBlueToothReceiver();
	   	              }	                    
	            }
	        }
	    };		

	}
	
	/**
	 * The order matters: the list view must exist before refreshAdapter writes to it, and the
	 * device list is cleared before the new receiver starts adding to it. An existing reader
	 * adapter is reset so that it does not stay connected while the user picks another device.
	 */
	private void doScanBTPos()
	{
		showBluetoothListView();
		initBlueTooth();
		
		LogUtil.printInfo(TAG, "doScanBTPos");
		
		posType = POS_TYPE.BLUETOOTH;
		if(mScannedDevices == null)
		{
			mScannedDevices = new ArrayList<BluetoothDevice>();
		}
		mScannedDevices.clear();
		if(adapter != null)
			adapter.resetCSwiper();

		initBlueToothreceiver();
		refreshAdapter();
		
		if (mBtAdapter == null) {
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		}

		// enable() returns before the radio is on: startDiscovery below fails until then, and the
		// receiver starts discovery when the radio reports it is on.
		if (!mBtAdapter.isEnabled()) {
			mBtAdapter.enable();
		}
		
		
	    // This filter also carries the state-change action, so the receiver can restart discovery
	    // once enable() has finished turning the radio on.
	    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
	    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
	    registerReceiver(mBluetoothReceiver, filter);
	    
	    mBtAdapter.startDiscovery();
	}	

	
	/**
	 * Rebuilds the rows on each discovery event. With no rows, the list keeps whatever adapter it
	 * had. A tap drops the current reader, builds a new one for the row's type through initDevice,
	 * stops discovery, stores the device for later reconnects and connects by address.
	 */
	private void refreshAdapter()
	{					
	
		if(mBlueToothListAdapter!= null)
			mBlueToothListAdapter = null;
		final List<Map<String, ?>> data = generateAdapterData();
		
		if (data!=null && data.size()>0) 
		{		
			mBlueToothListAdapter = new BlueToothListAdapter(this, data);
			this.mBlueToothListView.setAdapter(mBlueToothListAdapter);
			
			this.mBlueToothListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) 
				{
					
					try {
						if (adapter != null) {
							adapter = null;
						}
						LogUtil.printInfo(TAG,"蓝牙列表点击位置为：：" + pos);
						LogUtil.printInfo(TAG,"刷卡器类型为：" + data.get(pos).get("SwipeType"));
						
						swiperType = (Integer) data.get(pos).get("SwipeType");		
						initDevice(swiperType);	
						LogUtil.printInfo("当前刷卡器类型为-->" + adapter.getClass().getName());
					
					} catch (Exception e) 
					{
						// If the row's type cannot be cast, only a log entry is written. The
						// connection below then uses whatever adapter is current, and
						// connectBlueTooth returns false when there is none.
						LogUtil.printError("===","数据" + data.get(pos).get("SwipeType") + "不能转换为int");
					}

					String address = data.get(pos).get("ADDRESS").toString();
					
		            
		            mBtAdapter.cancelDiscovery();
		            
		            // Stored so that connectSwiper for types 8200 and 8209 can reconnect to the
		            // same device later.
		            mbluetoothDevice = (BluetoothDevice) data.get(pos).get("device" );
		            Toast.makeText(CommonPayConfirmActivity.this, "开始连接蓝牙设备!", Toast.LENGTH_LONG).show();
		            connectBlueTooth(address);
				}
			});	
		}
	}

	@Override
	public void clear()
	{
		// Shared reset of the reader area and the error text. Used before a reswipe, at the start
		// of message 115, on back and in onDestroy.
		llSwiperInfo.removeAllViews();
		llError.setVisibility(View.GONE);
		tv_error.setText("");
	}
	
	/**
	 * Sets up the account payment views
	 */
	private void accountPayInfo()
	{
		ll_account_pay = (LinearLayout) findViewById(R.id.include_ll_account_pay).findViewById(R.id.ll_account_pay);
		tv_account_balance = (TextView) findViewById(R.id.tv_account_balance);
		et_validate_code = (EditText) findViewById(R.id.et_validate_code);
		btn_get_validate_code = (Button) findViewById(R.id.btn_get_validate_code);
		btn_account_pay = (Button) findViewById(R.id.btn_account_pay);
		
		ll_account_pay.setVisibility(View.VISIBLE);
		ll_wait_layout =  (LinearLayout) findViewById(R.id.ll_wait_layout);
		ll_wait_layout.setVisibility(View.GONE);
		tv_wait_notice_time = (TextView) findViewById(R.id.tv_wait_notice_time);
		tv_wait_notice_time.setVisibility(View.GONE);
		tv_wait_notice_info = (TextView) findViewById(R.id.tv_wait_notice_info);
		tv_wait_notice_time.setVisibility(View.GONE);
		
		btn_wx_get_validate_code = (Button) findViewById(R.id.btn_wx_get_validate_code);
		btn_wx_get_validate_code.setOnClickListener(btn_clickListener);
		tv_notice1 = (TextView)findViewById(R.id.tv_notice1);
		
		// The notice text is built around the app's name from resources, so it changes with the
		// app name and needs no separate string.
		tv_notice1.setText("在短信无法获取验证码的情况下，可以关注“"+getResources().getString(R.string.app_name)+"服务号”来获取验证码");
		
		// Both code buttons and the pay button get the shared listener here. myMessageHandler
		// depends on these views, so this must run before any code is requested.
		btn_get_validate_code.setOnClickListener(btn_clickListener);
		
		btn_account_pay.setOnClickListener(btn_clickListener);
	}
	
	/**
	 * Maps a reader type to its adapter class. posType is set to AUDIO first and changed to
	 * BLUETOOTH for the Bluetooth types. An unknown type falls through to CBbposSwiper. Type 8200
	 * without a Bluetooth reader returns early, leaving the existing adapter untouched.
	 */
	private void initDevice(int swiper)
	{
		posType = POS_TYPE.AUDIO;
		LogUtil.printInfo("swiper:"+swiper);
		// type 8200 creates no adapter unless a bluetooth swiper is used
		if (!isBlueToothSwiper && swiper == 8200)
		{
			return;
		}

		if (swiper == 8214)
		{
			adapter = new CPinposBZSwiper(this, listener,new Handler(Looper.myLooper()),payInfo);
			posType = POS_TYPE.BLUETOOTH;
		}
		else if (swiper == 8212)
		{
			adapter = new CWhtySwiper(this, listener);
			posType = POS_TYPE.BLUETOOTH;
		}
		else if (swiper == 8213)
		{
			adapter = new CYifengSwiper(context, listener);
			posType = POS_TYPE.BLUETOOTH;
		}
		else if (swiper == 8197)
		{
			adapter = new CBbposSwiper(this, listener);
		}
		else if (swiper == 8193
			 || swiper == 8201) 
		{
			// Types 8193 and 8201 both get the F2F command type here and are both built with the
			// type value 8193.
			adapter = new CItronSwiper(this, CommandType.F2FTYPE, listener, 8193);
		}
		else if (swiper == 8209)
		{
			adapter = new CItronBluetoothSwiper(this, CommandType.FSKTYPE, listener, 8209);
			posType = POS_TYPE.BLUETOOTH;
		}
		 else if (swiper == 8217)
		 {
			 adapter = new CItronBluetoothNoKeySwiper(this, CommandType.FSKTYPE, listener, 8217);
			 posType = POS_TYPE.BLUETOOTH;
		 }
		else if (swiper == 8196)
		{
			adapter = new CItronSwiper(this, CommandType.FSKTYPE, listener, 8196);
		}
		else if (swiper == 8198)
		{
			adapter = new CDspreadSwiper(this, listener, new Handler(
					Looper.myLooper()));
		}
		else if (swiper == 8199)
		{
			adapter = new CNewlandSwiper(this, listener);
		}
		else if (swiper == 8200)
		{
			adapter = new CPinposSwiper(this, listener, new Handler(Looper.myLooper()),payInfo);
			posType = POS_TYPE.BLUETOOTH;
		}
		else if (swiper == 8208)
		{
			adapter = new CXiangyuanSwiper(this, listener,new Handler(Looper.myLooper()));
		}
		else if (swiper == 8210)
		{// bluetooth
			adapter = new CNewlandBluetoothSwiper(this, listener);
			posType = POS_TYPE.BLUETOOTH;
		}

		else if (swiper == 8216)
		{// bluetooth
			adapter = new CNewlandM13BluetoothSwiper(this, listener);
			posType = POS_TYPE.BLUETOOTH;
		}
		else if (swiper == 8224)
		{// bluetooth
			adapter = new CDLBluetoothSwiper(this, listener);
			posType = POS_TYPE.BLUETOOTH;
		}
		else if(swiper == 8215){
			adapter = new CWhtyNoKeyBoardSwiper(this, listener);
			posType = POS_TYPE.BLUETOOTH;
		}
		else if (swiper == 8211)
		{// bluetooth
			adapter = new CSTBlueToothSwiper(this, listener);
			posType = POS_TYPE.BLUETOOTH;
		}
		else
		{
			adapter = new CBbposSwiper(this, listener);
		}
	}
	
	/**
	 * State 0 is an unplug: the reader is stopped (except CDspreadSwiper) and the unplugged view
	 * is shown. State 1 is a plug, and it reconnects the current swiperType unless a Bluetooth
	 * reader is in use.
	 */
	private void registerHeadsetPlugReceiver()
	{

		if (headsetPlugReceiver == null)
		{
			headsetPlugReceiver = new BroadcastReceiver()
			{

				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (intent.hasExtra("state"))
					{

						if (intent.getIntExtra("state", 0) == 0)
						{
							if (isFirst)
							{
								isFirst = false;
							}
							else
							{
								// A CDspreadSwiper keeps running when the jack is pulled. Every
								// other adapter is stopped before the unplugged view appears.
								if (!(adapter instanceof CDspreadSwiper))
								{
									if (adapter instanceof CBbposSwiper)
									{
										adapter.stopCSwiper();
									}

									else
									{
										if (adapter != null)
										{
											adapter.stopCSwiper();
										}

									}
								}
								showUnplugged();

							}
						}
						else if (intent.getIntExtra("state", 0) == 1)
						{
							LogUtil.printInfo("connectSwiper registerHeadsetPlugReceiver");
							if (posType != POS_TYPE.BLUETOOTH)
							{
								// a plugged headset must not reconnect while a bluetooth swiper is in use
								connectSwiper(swiperType);
							}
						}

					}
				}
			};

		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, intentFilter);
	}

	public void showErrorInfo(String errStr)
	{
		// Only card payments, pay tool "01", show this error view. Every other pay tool ignores
		// the call.
		if (payInfo.getPayTool().equals("01"))
        {
			llSwiperInfo.setVisibility(View.GONE);
			llSwiperInfo.removeAllViews();
			llPassword.setVisibility(View.GONE);
			et_pay_pwd.setText("");
			llError.setVisibility(View.VISIBLE);
			tv_error.setText(errStr);
        }
	}
	
	/**
	 * Shows the "swiper not plugged in" view. With autoDetect off, tryCount is set to
	 * deviceTypeTryCount; with it on, detection restarts from 0.
	 */
	public void showUnplugged()
	{
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		if (!autoDetect)
		{
			tryCount = deviceTypeTryCount;
		}
		else
		{
			tryCount = 0;
		}
		// The transaction details come back into view, except during a balance query, which never
		// shows them.
		if(!payInfo.getDoAction().equals("BankCardBalance"))
		{
			llTransDetails.setVisibility(View.VISIBLE);
		}
		 et_pay_pwd.setText("");
		llPassword.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(R.layout.swiper_not_plungin, null);
		llSwiperInfo.addView(unpluginView);
	}
	
	public void showDetecting()
	{
		// The detecting view animates and names the reader type. If the type cannot be read, the
		// previous deviceType is kept, and a deviceType of 0 shows a generic text instead.
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		
		llSwiperInfo.removeAllViews();
		View detectingView = getLayoutInflater().inflate(R.layout.swiper_detecting, null);
		ImageView iv_swipe_hint = (ImageView) detectingView.findViewById(R.id.iv_swipe_hint);
		iv_swipe_hint.setImageResource(R.drawable.swiperanim);
		AnimationDrawable animationDrawable = (AnimationDrawable) iv_swipe_hint.getDrawable();
		if (animationDrawable != null)
		{
			animationDrawable.start();
		}
		//show text
		TextView textView = (TextView) detectingView.findViewById(R.id.tv_swipe_hint);
		
		try
		{
			deviceType = adapter.getDeviceType();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// MessageFormat puts the reader's short name into the {0} slot of the string resource.
		String hintText = MessageFormat.format(getString(R.string.text_swiper_detecting), SwipeController.getSwipeShortNameStringForType(this, deviceType));
		LogUtil.printInfo(TAG, "showDetecting hint:" + hintText);
		
		if (deviceType != 0)
		{
			textView.setText(hintText);
		}
		else
		{
			textView.setText("正在检测刷卡器");
		}
		llSwiperInfo.addView(detectingView);
	}


	
	//显示蓝牙设备列表
	public void showBluetoothListView(){
		// A new list view is inflated on every call, so mBlueToothListView always points at the
		// one currently on screen.
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		
		llSwiperInfo.removeAllViews();
		View view = getLayoutInflater().inflate(R.layout.bluetooth_listview, null);
		mBlueToothListView = (ListView) view.findViewById(R.id.listView);
		llSwiperInfo.addView(view);
		
	}
	
	public void showDetectedIcc()
	{
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);

		llSwiperInfo.removeAllViews();
		View iccView = getLayoutInflater().inflate(R.layout.swiper_detected_icc, null);
		ImageView img_anim = (ImageView) iccView.findViewById(R.id.img_anim);
		// The cast relies on the layout's image being an AnimationDrawable. Any other drawable
		// would throw here.
		AnimationDrawable animationDrawable = (AnimationDrawable) img_anim.getDrawable();
		animationDrawable.start();
		llSwiperInfo.addView(iccView);
	}

	public void showDetectError()
	{
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		
		llSwiperInfo.removeAllViews();
		View errorView = getLayoutInflater().inflate(R.layout.swiper_detect_error, null);
		ImageView btn_help = (ImageView) errorView.findViewById(R.id.btn_help);
		btn_help.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(CommonPayConfirmActivity.this,SwiperDetectHelpActivity.class);
				startActivity(intent);
			}
		});
		llSwiperInfo.addView(errorView);
		
		// Every detection error also reports the phone's audio state to analytics.
		sendDetectErrorToGA();
	}
	
	
	
	/**
	 * Sends one analytics event with ten custom dimensions: current and maximum volume for five
	 * audio streams, such as "5/7", then the phone model, the brand, a fixed app version string,
	 * the reader's short name and the detection mode ("0" for automatic, "1" for manual).
	 */
	private void sendDetectErrorToGA()
	{
		// Enable GA logger
		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(com.google.analytics.tracking.android.Logger.LogLevel.INFO);
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set(Fields.customDimension(1), mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) + "/" + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
		easyTracker.set(Fields.customDimension(2), mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) + "/" + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
		easyTracker.set(Fields.customDimension(3), mAudioManager.getStreamVolume(AudioManager.STREAM_RING) + "/" + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
		easyTracker.set(Fields.customDimension(4), mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "/" + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		easyTracker.set(Fields.customDimension(5), mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM) + "/" + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
		easyTracker.set(Fields.customDimension(6), Build.MODEL);
		easyTracker.set(Fields.customDimension(7), Build.BRAND);
		easyTracker.set(Fields.customDimension(8), "3.5.7");
		easyTracker.set(Fields.customDimension(9), SwipeController.getSwipeShortNameStringForType(this, deviceType));
		if (autoDetect)
		{
			easyTracker.set(Fields.customDimension(10), "0");
		}
		else
		{
			easyTracker.set(Fields.customDimension(10), "1");
		}
		
		easyTracker.send(MapBuilder.createEvent("swiper", "detect", "", 100L).build());
	}


    /**
     * Hides the Bluetooth list and shows the swipe prompt. Audio readers get the IC-aware layout.
     * Bluetooth readers get a card image that slides 280 px to the right over 2.5 seconds and
     * repeats without end.
     */
    public void showWaitingForSwipe()
    {
    	LogUtil.printInfo(getClass().getSimpleName(), "showWaitingForSwipe");
    	if (mBlueToothListView != null) {
    		LogUtil.printError(getClass().getSimpleName(), "set mBlueToothListView invisible");
    		mBlueToothListView.setVisibility(View.INVISIBLE);
		}
    	llSwiperInfo.setVisibility(View.VISIBLE);
    	llBankCard.setVisibility(View.GONE);

        llSwiperInfo.removeAllViews();
        View swipeView = null;
        LayoutInflater layoutInflater = getLayoutInflater();
        if (!isBlueToothSwiper)
        {
            swipeView = layoutInflater.inflate(R.layout.swiper_wait_for_swipering_ic, null);
        }
        else
        {
            swipeView = layoutInflater.inflate(R.layout.swiper_wait_for_swipering, null);
            ImageView img_card = (ImageView) swipeView.findViewById(R.id.img_card);
            img_card.setImageResource(R.drawable.card);
            
            TranslateAnimation an = new TranslateAnimation(0, 280, 0, 0);  
            an.setDuration(2500);  
            an.setRepeatCount(Animation.INFINITE);  
            an.initialize(10, 10, 10, 10);  
            img_card.setAnimation(an);  
            an.startNow(); 
        }
        TextView  tv_light = (TextView) swipeView.findViewById(R.id.tv_swipe_hint_light);
        
        llSwiperInfo.addView(swipeView);
        
        //only bbpos adapter
        if (adapter instanceof CBbposSwiper){
        	// The light hint is hidden only for CBbposSwiper adapters.
        	tv_light.setVisibility(View.GONE);
        }
        
        llSwiperInfo.invalidate();
    }

    public void showTimeout()
    {
        // Like the other reader-status views, this replaces whatever the reader area showed and
        // hides the card-balance block.
        llSwiperInfo.setVisibility(View.VISIBLE);
        llBankCard.setVisibility(View.GONE);
        
        llSwiperInfo.removeAllViews();
        View timeoutView = getLayoutInflater().inflate(R.layout.swiper_timeout, null);
        llSwiperInfo.addView(timeoutView);
    }

    
    public void showDetectErrorFail()
    {
    	llSwiperInfo.setVisibility(View.VISIBLE);
    	llBankCard.setVisibility(View.GONE);
    	
    	
        llSwiperInfo.removeAllViews();
        View failView = getLayoutInflater().inflate(R.layout.swiper_detect_error_fail, null);
        llSwiperInfo.addView(failView);
    }

    /**
     * 显示输入密码
     */
    public void showBankcardPassword()
    {
        // Three layouts. Audio reader for the holder-check merchant: name and ID are shown and the
        // keyboard opens at once. Bluetooth reader with needInput false: name and ID are shown and
        // the password field is hidden. Bluetooth reader with needInput true for that merchant:
        // name, ID and password are all shown. Any other case only shows the password block.
        llSwiperInfo.removeAllViews();
        llPassword.setVisibility(View.VISIBLE);
        if (needInput && !isBlueToothSwiper && !payInfo.getDoAction().equals("BankCardBalance") && payInfo.getMerchantId().equals("0004000009") && payInfo.getProductId().equals("0000000000"))
        {// audio
            LogUtil.printInfo("音频");
            ll_card_name.setVisibility(View.VISIBLE);
            et_card_iden.setVisibility(View.VISIBLE);
            showKeyboard();
        }
        else if (!needInput && isBlueToothSwiper)
        {// bluetooth with keypad
            LogUtil.printInfo("蓝牙带键盘");
            ll_card_name.setVisibility(View.VISIBLE);
            et_card_iden.setVisibility(View.VISIBLE);
            findViewById(R.id.et_password).setVisibility(View.GONE);
            findViewById(R.id.tv_password_hint).setVisibility(View.GONE);
        }
        else if (needInput && isBlueToothSwiper && !payInfo.getDoAction().equals("BankCardBalance") && payInfo.getMerchantId().equals("0004000009") && payInfo.getProductId().equals("0000000000"))
        {// bluetooth no keypad
            LogUtil.printInfo("蓝牙不带键盘");
            ll_card_name.setVisibility(View.VISIBLE);
            et_card_iden.setVisibility(View.VISIBLE);
            findViewById(R.id.et_password).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_password_hint).setVisibility(View.VISIBLE);

        }

    }

    public void showBankcardPasswordWithPersonInfo()
    {
       
        llSwiperInfo.removeAllViews();
        // Same as the start of showBankcardPassword, but without any of its layout choices.
        llPassword.setVisibility(View.VISIBLE);
    }
    public void showBankBalance(String cardNumber,String amount)
	{
		// The password is cleared here, so a second balance query starts with an empty field.
		llSwiperInfo.removeAllViews();
		llSwiperInfo.setVisibility(View.GONE);
		llPassword.setVisibility(View.GONE);
		llBankCard.setVisibility(View.VISIBLE);
		 et_pay_pwd.setText("");
		tv_cardId.setText(cardNumber);
		tv_cardBalance.setText(amount);
	}
    
    /**
     * Both password fields start unfocusable, so tapping them never opens the system keyboard. On
     * touch-up a field becomes focusable and opens the popup. The input type is TYPE_NULL only
     * while the touch is forwarded, which places the cursor without the system keyboard, and is
     * then restored. Losing focus closes the popup and makes the field unfocusable again.
     */
    private void showPwKey() {

        et_pay_pwd.setText("");
        et_pay_pwd.setFocusable(false);
        et_pay_pwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;

                View view = getWindow().peekDecorView();
                if (view != null && view.getWindowToken() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                if (event.getAction() == MotionEvent.ACTION_UP){
                	v.setFocusableInTouchMode(true);
					v.setFocusable(true);
                    v.requestFocus();

                    // The popup opens unless one already exists, is showing and was opened by a
                    // touch. Repeated taps therefore do not stack popups.
                    if( !(( popup!=null&&popup.isShowing()&&isShowing)))
                    {
                    	 LogUtil.printInfo("onTouch");

	                    clearViews();
	                    isCapital=false;
	                    isShowing=true;
	            		int inputback = ((EditText) v).getInputType();// 暂时记录输入类型
	            		((EditText) v).setInputType(InputType.TYPE_NULL);// 不显示系统键盘
	            		showKeyboard();
	            		((EditText) v).onTouchEvent(event);// 调用系统事件
	            		((EditText) v).setInputType(inputback);// 恢复输入类型值

	            		String str = et_pay_pwd.getText().toString();
	            		et_pay_pwd.setSelection(str.length());
                    }
                    // Returning true on touch-up means the field's own handling is skipped for
                    // that event, since it was already forwarded above. Other touch events return
                    // false and get the default handling.
                    flag = true;
                }
                return flag;
            }
        });

        et_pay_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                     LogUtil.printInfo("失去焦点");
                     et_pay_pwd.setFocusable(false);
                    clearViews();
                    isShowing=false;
                }
            }
        });

        // The account password field gets the same handling. Its focus-loss handler also calls
        // scrollTo(0) and asks for garbage collection.
        et_acc_pay_pwd.setText("");
        et_acc_pay_pwd.setFocusable(false);
        et_acc_pay_pwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;

                View view = getWindow().peekDecorView();
                if (view != null && view.getWindowToken() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                if (event.getAction() == MotionEvent.ACTION_UP){
                	v.setFocusableInTouchMode(true);
					v.setFocusable(true);
                    v.requestFocus();

                    if( !(( popup!=null&&popup.isShowing()&&isShowing)))
                    {
                    	 LogUtil.printInfo("onTouch");

	                    clearViews();
	                    isCapital=false;
	                    isShowing=true;
	            		int inputback = ((EditText) v).getInputType();// 暂时记录输入类型
	            		((EditText) v).setInputType(InputType.TYPE_NULL);// 不显示系统键盘
	            		showKeyboard();
	            		((EditText) v).onTouchEvent(event);// 调用系统事件
	            		((EditText) v).setInputType(inputback);// 恢复输入类型值

	            		String str = et_acc_pay_pwd.getText().toString();
	            		et_acc_pay_pwd.setSelection(str.length());
                    }
                    flag = true;
                }
                return flag;

            }
        });

        et_acc_pay_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    LogUtil.printInfo("失去焦点");
                    et_acc_pay_pwd.setFocusable(false);
                    clearViews();
                    isShowing=false;
                    System.gc();
                    scrollTo(0);
                }
            }
        });
    }

    /**
     * Only writes a log line. The offset passed in is not used.
     */
    private void scrollTo(int y)
    {
    	    LogUtil.printInfo("scroll");
    }

    /**
     * Empties the key container, drops the popup's views and dismisses it. btn_number is not
     * cleared, so it still points at the last popup's button.
     */
    private void clearViews() {
        if (container != null) {
            container.removeAllViews();
        }
        container = null;
        btn_character = null;
        btn_symbol = null;
        viewFlipper = null;
        popView = null;

        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;

        System.gc();
    }

    /**
     * Builds a new popup on every call, always starting on the digit page. A focusable popup with
     * a background drawable is what lets touches outside it close it. The flip interval is 600000
     * ms, which is ten minutes between automatic flips.
     */
    private void showKeyboard() {
    	scrollTo(100);
    	LogUtil.printError("show");
        keyboardIndex = 0;
        layoutInflater = CommonPayConfirmActivity.this.getLayoutInflater();
        popView = layoutInflater.inflate(R.layout.popwindow_keyboard,null);
        popup = new PopupWindow(popView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
        viewFlipper = (ViewFlipper) popView.findViewById(R.id.viewFlipper1);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.drawable.animation_in_from_bottom));
        viewFlipper.setFlipInterval(600000);
        popup.setFocusable(true);
        popup.setWidth(LayoutParams.MATCH_PARENT);
        popup.setHeight(LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation((View) findViewById(R.id.linearLayout1),Gravity.BOTTOM, 0, 0);
        viewFlipper.startFlipping();

        Button btn_pre = (Button) popView.findViewById(R.id.btn_pre);
        btn_pre.setOnClickListener(btn_clickListener);
        Button btn_item_next = (Button) popView.findViewById(R.id.btn_next);
        btn_item_next.setOnClickListener(btn_clickListener);
        Button btn_finish = (Button) popView.findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(btn_clickListener);
        btn_number = (Button) popView.findViewById(R.id.btn_number);
        btn_number.setOnClickListener(btn_clickListener);
        btn_character = (Button) popView.findViewById(R.id.btn_character);
        btn_character.setOnClickListener(btn_clickListener);
        btn_symbol = (Button) popView.findViewById(R.id.btn_symbol);
        btn_symbol.setOnClickListener(btn_clickListener);
        container = (LinearLayout) popView.findViewById(R.id.llkeyboard);
        popView.findViewById(R.id.btn_keyboard_ok).setOnClickListener(btn_clickListener);

        // switchView needs container, which is set just above, so this call must stay last.
        switchView(keyboardIndex);
    }

	/**
	 * Stops discovery, unregisters both receivers and posts the release of the static reader. The
	 * release runs after onDestroy returns and sets the shared adapter back to null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
        System.gc();
        LogUtil.printError("onDestroy");
        if (mBtAdapter != null){
            mBtAdapter.cancelDiscovery();
        }
        try {
		    clear();
            unregisterHeadsetPlugReceiver();
            unregisterBlueToothReceiver();
        }catch (Exception e)
        {
            e.printStackTrace();
        }


        if (adapter != null){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adapter != null){
                            adapter.releaseCSwiper();
                            adapter = null;
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
	}


    /**
     * For pay tool "01", the action becomes JFPalCardPay3 for merchant 0009000004 and JFPalCardPay
     * for every other merchant. Merchants 0002000002 and 0004000001 with JFPalCardPay go to
     * setPersonPay, other JFPalCardPay payments to setJfpalCardPay, and 0009000004 to
     * setPersonPay. Every other action is an account payment, which adds the account password and
     * sends.
     */
    private void sendRequest() {
        if (payInfo.getPayTool().equals("01")){
            if (payInfo.getMerchantId().equals("0009000004")){
                payInfo.setDoAction("JFPalCardPay3");
            }else {
                payInfo.setDoAction("JFPalCardPay");
            }
        }

        if ((payInfo.getMerchantId().equals("0002000002")||payInfo.getMerchantId().equals("0004000001") ||payInfo.getMerchantId().equals("0002000002"))
                && "JFPalCardPay".equals(payInfo.getDoAction())) {
            setPersonPay();
        } else if ("JFPalCardPay".equals(payInfo.getDoAction())) {
            setJfpalCardPay();
        }else if ("JFPalCardPay3".equals(payInfo.getDoAction())&&payInfo.getMerchantId().equals("0009000004")){
            setPersonPay();
        } else {
            payInfo.setPwd(et_acc_pay_pwd.getText().toString());
            AddHashMap("password", payInfo.getPwd());

            // 第三方接入的支付参数
            if (payInfo.getBranchType() == 2) {

                LogUtil.printInfo(TAG, "第三方进来的支付参数：" + "支付分支-->" + payInfo.getBranchType());
                AddHashMap("branchType", "" + payInfo.getBranchType());

                LogUtil.printInfo(TAG, "第三方进来的支付参数：" + "sdkSing-->" + payInfo.getsParams().getSign());
                AddHashMap("sdksign", payInfo.getsParams().getSign());

                LogUtil.printInfo(TAG, "第三方进来的支付参数：" + "returnUrl-->" + payInfo.getsParams().getNotifyServer());
                AddHashMap("returnUrl", URLEncoder.encode(payInfo.getsParams().getNotifyServer()));

                LogUtil.printInfo(TAG, "第三方进来的支付参数：" + "partnerId-->" + payInfo.getsParams().getPartnerId());
                AddHashMap("partnerId", payInfo.getsParams().getPartnerId());

                LogUtil.printInfo(TAG, "第三方进来的支付参数：" + "orderAmt-->" + payInfo.getTransactAmount());
                AddHashMap("orderAmt", payInfo.getTransactAmount());
                AddHashMap("subPartnerId", payInfo.getsParams().getSubPartnerId());

            }
            startAction(getResources().getString(R.string.msg_wait_to_pay), false);
        }
    }


    /**
     * The holder's name and ID are checked only for merchant 0004000009 with product 0000000000. A
     * failed check returns after its toast and sends nothing.
     */
    private void setJfpalCardPay() {
        if (payInfo.getMerchantId().equals("0004000009") &&  payInfo.getProductId().equals("0000000000"))
        {
            //检查 名字和证件号 格式
            if (!checkDuoDuoData()) {
                return;
            }
        }
        setJfpalCardPayParams();

    }

    private void setJfpalCardPayParams() {
        final int len = et_pay_pwd.getText().toString().length();
        // A length of 0 is accepted for readers that take the PIN themselves. Any other length
        // except 6 gets the mismatch toast. For example, a five-digit entry is refused.
        if (len == 0 || len == 6) {

            if (payInfo.getMerchantId().equals("0009000004")) {
                payInfo.setDoAction("JFPalCardPay3");
            } else {
                payInfo.setDoAction("JFPalCardPay");
            }

            AddHashMap("mobileNo", payInfo.getPhoneNum());
            AddHashMap("cardInfo", payInfo.getCardNum());
            // Bluetooth types 8214, 8215, 8216, 8224 and 8217 send the typed password. Other
            // Bluetooth readers send the PIN from adapter.getPin(). Audio readers always send the
            // typed password.
            if (isBlueToothSwiper) {
                if (deviceType == 8214 || deviceType == 8215 || deviceType == 8216 || deviceType == 8224 || deviceType == 8217) {
                    AddHashMap("cardPassword", payInfo.getCardPwd());
                } else {
                    AddHashMap("cardPassword", adapter.getPin());
                }
            } else {
                AddHashMap("cardPassword", payInfo.getCardPwd());
            }

            // 第三方接入的支付参数
            if (payInfo.getBranchType() == 2 || payInfo.getBranchType() == 3) {

                LogUtil.printInfo(TAG, "第三方进来的支付参数：" + "支付分支-->" + "2");
                AddHashMap("branchType", "2");

                LogUtil.printInfo(TAG, "第三方进来的支付参数：" + "sdkSing-->" + payInfo.getsParams().getSign());
                AddHashMap("sdksign", payInfo.getsParams().getSign());

                LogUtil.printInfo(TAG, "第三方进来的支付参数：" + "returnUrl-->" + payInfo.getsParams().getNotifyServer());
                AddHashMap("returnUrl", payInfo.getsParams().getNotifyServer());

                LogUtil.printInfo(TAG, "第三方进来的支付参数：" + "partnerId-->" + payInfo.getsParams().getPartnerId());
                AddHashMap("partnerId", payInfo.getsParams().getPartnerId());

                LogUtil.printInfo(TAG, "第三方进来的支付参数：" + "orderAmt-->" + payInfo.getTransactAmount());
                AddHashMap("orderAmt", payInfo.getTransactAmount());
                AddHashMap("orgOrderNo", payInfo.getsParams().getOrderId());
                AddHashMap("subPartnerId", payInfo.getsParams().getSubPartnerId());

            } else {
                AddHashMap("orderAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
            }

            LogUtil.printInfo(TAG, "第三方进来的支付参数：" + "productId-->" + payInfo.getProductId());
            AddHashMap("productId", payInfo.getProductId());
            AddHashMap("merchantId", payInfo.getMerchantId());
            AddHashMap("orderId", payInfo.getOrderId());
            AddHashMap("parameter", SwipeController.getSwipeShortNameForType(this, adapter.getDeviceType()));

            if (payInfo.getMerchantId().equals("0004000009") && payInfo.getProductId().equals("0000000000")) {
                AddHashMap("userName", et_card_name.getText().toString().replace("•", "·"));//要把 • 还原为 · 请求服务器
                AddHashMap("cardId", et_card_iden.getText().toString());
            }
            startAction(getResources().getString(R.string.msg_wait_to_pay), false);
        } else {
            Toast.makeText(CommonPayConfirmActivity.this,getResources().getString(R.string.msg_error_bank_pwd_not_match),Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 检测 并提示 多多 需要的真实姓名和身份证号码
     */
    private boolean checkDuoDuoData() {


        // The checks run in order and stop at the first failure: the name must not be empty, must
        // pass the Chinese-name check after "•" becomes "·", and a name with "·" must be 2 to 15
        // characters long. The trimmed ID number must not be empty and must be exactly 18
        // characters; a 17-character ID is refused.
        if (et_card_name.getText().toString().length() == 0) {
            Toast.makeText(CommonPayConfirmActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.hint_real_name)),Toast.LENGTH_SHORT).show();
            return false;
        } else if (StringUtils.checkChineseName(et_card_name.getText().toString().replace("•", "·")) == false) {
            Toast.makeText(CommonPayConfirmActivity.this,getResources().getString(R.string.check_chinese_not_match),Toast.LENGTH_SHORT).show();
            return false;
        }else if((et_card_name.getText().toString().contains("·")) &&(et_card_name.getText().toString().length() < 2||et_card_name.getText().toString().length()>15)){
            // 复姓名
            Toast.makeText(CommonPayConfirmActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.hint_real_name)),Toast.LENGTH_SHORT).show();
            return false;
        }

        if (et_card_iden.getText().toString().trim().length() == 0) {
            Toast.makeText(CommonPayConfirmActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.hint_identity)),Toast.LENGTH_SHORT).show();

            return false;
        } else if (et_card_iden.getText().toString().trim().length() != 18) {
            Toast.makeText(CommonPayConfirmActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.hint_identity_right)),Toast.LENGTH_SHORT).show();

            return false;
        }
        return true;
    }


    /**
     * After the same 0-or-6 length check, this opens HandSignActivity with payInfo and deviceType.
     * The Bluetooth password is picked by type, in the same way as in setJfpalCardPayParams. Audio
     * readers put no cardPassword extra on the intent.
     */
    private void setPersonPay() {
        final int len = et_pay_pwd.getText().toString().length();
        if (!(len == 0 || len == 6)) {
            Toast.makeText(CommonPayConfirmActivity.this,getResources().getString(R.string.msg_error_bank_pwd_not_match),Toast.LENGTH_SHORT).show();
        } else {

            Intent it = new Intent(this, HandSignActivity.class);

            if (isBlueToothSwiper) {
                if (deviceType == 8214 || deviceType == 8215 || deviceType == 8216 || deviceType == 8224 || deviceType == 8217) {
                    it.putExtra("cardPassword", payInfo.getCardPwd());
                } else {
                    it.putExtra("cardPassword", adapter.getPin());
                }
            }


            it.putExtra("deviceType", deviceType);
            it.putExtra("payInfo", payInfo);
            startActivityForResult(it, 0);
        }
    }


    /**
     * Page 0 places OrderEncoder.reOrder()'s first ten digits on btn_digital1 through
     * btn_digital10, so digit[0] lands on btn_digital1; each button's tag is its digit. Page 1
     * tags btn_character1 to btn_character26 with 65 + i, that is 65 to 90, and keeps the labels
     * the layout gives them. Page 2 tags the ten symbol keys 0 to 9.
     */
    void switchView(int index) {
        container.removeAllViews();

        if (0 == index) {
            // 显示数字键盘
            View keyboardsView = getLayoutInflater().inflate(R.layout.keyboard_digitals, null);
            OrderEncoder re = new OrderEncoder();
            int[] digital = re.reOrder();
            // 清除按钮
            Button btn_clear = (Button) keyboardsView.findViewById(R.id.btn_clear);
            btn_clear.setOnClickListener(btn_clickListener);
            // 重设数字
            for (int i = 0; i < 10; i++) {
                // 设置数字
                String btnStr = MessageFormat.format("btn_digital{0}",Integer.toString(i + 1));
                // Key ids are looked up by name at run time, so the keyboard layouts must keep
                // this naming for every key.
                int id = this.getResources().getIdentifier(btnStr, "id",getPackageName());
                Button btn_digital = (Button) keyboardsView.findViewById(id);
                btn_digital.setText(Integer.toString(digital[i]));
                btn_digital.setTag(Integer.valueOf(digital[i]));
                btn_digital.setOnClickListener(btn_clickListener);
            }

            container.addView(keyboardsView);
        } else if (1 == index) {
            // 显示字母键盘
            View keyboardsView;

            if (isCapital) {
                keyboardsView = getLayoutInflater().inflate(R.layout.keyboard_character_capital, null);

            } else {
                keyboardsView = getLayoutInflater().inflate(R.layout.keyboard_character, null);

            }
            // 清除按钮
            Button btn_clear = (Button) keyboardsView.findViewById(R.id.btn_clear);
            btn_clear.setOnClickListener(btn_clickListener);
            // 大小写切换
            Button btn_shift = (Button) keyboardsView.findViewById(R.id.btn_shift);
            btn_shift.setOnClickListener(btn_clickListener);
            // 重设字符
            for (int i = 0; i < 26; i++) {
                // 设置字母
                String btnStr = MessageFormat.format("btn_character{0}",Integer.toString(i + 1));
                int id = this.getResources().getIdentifier(btnStr, "id",getPackageName());
                Button btn_character = (Button) keyboardsView.findViewById(id);
                btn_character.setTag(i + 65);
                btn_character.setOnClickListener(btn_clickListener);
            }


            container.addView(keyboardsView);
        } else {
            // 显示符号键盘
            View keyboardsView = getLayoutInflater().inflate(R.layout.keyboard_symbol, null);
            // 清除按钮
            Button btn_clear = (Button) keyboardsView.findViewById(R.id.btn_clear);
            btn_clear.setOnClickListener(btn_clickListener);
            // 重设符号
            for (int i = 0; i < 10; i++) {
                // 设置符号
                String btnStr = MessageFormat.format("btn_symbol{0}",Integer.toString(i + 1));
                int id = this.getResources().getIdentifier(btnStr, "id",getPackageName());
                Button btn_symbol = (Button) keyboardsView.findViewById(id);
                btn_symbol.setTag(i);
                btn_symbol.setOnClickListener(btn_clickListener);
            }

            container.addView(keyboardsView);
        }
    }

	@Override
	protected void onPause() {
		// Only logs. The reader is not stopped when the screen pauses.
		LogUtil.printInfo("onPause");
		super.onPause();
	}
	/**
	 * A plain dialog with an OK button that only closes it. Nothing else depends on the user's
	 * answer.
	 */
	public void showDetectNoBlueToothDialog() {
		LogUtil.printError("MSG_SWIPER_DETECT_NO_BLUEBOOTH");
		new AlertDialog.Builder(CommonPayConfirmActivity.this)
				.setTitle(R.string.hint_info)
				.setIcon(R.drawable.icon)
				.setMessage("请检查蓝牙刷卡器是否已经打开!")
				.setPositiveButton(
						R.string.button_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * The read runs on a new thread because the reader calls can block. Types not in the list read
	 * through startCSwiperEx and, when it returns a number, post 115. The listed types start an
	 * asynchronous read whose result arrives through onDecodeCompleted. The transaction log number
	 * is used both as the random bytes and as payInfo's transLogNo.
	 */
	private void swiperCard() throws Exception {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					// devices not listed here read the card synchronously through startCSwiperEx
					if (deviceType != 8193
							&& deviceType != 8197
							&& deviceType != 8198
							&& deviceType != 8209
							&& deviceType != 8199
							&& deviceType != 8201
							&& deviceType != 8208
							&& deviceType != 8211
							&& deviceType != 8210
							&& deviceType != 8216
							&& deviceType != 8212
							&& deviceType != 8213
							&& deviceType != 8215
							&& deviceType != 8217
							&& deviceType != 8224) {
						byte[] random = Util.HexToBin(CryptoUtils.getInstance().getTransLogNo());
						for (int i = 0; i < random.length; i++)
							LogUtil.printInfo(Integer.toHexString(random[i]));
						CryptoUtils.getInstance().setTransLogUpdate(false);
						LogUtil.printError(CryptoUtils.getInstance().getTransLogNo());
						payInfo.setTransLogNo(CryptoUtils.getInstance().getTransLogNo());
						CommonPayConfirmActivity.this
								.updateUI
								.sendMessage(CommonPayConfirmActivity.this.updateUI
										.obtainMessage(
												11,
												getResources().getString(R.string.hint_msg_please_swiper)));
						String swiperRet;
						// A balance query passes "000" as the amount. A payment passes the real
						// amount encoded for the reader.
						if(payInfo.getDoAction().equals("BankCardBalance")){
							swiperRet = adapter.startCSwiperEx(random, payInfo.getOrderId().getBytes(), "000");
						}else{
						  LogUtil.printInfo("money:=" + MoneyEncoder.encodeForSwiper(payInfo.getRealAmt()));
						  swiperRet = adapter.startCSwiperEx(random, payInfo.getOrderId().getBytes(), MoneyEncoder.encodeForSwiper(payInfo.getRealAmt()));
						}
						if (!StringUtil.isBlank(swiperRet)) {
							LogUtil.printInfo("刷卡成功");
							// Pay tool "01" switches the action to JFPalCardPay; a balance query stays one.
							if(payInfo.getPayTool().equals("01") && !payInfo.getDoAction().equals("BankCardBalance")){
								payInfo.setDoAction("JFPalCardPay");
							}
							// Type 8196 prefixes the card number with FD and every other type with
							// FE, so the server can tell the two readers apart.
							if (deviceType == 8196) {
								payInfo.setCardNum("FD" + swiperRet);
							} else {
								payInfo.setCardNum("FE" + swiperRet);
							}
							CommonPayConfirmActivity.this
									.updateUI
									.sendMessage(CommonPayConfirmActivity.this.updateUI
											.obtainMessage(115,
													"成功"));
						}
					} else {
						// Most starts below pass mode 3. Types 8210 and 8216 pass mode 0 with the
						// order ID parsed as hex instead of its raw bytes.
						int ctrlmode = 3;
						byte[] random = Util.HexToBin(CryptoUtils.getInstance().getTransLogNo());
						for (int i = 0; i < random.length; i++)
							LogUtil.printInfo("random=" + Integer.toHexString(random[i]));
						CryptoUtils.getInstance().setTransLogUpdate(false);
						LogUtil.printError(CryptoUtils.getInstance().getTransLogNo());
						payInfo.setTransLogNo(CryptoUtils.getInstance().getTransLogNo());
						if (deviceType != 8212 && deviceType != 8215) {
							if (deviceType == 8213) {
								LogUtil.printInfo("swiperCard->deviceType=" + deviceType);
								String amount = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
								// A balance query sets the amount to "0" as an INQUIRY. A payment
								// sets the ICC-encoded real amount as GOODS, with an empty
								// encoding becoming "0". The currency argument is "156" in every
								// case.
								if ("BankCardBalance".equals(payInfo.getDoAction())) {
									adapter.setAmount("0", "amount", "156",
													QPOSService.TransactionType.INQUIRY);
								} else {
									amount = amount.equals("") ? "0" : amount;
                                    adapter.setAmount(amount, "amount", "156",
                                            QPOSService.TransactionType.GOODS);
                                }
								adapter.startCSwiper(ctrlmode, random, payInfo.getOrderId().getBytes(), 40);
							} else if (deviceType == 8211) {
								String amount = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
								if ("BankCardBalance".equals(payInfo.getDoAction())) {
									adapter.setAmount("0", "amount", "156",
											QPOSService.TransactionType.INQUIRY);
								} else {
                                    amount = amount.equals("") ? "0" : amount;
                                    adapter.setAmount(amount, "amount", "156",
                                            QPOSService.TransactionType.GOODS);
                                }
								adapter.startCSwiper(ctrlmode, random, payInfo.getOrderId().getBytes(), 40);
							} else if (deviceType == 8210) {
                                LogUtil.printInfo("swiperCard->deviceType=" + deviceType);
                                String amount = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
                                if ("BankCardBalance".equals(payInfo.getDoAction())) {
                                    adapter.setAmount("0", "amount", "156",
                                            QPOSService.TransactionType.INQUIRY);
                                } else {
                                    amount = amount.equals("") ? "0" : amount;
                                    adapter.setAmount(amount, "amount", "156",
                                            QPOSService.TransactionType.GOODS);
                                }
                                LogUtil.printInfo("orderID=>" + payInfo.getOrderId());
                                adapter.startCSwiper(0, random, ISOUtils.hex2byte(payInfo.getOrderId()), 60);
                            } else if (deviceType == 8224) {
                                // Type 8224 encodes the transaction amount rather than the real
                                // amount, and uses its own setter with CTransType values.
                                String amount = MoneyEncoder.encodeToIcc(payInfo.getTransactAmount());
                                if ("BankCardBalance".equals(payInfo.getDoAction())) {
                                    adapter.setAmountForDL("0", "amount", "156", CTransType.QUERY);
                                } else {
                                    amount = amount.equals("") ? "0" : amount;
                                    adapter.setAmountForDL(amount, "amount", "156", CTransType.TRADE);
                                }
                                adapter.startCSwiper(ctrlmode, random, payInfo.getOrderId().getBytes(), 60);
                            } else if (deviceType == 8216) {
                                LogUtil.printInfo("swiperCard->deviceType=" + deviceType);
                                String amount = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
                                if ("BankCardBalance".equals(payInfo.getDoAction())) {
                                    adapter.setAmount("0", "amount", "156", QPOSService.TransactionType.INQUIRY);
                                } else {
                                    amount = amount.equals("") ? "0" : amount;
                                    adapter.setAmount(amount, "amount", "156", QPOSService.TransactionType.GOODS);
                                }
                                LogUtil.printInfo("orderID=>" + payInfo.getOrderId());
                                adapter.startCSwiper(0, random, ISOUtils.hex2byte(payInfo.getOrderId()), 60);
                            } else if (deviceType == 8197) {
								// The reader is stopped before restarting. The order ID and the
								// random bytes are both passed as lowercase hex text.
								adapter.stopCSwiper();
								adapter.startCSwiper(byteArray2HexString(payInfo.getOrderId().getBytes()), byteArray2HexString(random));
							} else if (deviceType == 8198) {
								LogUtil.printError(TAG+"IZ刷卡器", "设置金额");
								// For type 8198 the amount is set after the read starts and under
								// the "cashbackAmount" name. A balance query passes an empty
								// amount.
								adapter.startCSwiper(CryptoUtils.getInstance().getTransLogNo(), payInfo.getOrderId());
								if ("BankCardBalance".equals(payInfo.getDoAction())) {
									adapter.setAmount("", "cashbackAmount", "156", QPOSService.TransactionType.INQUIRY);
								} else {
									adapter.setAmount(MoneyEncoder.encodeToIcc(payInfo.getTransactAmount()), "cashbackAmount", "156", QPOSService.TransactionType.GOODS);
								}
							} else if (deviceType == 8199) {
								// Type 8199 also sets the amount after starting, but a balance
								// query passes "0" instead of an empty amount.
								adapter.startCSwiper(payInfo.getOrderId(), byteArray2HexString(random));
								if ("BankCardBalance".equals(payInfo.getDoAction())) {
									adapter.setAmount("0", "cashbackAmount", "156", QPOSService.TransactionType.INQUIRY);
								} else {
									adapter.setAmount(MoneyEncoder.encodeToIcc(payInfo.getTransactAmount()), "cashbackAmount", "156", QPOSService.TransactionType.GOODS);
								}
							} else if (deviceType == 8208) {
								adapter.stopCSwiper();
								adapter.startCSwiper(byteArray2HexString(payInfo.getOrderId().getBytes()), 
										byteArray2HexString(random), payInfo);
							} else if (deviceType != 8193
                                    && deviceType != 8209
                                    && deviceType != 8217
                                    && deviceType != 8201) {
								// Types 8193, 8209, 8217 and 8201 use the TransactionInfo path
								// below. Any other type in this branch gets the generic mode-3
								// start.
								adapter.startCSwiper(ctrlmode, random, payInfo.getOrderId().getBytes(), 40);
							} else {
								// The date and time are split on the space. Dropping the first two
								// characters turns the eight-digit year-month-day into six digits,
								// and the time part stays as six digits. Currency "0156" and type
								// "00" complete the transaction info.
								SimpleDateFormat myFmt = new SimpleDateFormat(
										"yyyyMMdd HHmmss");
								String[] date = myFmt.format(new Date()).split(
										" ");
								TransactionInfo info = new TransactionInfo();
								TransactionDateTime dateTime = new TransactionDateTime();
								String dateTimeStr = date[0].substring(2);
								LogUtil.printInfo(getClass().getSimpleName(), "dateTimeStr:" + dateTimeStr);
								dateTime.setDateTime(dateTimeStr);
								TransationTime time = new TransationTime();
								String timeStr = date[1];
								LogUtil.printInfo(getClass().getSimpleName(), "timeStr:" + timeStr);
								time.setTime(timeStr);
								TransationCurrencyCode currencyCode = new TransationCurrencyCode();
								currencyCode.setCode("0156");
								TransationType type = new TransationType();
								type.setType("00");
								info.setDateTime(dateTime);
								info.setCurrencyCode(currencyCode);
								info.setTime(time);
								info.setType(type);
								int cardStatus = Util.binaryStr2Byte("11100111");
								String money = "";
								// The amount is the same with or without a balance query: types
								// 8193, 8217 and 8201 use the transaction amount, and 8209 uses
								// the real amount.
								if (deviceType == 8193 || deviceType == 8217 ||
                                        deviceType == 8201) {
                                    if ("BankCardBalance".equals(payInfo.getDoAction())) {
										money = MoneyEncoder.encodeToIcc(payInfo.getTransactAmount());
									}
									money = MoneyEncoder.encodeToIcc(payInfo.getTransactAmount());
								} else if (deviceType == 8209) {
									if ("BankCardBalance".equals(payInfo.getDoAction())) {
										money = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
									}
									money = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
								}
								if (deviceType == 8209
                                        || deviceType == 8217) {
									// Types 8209 and 8217 are reset first. The other types here
									// start directly with the same arguments.
									adapter.resetCSwiper();
									adapter.startCSwiper(cardStatus, random, money, payInfo.getOrderId().getBytes(),
											40, info);
								} else {
									adapter.startCSwiper(cardStatus, random, money, payInfo.getOrderId().getBytes(),
											40, info);
								}
							}
						} else {
							// Types 8212 and 8215 set the amount the same way as the QPOS-style
							// readers above, then start with mode 3.
							LogUtil.printInfo("swiperCard->deviceType=" + deviceType);
							String amount = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
							if ("BankCardBalance".equals(payInfo.getDoAction())) {
								adapter.setAmount("0", "amount", "156", QPOSService.TransactionType.INQUIRY);
							} else {
                                amount = amount.equals("") ? "0" : amount;
                                adapter.setAmount(amount, "amount", "156", QPOSService.TransactionType.GOODS);
                            }
							LogUtil.printInfo("payInfo.getOrderId()"+ payInfo.getOrderId());
							adapter.startCSwiper(ctrlmode, random, payInfo.getOrderId().getBytes(), 40);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Stops the reader if there is one. Any exception is only printed, so an unplug never stops
	 * the screen.
	 */
	private void disconnectSwiper() {
        LogUtil.printInfo("disconnectSwiper");
		try {
			if(adapter != null)
			adapter.stopCSwiper();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the type, releases the old adapter (except for 8200) and builds a new one. Types
	 * 8200 and 8209 reconnect to the stored Bluetooth device and return without connectCSwiper.
	 * Any type not listed, 8196 included, gets a CDspreadSwiper.
	 */
	public void connectSwiper(int deviceType) {
		swiperType = deviceType;
		if (adapter != null && deviceType != 8200) {
			//连接前先释放
			adapter.releaseCSwiper();
		}
		switch (deviceType) {
		case 8193: {
			adapter = new CItronSwiper(this, CommandType.F2FTYPE, listener, 8193);
			break;
		}
		case 8196: {
			adapter = new CItronSwiper(this, CommandType.F2FTYPE, listener, 8196);
			break;
		}
		case 8197: {
			adapter = new CBbposSwiper(this, listener);
			break;
		}
		case 8198: {
			adapter = new CDspreadSwiper(this, listener, new Handler(Looper.myLooper()));
			break;
		}
		case 8199: {
			adapter = new CNewlandSwiper(this, listener);
			break;
		}
		case 8200: {
			// This needs mbluetoothDevice, which is set only by tapping a row in the Bluetooth
			// list.
			connectBlueTooth(mbluetoothDevice.getAddress());
			return;
		}
		case 8201: {
			adapter = new CItronSwiper(this, CommandType.F2FTYPE, listener, 8201);
			break;
		}
		case 8208: {
			adapter = new CXiangyuanSwiper(this, listener, new Handler(Looper.myLooper()));
			break;
		}
		case 8209: {
			adapter = new CItronBluetoothSwiper(this, CommandType.FSKTYPE, listener, 8209);
			posType = POS_TYPE.BLUETOOTH;
			connectBlueTooth(mbluetoothDevice.getAddress());
			return;
		}
		default: {
			adapter = new CDspreadSwiper(this, listener, new Handler(Looper.myLooper()));
			break;
		}
		}

		if (adapter != null) {
			adapter.connectCSwiper();
		}
	}
	
	
	private String byteArray2HexString(byte[] random) {

		StringBuilder sb = new StringBuilder(random.length);
		for (byte mByte : random) {
			// Adding 0x100 forces three hex digits and substring(1) keeps the last two. For
			// example, 0x0A gives "10a", then "0a"; -1 masks to 0xff and gives "1ff", then "ff".
			// The output is lowercase.
			sb.append(Integer.toString((mByte & 0xff) + 0x100, 16).substring(1));
		}

		LogUtil.printInfo("random:" + sb.toString());

		return sb.toString();
	}

	/**
	 * Upper-case hex from the table, two characters per byte: 0x9F gives "9F". A null array
	 * returns null, not an empty string.
	 */
	private static String byteArray2Hex(byte[] raw) {
		if (raw == null)
			return null;
		final StringBuilder hex = new StringBuilder(2 * raw.length);
		for (final byte b : raw) {
			hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
		}
		return hex.toString();
	}

	/**
	 * Shows the message without waiting: a dialog for card payments and balance queries, a toast
	 * for everything else. It writes the issuer data back to the IC on another thread and keeps
	 * copies for onICResponse. Audio-reader account payments then close with result 131. A waiting
	 * callback gets the error too.
	 */
	@Override
	public void onError(IpayXMLData xmlData, String errorCode, String errorMsg) {
		LogUtil.printError("errorCode:" + errorCode + " errorMsg:" + errorMsg);
		new Thread() {
			@Override
			public void run() {
				if (payInfo.getDoAction().equals("JFPalCardPay") || payInfo.getDoAction().equals("BankCardBalance")) {
					showAlertDialog(errorMsg);
				} else {
					showToast(errorMsg);
				}
			}
		}.start();

		// 将数据写回IC
		new Thread() {
			@Override
			public void run() {
				writeDataBackToIC(adapter, deviceType, xmlData);
			}
		}.start();
		savedXmlData = (IpayXMLData) xmlData.clone();
		savedPayInfo = (PayInfo) payInfo.clone();
		LogUtil.printInfo(getClass().getSimpleName(), "onError commomPayComfirmActivirty");
		// 如果相应失败退出本页面
		if (posType != POS_TYPE.BLUETOOTH) {
			if (!payInfo.getDoAction().equals("JFPalCardPay") && !payInfo.getDoAction().equals("BankCardBalance")) {
				setResult(131);
				finish();
			}
		}
		// 回传商家报错信息
		JfpalApplication jfpalApplication = (JfpalApplication) getApplication();
		if (jfpalApplication.getCallbackContext() != null) {
			sendSDKResult(xmlData);
		}

	}

	/**
	 * Any result other than "0000" goes to onError. Otherwise, card payments (pay tool "01") first
	 * write the issuer's answer back to the IC card, and then the action decides what follows: the
	 * code countdown, the balance view, the contacts screen, the holder form, the success screen
	 * or the partner flow.
	 */
	@Override
	protected void handleResult(IpayXMLData xmlData) {
		LogUtil.printInfo("CommonPayConfirm handleResult");
		if (!mEXMLData.getResultValue().equals("0000")) {
			this.onError(xmlData,xmlData.getResultValue(),xmlData.getResultMessage());
		}else{
		mEXMLData = xmlData;
		if (payInfo.getPayTool().equals("01")) {
			// 如果支付方式为刷卡支付，则将IC相关信息写回
			LogUtil.printInfo("支付方式为刷卡支付-->IC 回写");
			savedXmlData = (IpayXMLData) mEXMLData.clone();
			savedPayInfo = (PayInfo) payInfo.clone();
			writeDataBackToIC(adapter, deviceType, savedXmlData);
		}
		if (payInfo.getDoAction().equals("GetMobileMac")) {
			LogUtil.printInfo("action->GetMobileMac:账户支付获取短信验证码成功");
			haveGetValidate = true;
			getMobileMacSuccess();
		} else if (payInfo.getDoAction().equals("BankCardBalance")) {
			LogUtil.printInfo("action->BankCardBalance:余额查询成功");
			haveGetValidate = false;
			// 显示余额
			showBankBalance(cardIdStr, MoneyEncoder.decodeFormat(xmlData.getBalanceValue()));
		} else if (payInfo.getDoAction().equals("SearchContactsPerson")) {
			LogUtil.printInfo("action->SearchContactsPerson:查询联系人成功");
			haveGetValidate = false;
			// 跳转到联系人界面
			if (xmlData.getJSONData() != null) {
				Intent it = new Intent(CommonPayConfirmActivity.this, TransferContactsHistory.class);
				it.putExtra("contactsList", xmlData.getJSONData());
				startActivityForResult(it, 0);
			}
		} else if (payInfo.getDoAction().equals("QueryHoldCardPerson") && payInfo.getMerchantId().equals("0004000009")
				&& payInfo.getProductId().equals("0000000000")) {
			LogUtil.printInfo("action->QueryHoldCardPerson:查询持卡人信息成功");
			haveGetValidate = false;
			// 根据查到的持卡人信息显示姓名和身份证号
			String[] s = xmlData.getPrintInfo() == null ? new String[0] : xmlData.getPrintInfo().split("\\|");
			if (s.length > 1) {
				et_card_name.setText(s[0]);
				et_card_iden.setText(s[1]);
			}
			/*
			 * 如果是蓝牙方式并且是无加密刷卡器则不需要手动输入密码
			 */
			if (isBlueToothSwiper) {
				// Bluetooth types 8214, 8215, 8216, 8217 and 8224, and every audio reader, need
				// the password typed in the app. Other Bluetooth readers read the PIN themselves.
				if (deviceType == 8214
						||
						deviceType == 8215
						||
						deviceType == 8216 ||
						deviceType==8217||
						deviceType == 8224
						) {
					needInput = true;
				} else {
					needInput = false;
				}
			} else {
				needInput = true;
			}
			showBankcardPassword();
		} else if (payInfo.getDoAction().equals("JFPalCardPay") && payInfo.getMerchantId().equals("0002000002")) {
			LogUtil.printInfo("action->JFPalCardPay:个人付款刷卡支付成功");
			haveGetValidate = false;
			sendPrintInfoToScheme(mEXMLData.getPrintInfo());
			// Only type 8196 with non-blank print info parses the sales slip into payInfo and
			// prints it on the reader.
			if (deviceType == 8196 && !org.apache.commons.lang.StringUtils.isBlank(mEXMLData.getPrintInfo())) {
				parseSalesSlip(mEXMLData.getPrintInfo());
				adapter.printData(mEXMLData.getPrintInfo());
			}
			Intent it = new Intent(CommonPayConfirmActivity.this, PaySuccessActivity.class);
			it.putExtra("payInfo", payInfo);
			startActivityForResult(it, 0);

		} else if ((payInfo.getDoAction().equals("JFPalCardPay") || payInfo.getDoAction().equals("JFPalAcctPay"))
				&& payInfo.getMerchantId().equals("0009000009")) {
			// 第三方刷卡支付，第三方账户支付
			LogUtil.printInfo("action->JFPalCardPay或者JFPalAcctPay:第三方支付成功");
			haveGetValidate = false;
			schemePaySuccess(mEXMLData);
		} else {// 其他不需要获取验证码的支付方式将都能进入到这里
			haveGetValidate = false;
			accountPaySuccess();
		}
		}
	}

	/**
	 * A waiting callback gets the result before the success dialog appears.
	 */
	private void accountPaySuccess() {
		// 回传商家json数据
		JfpalApplication jfpalApplication = (JfpalApplication) getApplication();
		if (jfpalApplication.getCallbackContext() != null) {
			sendSDKResult(mEXMLData);
		}

		// 显示付款成功提示框
		showPaySuccessDialog();
	}

	/**
	 * OK returns result 129, saves needFlush as true so that other screens can reload, unregisters
	 * the headset receiver and finishes.
	 */
	private void showPaySuccessDialog() {
		new AlertDialog.Builder(CommonPayConfirmActivity.this).setTitle(R.string.hint_info).setIcon(R.drawable.icon_success)
				.setMessage(R.string.msg_success_pay).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(129);
						mSettings.edit().putBoolean("needFlush", true).commit();
						unregisterHeadsetPlugReceiver();
						finish();
					}
				}).show();
	}

	/**
	 * Restarts the countdown from zero. The first tick lands a second later and hides both code
	 * buttons until forty ticks have passed.
	 */
	private void getMobileMacSuccess() {
		btn_get_validate_code.setEnabled(false);
		et_validate_code.requestFocus();
		mCount = 0;
		isRunningWait = true;
		waitThread = new Thread(new waitThread());
		waitThread.start();
	}

	/**
	 * Branch 2 shows a dialog without buttons for 2000 ms and then notifies the partner. Branch 3
	 * shows the normal success dialog. Any other branch value does nothing after a successful
	 * partner payment.
	 */
	private void schemePaySuccess(IpayXMLData xmlData) {
		int payBranch = payInfo.getBranchType();
		LogUtil.printInfo("第三方支付成功!！payBranch-->" + payBranch);
		switch (payBranch) {
		case 2:
			LogUtil.printInfo("第三方支付成功！");
			showPaySuccessNoBtn();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					paySuccessDialog.dismiss();
					notifyPartner(xmlData);
				}
			}, 2000);
			break;
		case 3:
			LogUtil.printInfo("扫码支付成功！");
			showPaySuccessDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * The dialog has no button, so only the delayed task in schemePaySuccess closes it.
	 */
	private void showPaySuccessNoBtn() {
		paySuccessDialog = new AlertDialog.Builder(CommonPayConfirmActivity.this).setMessage(R.string.msg_success_pay).show();
	}

	/**
	 * Builds the partner's notify address from the scheme parameters and the answer's log number
	 * and amount, puts it in this screen's own intent under "url", and returns it with result 133
	 * before finishing.
	 */
	private void notifyPartner(IpayXMLData xmlData) {

		String notifyUrl = payInfo.getsParams().getNotifyUrl() + "?partnerId=" + payInfo.getsParams().getPartnerId() + "&orderId=" + payInfo.getsParams().getOrderId()
				+ "&subpartnerId=测试" + "&transLogNo=" + xmlData.getTransLogNo() + "&amount=" + xmlData.getRealAmt() + "&status=success" + "&params=23132132&sign=1111111111111111";
		Intent intent = getIntent();
		intent.putExtra("url", notifyUrl);
		LogUtil.printInfo(TAG, "支付成功：" + notifyUrl);
		setResult(133, intent);
		finish();

	}

	/**
	 * "Bind now" opens the binding screen only when wx_agents_code is "0". Otherwise it shows a
	 * toast pointing to SMS codes. Both buttons close the dialog.
	 */
	private void showMyDialog(final Context context) {
		final BandWxNotice bandWxNotice = new BandWxNotice(context, R.style.dialog);
		bandWxNotice.show();
		bandWxNotice.tv_band_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				bandWxNotice.dismiss();
			}
		});

		bandWxNotice.tv_band_now.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mSettings.getString("wx_agents_code", "").equals("0")) {// 为0时才跳转到绑定微信
					Intent it = new Intent(CommonPayConfirmActivity.this, BundWxActivity.class);
					it.putExtra("bundFlag", "1");
					startActivityForResult(it, 0);
					bandWxNotice.dismiss();
				}else {
					bandWxNotice.dismiss();
					Toast.makeText(context, "暂未开通公众微信号，请使用短信验证方式", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * Items are comma-separated, and each one starts with a two-character prefix. For items with
	 * prefix "00" or "11", the first space-separated word is compared with three labels, and the
	 * last word is stored as the system ID, the slip date or the slip time. For example, "00交易流水号
	 * 123456" sets the system ID to "123456". An item shorter than two characters throws, which
	 * ends the whole parse.
	 */
	private void parseSalesSlip(String str) {
		if (str != null) {
			try {
				String[] strItem = str.split(",");
				for (String s : strItem) {
					String prefix = s.substring(0, 2);
					String text = s.substring(2, s.length());
					if (prefix.equals("00") || prefix.equals("11")) {
						String[] strName = text.split(" ");
						if (strName[0].equals("交易流水号")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setSystemId(strName[strName.length - 1]);
						} else if (strName[0].equals("日期")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setDateSlip(strName[strName.length - 1]);
						} else if (strName[0].equals("时间")) {
							LogUtil.printInfo(strName[strName.length - 1]);
							payInfo.setTimeSlip(strName[strName.length - 1]);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns false without an adapter. Otherwise it returns the adapter's own connection result.
	 */
	private boolean connectBlueTooth(String address) {
		if (adapter == null) {
			return false;
		}

		LogUtil.printInfo(getClass().getSimpleName(), "connectBlueTooth: " + address);
		boolean isSucceedConnect = adapter.connectBlueToothCSwiper(address);

		LogUtil.printInfo("当前的刷卡器类型是-->" + adapter.getClass().getSimpleName());
		return isSucceedConnect;
	}

	/**
	 * Gets the default Bluetooth adapter, turns it on if it is off, registers the scan receiver
	 * and creates hdStopScan. A phone without Bluetooth gets a toast and the screen finishes.
	 */
	private void initBlueTooth() {
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
			mBtAdapter.enable();
		}
		IntentFilter localIntentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		localIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mBluetoothReceiver, localIntentFilter);

		if (mBtAdapter == null) {
			Toast.makeText(this, "很遗憾，您的手机不支持蓝牙！", Toast.LENGTH_SHORT).show();
			finish();
		}

		hdStopScan = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 10024) {

					StopScanBTPos();
				}
			}
		};
	}

	/**
	 * Runs on the main thread from the 404 handler. It passes the 14-digit terminal time, the
	 * trimmed log number and order ID, and the values 0 and 30 to the reader's five-argument
	 * start.
	 */
	private void swiperCardPin() {
		LogUtil.printInfo(TAG, "**********swiperCardPin*******");
		byte[] random = Util.HexToBin(CryptoUtils.getInstance().getTransLogNo());
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		terminalTime = df.format(Calendar.getInstance().getTime());
		for (int i = 0; i < random.length; i++) {
			LogUtil.printInfo("random=" + Integer.toHexString(random[i]));
		}
		CryptoUtils.getInstance().setTransLogUpdate(false);
		payInfo.setTransLogNo(CryptoUtils.getInstance().getTransLogNo());
		LogUtil.printInfo(CryptoUtils.getInstance().getTransLogNo() + "==random==" + payInfo.getOrderId());

		String tlo = CryptoUtils.getInstance().getTransLogNo();
		String oid = payInfo.getOrderId();
		LogUtil.printInfo(tlo);
		LogUtil.printInfo(oid);
		if (adapter != null) {
			adapter.startCSwiper(terminalTime, tlo.trim(), oid.trim(), 0, 30);
		}

		LogUtil.printInfo(CryptoUtils.getInstance().getTransLogNo() + "==random==" + payInfo.getOrderId());
		LogUtil.printInfo("terminalTime=" + terminalTime);

	}

	/**
	 * Setting mBtAdapter to null makes the next scan fetch the default adapter again.
	 */
	private void StopScanBTPos() {
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
			mBtAdapter = null;
		}
	}

	/**
	 * Called by the SMS receiver with the six digits it found. It only fills the field, and the
	 * user still presses pay.
	 */
	@Override
	public void onAuthCodeResult(String authCode) {
		et_validate_code.setText(authCode);
	}

	/**
	 * Opens another app's launcher activity in a new task so that the user can fetch the code
	 * there.
	 */
	public void intentToWx() {
		Intent intent = new Intent();
		ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(cmp);
		startActivityForResult(intent, 0);
	}

	/**
	 * Back clears the reader area and finishes, then still passes the key on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clear();
			finish();
			System.gc();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Translates the reader adapter's callbacks into updateUI messages, so the screen changes on
	 * the main looper. onDecodeCompleted also packs the card data into payInfo before posting 121,
	 * and onDeviceUnplugged changes the views directly.
	 */
	class CSwiperStateListener implements com.vallanor.impay.cswiper.CSwiperStateListener {

		@Override
		public void onCardSwipeDetected() {
		}

		/**
		 * A decode error stops the reader as well. An interruption posts the same message but
		 * leaves the reader running.
		 */
		@Override
		public void onDecodeError() {
			LogUtil.printInfo("onDecodeError++++++++++++++");
			updateUI.sendMessage(updateUI.obtainMessage(117, "解码错误"));
			adapter.stopCSwiper();
		}

		@Override
		public void onInterrupted() {
			updateUI.sendMessage(updateUI.obtainMessage(117, "解码错误"));
		}

		@Override
		public void onNoDeviceDetected() {
		}

		@Override
		public void onTimeout() {
			// Only message 113 is posted, and the reader is not stopped here.
			LogUtil.printInfo("onTimeout");
			updateUI.sendMessage(updateUI.obtainMessage(113, "操作超时"));

		}

		@Override
		public void onDecodingStart() {
			LogUtil.printInfo("onDecodingStart");
		}

		/**
		 * Every reader's wait state goes through 404. The handler decides whether a PIN read must
		 * start first.
		 */
		@Override
		public void onWaitingForCardSwipe() {
			LogUtil.printInfo("onWaitingForCardSwipe");
			updateUI.sendMessage(updateUI.obtainMessage(404, ""));
		}

		@Override
		public void onWaitingForDevice() {
			LogUtil.printInfo("onWaitingForDevice");
		}

		@Override
		public void onDevicePlugged() {
			LogUtil.printInfo("onDevicePlugged");
		}

		/**
		 * IC write-back is turned off once the reader is unplugged. Types 8209 and 8217 stay
		 * connected and keep the current view; every other type is stopped and shows the unplugged
		 * view.
		 */
		@Override
		public void onDeviceUnplugged() {
			LogUtil.printError("设备拔出");
			LogUtil.printInfo("onDeviceUnplugged");
			detectedIcc = false;
			if (adapter != null) {
				adapter.setNeedWriteBackIC(false);
			}
			if (swiperType != 8209 && swiperType != 8217) {
				disconnectSwiper();
				showUnplugged();
			}

		}

		/**
		 * An expiry date that is neither empty nor all digits is treated as a decode error (117).
		 * Otherwise the card data is packed into payInfo's card number according to the reader
		 * type and whether the card is an IC card, and 121 is posted.
		 */
		@Override
		public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length,
				int track2Length, int track3Length, String randomNumber, String maskedPAN, String expiryDate,
				String cardHolderName, int cardType, String cardMAC, String icData, boolean isIC) {
			LogUtil.printError("expiryDate-->", expiryDate);
			LogUtil.printError("maskedPAN-->", maskedPAN);

			LogUtil.printInfo("cardType=" + cardType);
			// 有效期不是纯数字时视为解码错误
			if (!expiryDate.matches("^[0-9]*$") && !expiryDate.equals("")) {
				updateUI.sendMessage(updateUI.obtainMessage(117, null));

			} else {

				LogUtil.printError("刷卡成功111");

				LogUtil.printInfo("printInfo");
				LogUtil.printInfo("adapter ksn=" + ksn);
				LogUtil.printInfo("adapter encTracks=" + encTracks);
				LogUtil.printInfo("adapter track1Length=" + Integer.toString(track1Length));
				LogUtil.printInfo("adapter track2Length=" + Integer.toString(track2Length));
				LogUtil.printInfo("track3Length=" + Integer.toString(track3Length));
				LogUtil.printInfo("randomNumber=" + randomNumber);
				LogUtil.printInfo("maskedPAN=" + maskedPAN);
				LogUtil.printInfo("expiryDate=" + expiryDate);
				LogUtil.printInfo("cardHolderName=" + cardHolderName);
				LogUtil.printInfo("cardType=" + cardType);
				LogUtil.printInfo("cardMAC=" + cardMAC);
				LogUtil.printInfo("Card_terserilNo=" + ksn);
				LogUtil.printInfo("formatID=" + formatID);
				LogUtil.printInfo("icData=" + icData);
				// A blank icData means a magnetic-stripe read, and IC write-back is switched off
				// for it.
				if (org.apache.commons.lang.StringUtils.isBlank(icData)) {
					detectedIcc = false;
					adapter.setNeedWriteBackIC(detectedIcc);
				} else {
					detectedIcc = true;
				}

				cardIdStr = maskedPAN;// 正在刷的卡卡号

				// 这些设备类型按磁道/IC数据组包，其余类型直接使用formatID
				if (deviceType == 0 || deviceType == 8193
						|| deviceType == 8201
						|| deviceType == 8200
						|| deviceType == 8198
						|| deviceType == 8209
						|| deviceType == 8199
						|| deviceType == 8208
						|| deviceType == 8210
						|| deviceType == 8216
						|| deviceType == 8211
						|| deviceType == 8212
						|| deviceType == 8213
						|| deviceType == 8214
						|| deviceType == 8215
						|| deviceType == 8217
						|| deviceType == 8224) {

					// Magnetic packet: bytes 0 and 1 hold len minus 2, big-endian. Bytes 2 to 7
					// hold the three track lengths and the byte counts of the random number, the
					// KSN and the PAN. Then come the encrypted tracks, the random number and the
					// KSN (hex text as bytes), the PAN as ASCII, four expiry bytes and the MAC.
					// For example, 48, 8 and 20 hex characters with a 16-digit PAN and an
					// 8-character MAC give len 70, header 0x00 0x44.
					if (!detectedIcc) {// 判断是否为ic卡
						LogUtil.printError("track");

						int len = 8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)
								+ maskedPAN.length() + 4 + (cardMAC.length() / 2);

						byte[] data = new byte[len];
						data[0] = (byte) ((len - 2) / 256);
						data[1] = (byte) ((len - 2) & 0xff);
						data[2] = (byte) track1Length;
						data[3] = (byte) track2Length;
						data[4] = (byte) track3Length;
						data[5] = (byte) (randomNumber.length() / 2);
						data[6] = (byte) (ksn.length() / 2);
						data[7] = (byte) maskedPAN.length();
						try {
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(encTracks.getBytes()), 0, data, 8,
									encTracks.length() / 2);
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(randomNumber.getBytes()), 0, data,
									(8 + (encTracks.length() / 2)), randomNumber.length() / 2);
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(ksn.getBytes()), 0, data,
									(8 + (encTracks.length() / 2) + (randomNumber.length() / 2)), ksn.length() / 2);
							System.arraycopy(maskedPAN.getBytes(), 0, data,
									(8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)),
									maskedPAN.length());
							// At most four expiry characters are copied. An empty expiry leaves
							// those four bytes as zeros.
							System.arraycopy(expiryDate.getBytes(), 0, data,
									(8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)
											+ maskedPAN.length()),
									Math.min(expiryDate.length(), 4));
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(cardMAC.getBytes()), 0, data,
									(8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)
											+ maskedPAN.length() + 4),
									(cardMAC.length() / 2));
						} catch (Exception e) {
							e.printStackTrace();
						}

						LogUtil.printInfo("maskedPAN=" + maskedPAN);
						cardIdStr = maskedPAN;

						LogUtil.printInfo(Util.BinToHex(data, 0, data.length));

						// Bluetooth type 8200 uses MZ00, types 8214, 8215, 8216, 8217 and 8224 use
						// FF00, and any other Bluetooth reader uses MF00. Audio readers always use
						// FF00.
						if (isBlueToothSwiper) { // 需要区分是哪种设备来判断CardNum
							if (deviceType == 8200) {
								payInfo.setCardNum("MZ00" + Util.BinToHex(data, 0, data.length));
							} else if (deviceType == 8214
									|| deviceType == 8215
									|| deviceType == 8216
									|| deviceType == 8217
									|| deviceType == 8224) {
								payInfo.setCardNum("FF00" + Util.BinToHex(data, 0, data.length));
							} else {
								payInfo.setCardNum("MF00" + Util.BinToHex(data, 0, data.length));
							}
						} else {
							payInfo.setCardNum("FF00" + Util.BinToHex(data, 0, data.length));
						}
					} else {
						LogUtil.printError("icc");
						// IC packet: the same layout as the magnetic packet, plus a two-byte IC
						// data length after the MAC and then the IC data itself. For example, 300
						// hex characters of icData give 150 bytes, stored as length bytes 0x00 and
						// 0x96.
						int offset = 2;

						int len = 8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)
								+ maskedPAN.length() + 4 + offset + (cardMAC.length() / 2) + (icData.length() / 2);

						byte[] data = new byte[len];
						data[0] = (byte) ((len - 2) / 256);
						data[1] = (byte) ((len - 2) & 0xff);
						data[2] = (byte) track1Length;
						data[3] = (byte) track2Length;
						data[4] = (byte) track3Length;
						data[5] = (byte) (randomNumber.length() / 2);
						data[6] = (byte) (ksn.length() / 2);
						data[7] = (byte) maskedPAN.length();
						try {
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(encTracks.getBytes()), 0, data, 8,
									(encTracks.length() / 2));
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(randomNumber.getBytes()), 0, data,
									(8 + (encTracks.length() / 2)), (randomNumber.length() / 2));
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(ksn.getBytes()), 0, data,
									(8 + (encTracks.length() / 2) + (randomNumber.length() / 2)), (ksn.length() / 2));
							System.arraycopy(maskedPAN.getBytes(), 0, data,
									(8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)),
									maskedPAN.length());
							System.arraycopy(expiryDate.getBytes(), 0, data,
									(8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)
											+ maskedPAN.length()),
									Math.min(expiryDate.length(), 4));
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(cardMAC.getBytes()), 0, data,
									(8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)
											+ maskedPAN.length() + 4),
									(cardMAC.length() / 2));
							// The length bytes go right after the MAC, and the IC data follows at
							// an offset 2 bytes further on.
							data[(8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)
									+ maskedPAN.length() + 4 + (cardMAC.length() / 2))] = (byte) (icData.length() / 2
											/ 256);
							data[(8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)
									+ maskedPAN.length() + 4 + (cardMAC.length() / 2)) + 1] = (byte) ((icData
											.length() / 2) & 0xff);

							LogUtil.printInfo("offset" + offset);

							LogUtil.printInfo("encTracks.length() / 2" + (encTracks.length() / 2));
							LogUtil.printInfo("randomNumber.length() / 2" + (randomNumber.length() / 2));
							LogUtil.printInfo("ksn.length() / 2" + (ksn.length() / 2));
							LogUtil.printInfo("maskedPAN.length()" + maskedPAN.length());
							LogUtil.printInfo("cardMAC.length() / 2" + (cardMAC.length() / 2));

							System.arraycopy(CryptoUtils.getInstance().bytesToHex(icData.getBytes()), 0, data,
									(8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)
											+ maskedPAN.length() + 4 + offset + (cardMAC.length() / 2)),
									(icData.length() / 2));
						} catch (Exception e) {
							e.printStackTrace();
						}

						LogUtil.printInfo("maskedPAN=" + maskedPAN);
						cardIdStr = maskedPAN;

						// IC prefixes: MY00 for Bluetooth type 8200, IC00 for the five types with
						// the password typed in the app and for every audio reader, and MI00 for
						// any other Bluetooth reader.
						if (isBlueToothSwiper) { // 需要区分是哪种设备来判断CardNum
							if (deviceType == 8200) {
								payInfo.setCardNum("MY00" + byteArray2Hex(data));
							} else if (deviceType == 8214
									|| deviceType == 8215
									|| deviceType == 8216
									|| deviceType == 8217
									|| deviceType == 8224) {
								payInfo.setCardNum("IC00" + Util.BinToHex(data, 0, data.length));
							} else {
								payInfo.setCardNum("MI00" + byteArray2Hex(data));
							}
						} else {
							payInfo.setCardNum("IC00" + byteArray2Hex(data));
						}
						LogUtil.printInfo(payInfo.getCardNum());
					}
				} else {
					// Types outside the list send the reader's formatID with an FF prefix instead
					// of a packet.
					LogUtil.printInfo("FF" + formatID);
					payInfo.setCardNum("FF" + formatID);
				}

				// Posted only after payInfo holds the card number, because the 121 handler sends
				// it.
				updateUI.sendMessage(updateUI.obtainMessage(121, null));

			}
		}

		@Override
		public void onError(int errorCode, String arg1) {
		}

		@Override
		public void onDetected() {
			// Both onDetected and onGetKsnCompleted post 114, and either one starts the read.
			LogUtil.printInfo(TAG, "==onDetected-"+"蓝牙刷卡器已连接====");

			updateUI.sendMessage(updateUI.obtainMessage(114, null));

		}

		@Override
		public void onDetecteError() {
			// The 118 handler decides between a retry with another audio type and the error view.
			updateUI.sendMessage(updateUI.obtainMessage(118, null));
		}

		@Override
		public void onGetKsnCompleted(String ksn) {
			LogUtil.printInfo("onGetKsnCompleted");
			updateUI.sendMessage(updateUI.obtainMessage(114, null));
		}

		@Override
		public void onDetectStart() {
			updateUI.sendMessage(updateUI.obtainMessage(120, null));
		}

		@Override
		public void onDetectIcc() {
			// IC write-back is switched on as soon as the chip is seen, so a later successful
			// answer is written back to the card.
			detectedIcc = true;
			adapter.setNeedWriteBackIC(detectedIcc);
			updateUI.sendMessage(updateUI.obtainMessage(125, null));

		}

		@Override
		public void onDetectNoBlueTooth() {
			updateUI.sendMessage(updateUI.obtainMessage(122, null));
		}

		@Override
		public void onBluetoothBounded() {
			LogUtil.printInfo("蓝牙连接成功，当前的刷卡器为-->" + adapter.getClass().getSimpleName());
			updateUI.sendMessage(updateUI.obtainMessage(123, null));

		}

		@Override
		public void onBluetoothBounding() {
			updateUI.sendMessage(updateUI.obtainMessage(124, null));
		}

		/**
		 * Uses savedXmlData and savedPayInfo, so the upload refers to the last payment that
		 * handleResult or onError recorded.
		 */
		@Override
		public void onICResponse(int cmdId, byte[] sendData, byte[] response) {
			// 返回IC交互的数据，发送这些数据给服务器
			Log.i(TAG, "onICResponse  result:" + cmdId + " arg1:" + ByteUtils.byteArray2HexString(sendData) + " arg2:"
					+ ByteUtils.byteArray2HexString(response));

			sendICDataToService(savedXmlData, cmdId, sendData, response, savedPayInfo);

		}

		@Override
		public void onTradeCancel() {
			// The handler shows a toast and closes the screen.
			updateUI.sendMessage(updateUI.obtainMessage(126, "成功"));
		}

	}

	class ButtonOnClickListener implements View.OnClickListener {

		/**
		 * Hides the system keyboard first, then dispatches on the view id. Ids that no branch
		 * matches are treated as key presses on the popup keyboard.
		 */
		@Override
		public void onClick(View v) {
			// 隐藏输入法
			View view = CommonPayConfirmActivity.this.getWindow()
					.peekDecorView();
			if (view != null && view.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) CommonPayConfirmActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						0);
			}

			// Type 8214 is stopped before the contacts request. The request's result opens the
			// contacts screen from handleResult.
			if (v.getId() == R.id.iv_super_pay_contacts) {
				// 弹出通讯录
				// 刷卡器设备
				if (deviceType == 8214) {
					adapter.stopCSwiper();
				}
				payInfo.setDoAction("SearchContactsPerson");
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				startAction(getResources().getString(R.string.msg_wait_to_load), true);
			} else if (v.getId() == R.id.et_pay_pwd) {
				showKeyboard();
			} else if (v.getId() == R.id.btn_reswipe) {
				// The work is posted to a handler. Bluetooth types 8214 and 8200 post 404, which
				// runs the PIN read, then reset. Other Bluetooth readers post 114 to read again.
				// Audio readers reconnect with the same type.
				LogUtil.printInfo("继续查询余额");
				clear();
				new Handler().post(new Runnable() {
					public void run() {
						if (isBlueToothSwiper) {
							LogUtil.printInfo("继续查询余额->isBlueToothSwiper:"
									+ isBlueToothSwiper);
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
				// Unregisters the headset receiver and stops the reader before closing, so no late
				// reader callback reaches this screen.
				unregisterHeadsetPlugReceiver();
				adapter.stopCSwiper();
				finish();
			} else if (v.getId() == R.id.btn_wx_get_validate_code) {
				// Only when wx_user_code is "0" is the code requested through GetMobileMac.
				// Account tools "02" and "03" send appType wxAcctPay here rather than
				// JFPalAcctPay. Otherwise the binding dialog appears.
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
				// The SMS receiver is registered before the request, so a quick reply can still
				// fill the code field.
				payInfo.setDoAction("GetMobileMac");
				registerSMSBroadcastReceiver();
				AddHashMap("mobileNo", payInfo.getPhoneNum());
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
				// The three checks run only while the account form is visible: the password must
				// not be empty, the code must not be empty, and a code must have been requested
				// successfully.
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
				// sendRequest() with just what was added earlier.
				if ("02".equals(payInfo.getPayTool())) {// 账户余额支付
					payInfo.setDoAction("JFPalAcctPay");
					payInfo.setCardId(payInfo.getOrderId());
					AddHashMap("mobileNo",payInfo.getPhoneNum());
					AddHashMap("mobileMac",et_validate_code.getText().toString());
					AddHashMap("acctType", "00");
					AddHashMap("merchantId", payInfo.getMerchantId());
					AddHashMap("productId", payInfo.getProductId());
					AddHashMap("orderId", payInfo.getOrderId());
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
					// cardTag is the last four characters of the card ID, so the ID must have at
					// least four characters.
					AddHashMap("cardTag", payInfo.getCardId().substring(payInfo.getCardId().length() - 4,payInfo.getCardId().length()));
					AddHashMap("merchantId",payInfo.getMerchantId());
					AddHashMap("productId", payInfo.getProductId());
					AddHashMap("orderAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
					AddHashMap("orderId", payInfo.getOrderId());
				}
				// sendRequest then adds the account password and sends, because no card action
				// matches for these pay tools.
				sendRequest();
			}  else if (v.getId() == R.id.btn_number) {
				// The other two tabs are greyed. Tapping the current page changes nothing; a new
				// page is drawn and its tab turns white.
				btn_character.setBackgroundResource(R.drawable.key_btn_normal);
				btn_character.setTextColor(Color.BLACK);
				btn_symbol.setBackgroundResource(R.drawable.key_btn_normal);
				btn_symbol.setTextColor(Color.BLACK);
				if (keyboardIndex == 0) {

				} else {
					keyboardIndex = 0;
					switchView(keyboardIndex);
					v.setBackgroundResource(R.drawable.keyboard_number);
					((Button) v).setTextColor(Color.WHITE);
				}
			} else if (v.getId() == R.id.btn_keyboard_ok) {
				// Closes the popup the same way a focus loss does.
				isShowing = false;
				clearViews();
				scrollTo(0);
			} else if (v.getId() == R.id.btn_character) {
				// Card payments (pay tool "01") stay on the digit page, so the letter and symbol
				// tabs do nothing.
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
				// With an audio reader, only the current pay tool's password is cleared. With a
				// Bluetooth reader, both password fields are cleared.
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
				// Toggles upper case and redraws the letter page.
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

				// The card password and cardId are set before branching, so sendRequest() also
				// sees them.
				payInfo.setCardPwd(et_pay_pwd.getText().toString());
				payInfo.setCardId(payInfo.getOrderId());
				// A balance query accepts a password of length 0 or 6, and sends it with the card
				// number and the reader's short name.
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
						AddHashMap("parameter",SwipeController.getSwipeShortNameForType(
										CommonPayConfirmActivity.this,adapter.getDeviceType()));
						startAction(getResources().getString(	R.string.msg_wait_to_query_balance), false);
					}
				} else {
					sendRequest();
				}
			} 
			// /////////////////////
			// 刷卡器相关处理
			// /////////////////////
			else {
				// For the listed reader types, keys go into the card password, up to six
				// characters. Past six, only account pay tools keep appending. Any other
				// deviceType, such as 0 on account-only screens, types into the account password.
				// Spaces are stripped from digit and symbol labels, and letters are upper-cased
				// while caps is on.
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

	/** The answer and the payment of the last card payment, kept for the IC card's replies. */
	private IpayXMLData savedXmlData;
	private PayInfo savedPayInfo;
	/**
	 * Not null while an SMS receiver is registered. registerSMSBroadcastReceiver returns early in
	 * that case.
	 */
	private BroadcastReceiver smsReceiver;

	/** Shows the message in a dialog; may be called from any thread. */
	private void showAlertDialog(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(CommonPayConfirmActivity.this).setTitle(R.string.hint_info).setMessage(msg)
						.setPositiveButton(R.string.button_ok, null).show();
			}
		});
	}

	/** Shows the message as a toast; may be called from any thread. */
	private void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CommonPayConfirmActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Hands the issuer's answer (icData, a TLV such as 8A023030) to the reader when the card read
	 * was an IC card.
	 */
	private void writeDataBackToIC(CSwiperAdapter reader, int deviceType, IpayXMLData xmlData) {
		// Needs more than four characters. For "8A023030", the first two characters "8A" are
		// passed, the next two are skipped, and "3030" goes through bytesToHex as the data.
		String icData = xmlData.getIcData();
		if (reader != null && reader.isNeedWriteBackIC() && icData != null && icData.length() > 4) {
			reader.writeBackICData(icData.substring(0, 2), CryptoUtils.getInstance().bytesToHex(icData.substring(4).getBytes()));
		}
	}

	/** Sends what the IC card answered to the issuer's data to the server. */
	private void sendICDataToService(IpayXMLData xmlData, int cmdId, byte[] sendData, byte[] response, PayInfo paid) {
		// Uploads the command ID and both byte arrays as hex text with the phone number and order
		// ID. Either outcome is only logged.
		JMap j = new JMap();
		j.putValues("application", "ICDataUpload");
		j.putValues("mobileNo", paid.getPhoneNum());
		j.putValues("orderId", paid.getOrderId());
		j.putValues("cmdId", "" + cmdId);
		j.putValues("sendData", ByteUtils.byteArray2HexString(sendData));
		j.putValues("response", ByteUtils.byteArray2HexString(response));
		JFRequest.post(this, j.list, new ResListener() {
			@Override
			public void onSucceed(IpayXMLData answer) {
				LogUtil.printInfo(TAG, "IC data sent");
			}

			@Override
			public void onError(String code, String message) {
				LogUtil.printError(TAG, "IC data not sent: " + message);
			}
		});
	}

	/** Hands the payment's result to the web page waiting for it. */
	private void sendSDKResult(IpayXMLData xmlData) {
		// Callers check that a callback exists before calling. The JSON holds the result code and
		// message, the order ID and the real amount, and a result equal to SUCCESS goes to
		// success, anything else to error.
		CallbackContext callbackContext = ((JfpalApplication) getApplication()).getCallbackContext();
		JSONObject result = new JSONObject();
		try {
			result.put("respCode", xmlData.getResultValue());
			result.put("respDesc", xmlData.getResultMessage());
			result.put("orderId", payInfo.getOrderId());
			result.put("realAmt", xmlData.getRealAmt());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (IpayXMLData.SUCCESS.equals(xmlData.getResultValue())) {
			callbackContext.success(result);
		} else {
			callbackContext.error(result);
		}
	}

	/** Sends the sales slip to the partner whose scheme link started this payment, if any. */
	private void sendPrintInfoToScheme(String printInfo) {
		// Nothing is sent unless the payment came with scheme parameters and there is print info.
		// The slip is URL-encoded into the GET query.
		if (payInfo.getsParams() == null || printInfo == null) {
			return;
		}
		JFRequest.get(payInfo.getsParams().getNotifyServer() + "?orderId=" + payInfo.getsParams().getOrderId()
				+ "&printInfo=" + URLEncoder.encode(printInfo), new SchemeResListener() {
			@Override
			public void onSucceed(String strData) {
				LogUtil.printInfo(TAG, "print info sent");
			}

			@Override
			public void onError(VolleyError error, String message) {
				LogUtil.printError(TAG, "print info not sent: " + message);
			}
		});
	}

	/** Fills the verification code from the next SMS that holds a six-digit code. */
	private void registerSMSBroadcastReceiver() {
		// One receiver at a time. It takes the first run of six digits from any message part, so
		// "1234567" gives "123456". Then it unregisters itself through unregisterBaseReceiver and
		// clears the field, so the next code request can register a new receiver.
		if (smsReceiver != null) {
			return;
		}
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
					Matcher code = Pattern.compile("\\d{6}").matcher(sms.getMessageBody());
					if (code.find()) {
						onAuthCodeResult(code.group());
						unregisterBaseReceiver(this);
						smsReceiver = null;
						return;
					}
				}
			}
		};
		// Receiving this action needs the RECEIVE_SMS permission. Without it, no message arrives
		// and the code must be typed by hand.
		registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
	}
}
