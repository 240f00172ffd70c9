package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.encoder.OrderEncoder;
import com.vallanor.impay.minterface.ISmsReceiver;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;

import java.net.URLEncoder;
import java.text.MessageFormat;

/**
 * Payment confirmation screen. Password fields are typed through an in-app popup keyboard instead
 * of the system keyboard, and the request parameters are chosen by pay tool, merchant and action.
 */
@SuppressLint("NewApi")
public class CommonPayConfirmActivity extends BaseActivity implements ISmsReceiver {
    /**
     * Static, so one reader adapter outlives any single screen instance; onDestroy releases it and
     * sets it back to null.
     */
    public static CSwiperAdapter adapter;
    public static BluetoothAdapter mBtAdapter;
    private PopupWindow popup;
    private View popView;
    private ViewFlipper viewFilpper;
    private LayoutInflater layoutInflater;
    private LinearLayout container;
    private Button btn_number, btn_character, btn_symbol;
    private int keyboardIndex = 0;
    private boolean isCapital = false;// 是否大写
    private EditText et_acc_pay_pwd,et_pay_pwd;
    private EditText et_card_iden;
    private EditText et_card_name;
    private boolean isShowing=false;//是否显示密码键盘
    private int deviceType = 0;
    private boolean isBlueToothSwiper = false;

    private void showPwKey() {

        et_pay_pwd.setText("");
        // The field starts non-focusable so the first tap cannot raise the system keyboard. Focus
        // is granted only on ACTION_UP below.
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

                // Only ACTION_UP is consumed. Down and move events return false and fall through.
                if (event.getAction() == MotionEvent.ACTION_UP){
                	v.setFocusableInTouchMode(true);
					v.setFocusable(true);
                    v.requestFocus();

                    // Opens a new popup only when this field has none showing. Without this check,
                    // each tap would stack another keyboard on top of the last.
                    if( !(( popup!=null&&popup.isShowing()&&isShowing)))
                    {
                    	 LogUtil.printInfo("onTouch");

	                    clearViews();
	                    isCapital=false;
	                    isShowing=true;
	            		// The order matters here. The input type goes to TYPE_NULL before the
	            		// touch is forwarded, so the field still places its cursor but the system
	            		// keyboard stays down. It is then restored so the field keeps its normal
	            		// type.
	            		int inputback = ((EditText) v).getInputType();// 暂时记录输入类型
	            		((EditText) v).setInputType(InputType.TYPE_NULL);// 不显示系统键盘
	            		showKeyboard();
	            		((EditText) v).onTouchEvent(event);// 调用系统事件
	            		((EditText) v).setInputType(inputback);// 恢复输入类型值

	            		// Keeps the cursor after the last character, so popup keys always append.
	            		String str = et_pay_pwd.getText().toString();
	            		et_pay_pwd.setSelection(str.length());
                    }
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
                     // Dropping focusability again means the next tap goes back through the touch
                     // listener above.
                     et_pay_pwd.setFocusable(false);
                    clearViews();
                    isShowing=false;
                }
            }
        });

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

    private void scrollTo(int y)
    {
    	    LogUtil.printInfo("scroll");
    }

    /**
     * Dismisses the popup and drops every view reference. showKeyboard must run after this and
     * reassign container before switchView uses it.
     */
    private void clearViews() {
        if (container != null) {
            container.removeAllViews();
        }
        container = null;
        btn_character = null;
        btn_symbol = null;
        viewFilpper = null;
        popView = null;

        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;

        System.gc();
    }

    private void showKeyboard() {
    	scrollTo(100);
    	LogUtil.printError("show");
        // Every fresh opening starts on the digit keyboard.
        keyboardIndex = 0;
        layoutInflater = CommonPayConfirmActivity.this.getLayoutInflater();
        popView = layoutInflater.inflate(R.layout.popwindow_keyboard,null);
        popup = new PopupWindow(popView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
        viewFilpper = (ViewFlipper) popView.findViewById(R.id.viewFlipper1);
        viewFilpper.setInAnimation(AnimationUtils.loadAnimation(this,R.drawable.animation_in_from_bottom));
        // 600000 ms is ten minutes between flips, so startFlipping below plays the in-animation
        // once and then effectively stays on the current child.
        viewFilpper.setFlipInterval(600000);
        popup.setFocusable(true);
        // These override the MATCH_PARENT size given to the constructor. The popup spans the width
        // and is only as tall as its content, pinned to the bottom.
        popup.setWidth(LayoutParams.MATCH_PARENT);
        popup.setHeight(LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation(findViewById(R.id.linearLayout1),Gravity.BOTTOM, 0, 0);
        viewFilpper.startFlipping();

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

        switchView(keyboardIndex);
    }

    private ButtonOnClickListener btn_clickListener;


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
            // The release is posted, so it runs after the current message and after the teardown
            // above. Any exception thrown by the unregister calls is caught, so the release is
            // still scheduled.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked again because the static field may change between posting and
                        // running.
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


    private void sentRequest() {
        // With pay tool "01", the merchant decides between JFPalCardPay3 and JFPalCardPay before
        // the dispatch below reads the action.
        if (payInfo.getPayTool().equals("01")){
            if (payInfo.getMerchantId().equals("0009000004")){
                payInfo.setDoAction("JFPalCardPay3");
            }else {
                payInfo.setDoAction("JFPalCardPay");
            }
        }

        // Card payments for these merchants, and JFPalCardPay3 for 0009000004, go through the
        // signature screen. Other JFPalCardPay requests are sent directly. Any remaining action is
        // paid with the account password.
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


    private void setJfpalCardPay() {
        if (payInfo.getMerchantId().equals("0004000009") &&  payInfo.getProductId().equals("0000000000"))
        {
            //检查 名字和证件号 格式
            checkDuoDuoData();
        }
        setJfpalCardPayParams();

    }

    private void setJfpalCardPayParams() {
        final int len = et_pay_pwd.getText().toString().length();
        // An empty card PIN or exactly six characters is accepted. Any other length shows the
        // mismatch toast and sends nothing.
        if (len == 0 || len == 6) {

            if (payInfo.getMerchantId().equals("0009000004")) {
                payInfo.setDoAction("JFPalCardPay3");
            } else {
                payInfo.setDoAction("JFPalCardPay");
            }

            AddHashMap("mobileNo", payInfo.getPhoneNum());
            AddHashMap("cardInfo", payInfo.getCardNum());
            if (isBlueToothSwiper) {
                // For these reader types the PIN is taken from payInfo. Other Bluetooth readers
                // hand it over through adapter.getPin(), which requires adapter to be non-null.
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
            // Reads adapter even when no Bluetooth reader is used, so a non-null adapter is
            // required on every path through here.
            AddHashMap("parameter", SwipeController.getSwipeShortNameForType(this, adapter.getDeviceType()));

            // The real name and ID number are sent only for this merchant and product pair, the
            // same pair that triggers checkDuoDuoData.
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
    private void checkDuoDuoData() {


        if (et_card_name.getText().toString().length() == 0) {
            Toast.makeText(CommonPayConfirmActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.hint_real_name)),Toast.LENGTH_SHORT).show();
            return;
        } else if (StringUtils.checkChineseName(et_card_name.getText().toString().replace("•", "·")) == false) {
            Toast.makeText(CommonPayConfirmActivity.this,getResources().getString(R.string.check_chinese_not_match),Toast.LENGTH_SHORT).show();
            return;
        }else if((et_card_name.getText().toString().contains("·")) &&(et_card_name.getText().toString().length() < 2||et_card_name.getText().toString().length()>15)){
            // 复姓名
            Toast.makeText(CommonPayConfirmActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.hint_real_name)),Toast.LENGTH_SHORT).show();
            return;
        }

        if (et_card_iden.getText().toString().trim().length() == 0) {
            Toast.makeText(CommonPayConfirmActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.hint_identity)),Toast.LENGTH_SHORT).show();

            return;
        } else if (et_card_iden.getText().toString().trim().length() != 18) {
            Toast.makeText(CommonPayConfirmActivity.this,MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),getResources().getString(R.string.hint_identity_right)),Toast.LENGTH_SHORT).show();

            return;
        }
    }


    private void setPersonPay() {
        final int len = et_pay_pwd.getText().toString().length();
        // Same PIN length rule as setJfpalCardPayParams: empty or six characters.
        if (!(len == 0 || len == 6)) {
            Toast.makeText(CommonPayConfirmActivity.this,getResources().getString(R.string.msg_error_bank_pwd_not_match),Toast.LENGTH_SHORT).show();
        } else {

            Intent it = new Intent(this, HandSignActivity.class);

            // cardPassword is put in the intent only for Bluetooth readers. For other readers the
            // signature screen gets just the device type and payInfo.
            if (isBlueToothSwiper) {
                if (deviceType == 8214 || deviceType == 8215 || deviceType == 8216 || deviceType == 8224 || deviceType == 8217) {
                    it.putExtra("cardPassword", payInfo.getPwd());
                } else {
                    it.putExtra("cardPassword", adapter.getPin());
                }
            }


            it.putExtra("deviceType", deviceType);
            it.putExtra("payInfo", payInfo);
            // Request code 0 identifies this signature screen's result.
            startActivityForResult(it, 0);
        }
    }


    /**
     * Index 0 shows digits and 1 shows letters. Any other value shows symbols. Requires container
     * to be non-null, which showKeyboard sets just before calling this.
     */
    void switchView(int index) {
        container.removeAllViews();

        if (0 == index) {
            // 显示数字键盘
            View keyboardsView = getLayoutInflater().inflate(R.layout.keyboard_digitals, null);
            OrderEncoder re = new OrderEncoder();
            // The digit order comes from reOrder, so key positions can differ between openings.
            // The array needs at least 10 entries.
            int[] digital = re.reOrder();
            // 清除按钮
            Button btn_clear = (Button) keyboardsView.findViewById(R.id.btn_clear);
            btn_clear.setOnClickListener(btn_clickListener);
            // 重设数字
            for (int i = 0; i < 10; i++) {
                // 设置数字
                String btnStr = MessageFormat.format("btn_digital{0}",Integer.toString(i + 1));
                // Looks up ids by name: i = 0 gives "btn_digital1" and i = 9 gives
                // "btn_digital10". The number is passed as a string so MessageFormat applies no
                // locale number formatting.
                int id = this.getResources().getIdentifier(btnStr, "id",getPackageName());
                Button btn_digital = (Button) keyboardsView.findViewById(id);
                btn_digital.setText(Integer.toString(digital[i]));
                // The tag holds the digit shown on the key, not its position.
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
                // The tag is the character code of an uppercase letter: i = 0 gives 65 ('A') and i
                // = 25 gives 90 ('Z'). The same tags are set for both the capital and the
                // lowercase layouts.
                btn_character.setTag((int) (i + 65));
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
                // Symbol keys carry their index 0 to 9 as the tag, not a character.
                btn_symbol.setTag(i);
                btn_symbol.setOnClickListener(btn_clickListener);
            }

            container.addView(keyboardsView);
        }
    }

}
