package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.vallanor.impay.adapter.BlueToothListAdapter;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.minterface.ISmsReceiver;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.LogUtil;
import com.itron.android.lib.Logger;
import java.util.List;

@SuppressLint("NewApi")
public class CommonPayConfirmActivity extends BaseActivity implements
        ISmsReceiver {

    /**
     * Uppercase hex digits, indexed by nibble value 0 to 15.
     */
    static final String HEXES = "0123456789ABCDEF";

    public Context context;

    private LinearLayout container; // 统一添加布局
    // 创建一个PopupWindow对象
    private PopupWindow popup; // 弹出式窗口
    private View popView;
    private TextView tv_cardId;
    private TextView tv_transNo;
    private TextView tv_btc_balance_order;
    private TextView tv_transAmount, tv_RealAmount;
    private TextView tv_cardBalance;
    private TextView tv_account_balance;
    private Button btn_number, btn_symbol, btn_character, btn_confirm,
            btn_reswipe;
    private Button btn_repay;
    private ButtonOnClickListener btn_clickListener;
    private LinearLayout ll_account_pay, ll_card_name;

    private EditText et_card_name, et_card_iden, et_pay_pwd;
    private LinearLayout ll_wait_layout;
    private EditText et_validate_code, et_acc_pay_pwd;
    private TextView tv_wait_notice_time;
    private TextView tv_wait_notice_info;
    private Button btn_get_validate_code;
    private Button btn_wx_get_validate_code;
    private Button btn_account_pay;
    private TextView tv_swipe_hint_light;

    private ViewFlipper viewFilpper; // flipper动画
    private LayoutInflater layoutInflater;

    private Boolean wxBandFlag = false;

    private Thread waitThread = null; // 等待对话框线程
    private int mCount = 0; // 等待时间计时器
    private boolean isRunningWait = false;// 倒计时是否在进行

    private boolean haveGetValidate = false;// 是否获取过验证码

    private int keyboardIndex = 0;
    private boolean isCapital = false;
    private boolean isShowing = false;

    private int deviceType = 0;
    /**
     * Counts reconnect attempts after device-mismatch messages (118). It also indexes
     * swiperTypeOrders when autoDetect is set.
     */
    private int tryCount = 0;
    private String cardIdStr = "";
    private boolean needInput = true;
    private boolean detectedIcc = false;
    private boolean isFirst = true;
    private AlertDialog paySuccessDialog = null;

    private String pinP = "";

    private LinearLayout llSwiperInfo;
    private TextView tv_notice1;
    private LinearLayout llTransDetails, llBankCard, llPassword;
    private TextView tv_error;
    private LinearLayout llError;
    private Handler hdStopScan;

    // 蓝牙搜索receiver
    BroadcastReceiver mBluetoothReceiver;

    BluetoothDevice mbluetoothDevice;

    /**
     * Static, so it is shared by all instances and outlives any single activity.
     */
    public static BluetoothAdapter mBtAdapter;

    BlueToothListAdapter mBlueToothListAdapter;
    private List<BluetoothDevice> mScannedDevices;

    ListView mBlueToothListView;

    /**
     * Static swiper adapter shared across instances. The handlers below read its device type and
     * PIN.
     */
    public static CSwiperAdapter adapter;
    private boolean isBlueToothSwiper = false;

    /**
     * The order of swiper types tried when autoDetect is set, consumed one per mismatch.
     */
    public int[] swiperTypeOrders = null;
    private int DEVICE_TYPE_TRY_COUNT = 0;
    private boolean autoDetect = false;

    /**
     * Starts as Bluetooth.
     */
    private POS_TYPE posType = POS_TYPE.BLUETOOTH;

    CSwiperStateListener listener;
    int swiperType;

    Logger logger = Logger
            .getInstance(CommonPayConfirmActivity.class);

    private BroadcastReceiver headsetPlugReceiver;

    private enum POS_TYPE {
        BLUETOOTH, AUDIO, UART
    }

    // 定时器线程:用来更新倒计时计时器的
    class waitThread implements Runnable {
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
     * Drives the 40-second verification-code countdown. Each 262 message counts one second and,
     * while isRunningWait holds, starts a new one-shot waitThread that posts the next 262 a second
     * later. There is one short thread per tick, not one long-lived timer.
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

                    Thread.currentThread().interrupt();
                    mCount += 1;

                    if (isRunningWait) {
                        if (mCount < 40) {
                            // Shows the seconds left, padded to two digits. At mCount 3 this is
                            // "37". At mCount 33, 40 - 33 = 7, which becomes "07".
                            String temp = Integer.toString(40 - mCount);
                            if (temp.length() == 1) {
                                temp = "0";
                                temp = temp + Integer.toString(40 - mCount);
                            }
                            tv_wait_notice_time.setText(temp);
                            waitThread = new Thread(new waitThread());
                            waitThread.start();

                        } else {
                            // When mCount reaches 40 the code buttons come back and isRunningWait
                            // is cleared, so no further tick is scheduled.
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
        public void handleMessage(Message msg) {

            if (msg.what == 121) {

                // For this one merchant and product pair, except during a balance query, the card
                // holder is queried first. The request sends a fixed password value instead of the
                // entered PIN.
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
                            // Resets the swiper before the password is read and the request is
                            // built.
                            adapter.resetCSwiper();
                            payInfo.setCardPwd(et_pay_pwd.getText().toString());
                            payInfo.setCardId(payInfo.getOrderId());
                            if (payInfo.getDoAction().equals("BankCardBalance")) {
                                LogUtil.printInfo("BankCardBalance");
                                payInfo.setDoAction("BankCardBalance");
                                AddHashMap("mobileNo", payInfo.getPhoneNum());
                                AddHashMap("cardInfo", payInfo.getCardNum());
                                // For a Bluetooth balance query, the password comes from the
                                // swiper via adapter.getPin(), not from et_pay_pwd.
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
                                    sentRequest();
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
                    // If getDeviceType throws, deviceType keeps its previous value, which starts
                    // as 0.
                    deviceType = adapter.getDeviceType();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.printInfo("MSG_SWIPER_CONNECTED ok:" + deviceType);

                // 0 means no type was detected. It is never persisted, so "device_type" in
                // settings keeps the last non-zero type.
                if (deviceType != 0) {
                    // commit() writes synchronously on this thread, so the stored type is in place
                    // before swiperCard runs.
                    mSettings.edit().putInt("device_type", deviceType)
                            .commit();
                }

                // Error is caught as well as Exception, so a failure while starting the card read
                // cannot escape the main-thread handler.
                try {
                    swiperCard();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (Error ex) {
                    ex.printStackTrace();
                }

            } else if (msg.what == 115) {
                LogUtil.printInfo("Constants.MSG_SWIPER_FSK_SUCCESS");
                clear();

                if (swiperType != 8209 || swiperType != 8217) {
                    payInfo.setCardPwd("000000");//无密刷卡
                }
                // From here on the order id is used as the card id for the request.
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
                    // Only these device types submit the payment directly. Every other type first
                    // opens HandSignActivity with payInfo, and its result returns with request
                    // code 0.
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
                LogUtil.printInfo("device not match error");

                if (isBlueToothSwiper) {
                    showDetectError();
                } else {
                    // 换设备类型重新连接
                    if (tryCount < DEVICE_TYPE_TRY_COUNT) {
                        if (autoDetect) {
                            // With autoDetect, swiperTypeOrders must hold at least
                            // DEVICE_TYPE_TRY_COUNT entries, or this index goes out of range.
                            connectSwiper(swiperTypeOrders[tryCount]);
                            tryCount++;
                        } else {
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
                // For these Bluetooth device types the PIN is requested on the swiper itself
                // before waiting for the swipe.
                if (isBlueToothSwiper
                        && (deviceType == 8200
                        || deviceType == 8214
                        || deviceType == 8215
                        || deviceType == 8216)) {


                    // 密码没有输入
                    swiperCardPin();
                    showWaitingForSwipe();
                } else {
                    // This handler already runs on the main looper, so runOnUiThread executes the
                    // runnable immediately.
                    CommonPayConfirmActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            showWaitingForSwipe();
                        }
                    });
                }

            } else if (msg.what == 125) {
                showDetectedIcc();
            } else if (msg.what == 126) {
                Toast.makeText(getApplicationContext(),
                        "交易取消", Toast.LENGTH_SHORT)
                        .show();
                // A cancelled transaction closes this screen after the toast.
                finish();
            }
        }
    };

    boolean is = true;
    String terminalTime = "";

}
