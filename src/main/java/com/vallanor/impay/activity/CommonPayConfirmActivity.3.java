package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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
import com.vallanor.impay.cswiper.CWhtyNoKeyBarodSwiper;
import com.vallanor.impay.cswiper.CWhtySwiper;
import com.vallanor.impay.cswiper.CXiangyuanSwiper;
import com.vallanor.impay.cswiper.CYifengSwiper;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.minterface.ISmsReceiver;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.LogUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.itron.android.data.CommandType;
import java.text.MessageFormat;

/**
 * Lint's NewApi check is suppressed for the whole class, so API-level mismatches in any method
 * here are not reported.
 */
@SuppressLint("NewApi")
public class CommonPayConfirmActivity extends BaseActivity implements ISmsReceiver
{

	/**
	 * Empties the swiper area and hides and clears the error panel, leaving the other sections as
	 * they are.
	 */
	@Override
	public void clear()
	{
		llSwiperInfo.removeAllViews();
		llError.setVisibility(View.GONE);
		tv_error.setText("");
	}
	
	private LinearLayout ll_account_pay;
	private TextView tv_account_balance;
	private EditText et_validate_code;
	/**
	 * Static, so the adapter is shared by every instance of this activity and outlives it.
	 */
	public static CSwiperAdapter adapter;
	private Button btn_get_validate_code;
	private Button btn_wx_get_validate_code;
	private TextView tv_notice1;
	private LinearLayout ll_wait_layout;
	private TextView tv_wait_notice_info;
	private TextView tv_wait_notice_time;
	private Button btn_account_pay;
	private ButtonOnClickListener btn_clickListener;
	public Context context;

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
		
		tv_notice1.setText("在短信无法获取验证码的情况下，可以关注“"+getResources().getString(R.string.app_name)+"服务号”来获取验证码");
		
		btn_get_validate_code.setOnClickListener(btn_clickListener);
		
		btn_account_pay.setOnClickListener(btn_clickListener);
	}
	
	/**
	 * initDevice overwrites this default before any adapter exists.
	 */
	private POS_TYPE posType = POS_TYPE.BLUETOOTH;

	private enum POS_TYPE
	{
		BLUETOOTH, AUDIO, UART
	}
	
	/**
	 * Listener passed to the swiper adapters
	 */
	CSwiperStateListener listener;

	int swiperType;
	
	private int deviceType = 0;
	private LinearLayout ll_card_name;
	private EditText et_card_iden;
	private LinearLayout llBankCard;
	private TextView tv_cardId;
	private TextView tv_cardBalance;
	
	/**
	 * Picks the swiper adapter for a device type code and sets posType. posType is reset to AUDIO
	 * first, and only the branches that set BLUETOOTH change it, so every other type, including
	 * the fallback, counts as audio.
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
			adapter = new CWhtyNoKeyBarodSwiper(this, listener);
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
	
	
	private BroadcastReceiver headsetPlugReceiver;
	private boolean isFirst = true;

	/**
	 * The receiver object is built only once, but registerReceiver runs on every call. Each call
	 * needs a matching unregister, or the same receiver stays registered more than once.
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

						// State 0 means unplugged and 1 means plugged. ACTION_HEADSET_PLUG is a
						// sticky broadcast, so registering delivers the current state at once. The
						// first unplugged report is therefore skipped through isFirst, so the
						// unplug screen is not shown right after registration.
						if (intent.getIntExtra("state", 0) == 0)
						{
							if (isFirst)
							{
								isFirst = false;
							}
							else
							{
								// A Dspread adapter is never stopped on unplug. Every other
								// adapter is stopped, and the null check only matters for the
								// non-BBPOS branch.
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
								showUnplungin();

							}
						}
						else if (intent.getIntExtra("state", 0) == 1)
						{
							LogUtil.printInfo("connectSwiper registerHeadsetPlugReceiver");
							// A plug-in event reconnects only audio swipers. With a Bluetooth
							// swiper, the headset jack has nothing to do with the device.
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

	private LinearLayout llSwiperInfo;
	private LinearLayout llError;
	private LinearLayout llPassword;
	private LinearLayout llTransDetails;
	private TextView tv_error;
	private EditText et_pay_pwd;
	ListView mBlueToothListView;

	/**
	 * Does nothing unless the pay tool is "01". For other pay tools, errStr is dropped silently.
	 */
	public void showErrorInfo(String errStr)
	{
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
	
	private int tryCount = 0;
	 private boolean needInput = true;
	 private boolean isBlueToothSwiper = false;
	 private int DEVICE_TYPE_TRY_COUNT = 0;
	 private boolean autoDetect = false;
	/**
	 * Shows the "swiper not plugged in" view. With autoDetect off, tryCount is set to
	 * DEVICE_TYPE_TRY_COUNT; with it on, detection restarts from 0.
	 */
	public void showUnplungin()
	{
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		if (!autoDetect)
		{
			tryCount = DEVICE_TYPE_TRY_COUNT;
		}
		else
		{
			tryCount = 0;
		}
		// Transaction details are made visible for everything except a bank card balance query,
		// which has no transaction to show.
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
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(R.layout.swiper_detecting, null);
		ImageView iv_swipe_hint = (ImageView) unpluginView.findViewById(R.id.iv_swipe_hint);
		iv_swipe_hint.setImageResource(R.drawable.swiperanim);
		AnimationDrawable animationDrawable = (AnimationDrawable) iv_swipe_hint.getDrawable();
		if (animationDrawable != null)
		{
			animationDrawable.start();
		}
		//show text
		TextView textView = (TextView) unpluginView.findViewById(R.id.tv_swipe_hint);
		
		// If getDeviceType throws, deviceType keeps its previous value. That includes a null
		// adapter, whose NullPointerException is also caught here.
		try
		{
			deviceType = adapter.getDeviceType();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		String hintText = MessageFormat.format(getString(R.string.text_swiper_detecting), SwipeController.getSwipeShortNameStringForType(this, deviceType));
		LogUtil.printInfo(TAG, "showDetecting hint:" + hintText);
		
		// A deviceType of 0 means no known type, so a fixed generic text replaces the formatted
		// hint that names the device.
		if (deviceType != 0)
		{
			textView.setText(hintText);
		}
		else
		{
			textView.setText("正在检测刷卡器");
		}
		llSwiperInfo.addView(unpluginView);
	}


	
	//显示蓝牙设备列表
	public void showBluetoothListView(){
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
		View unpluginView = getLayoutInflater().inflate(R.layout.swiper_detected_icc, null);
		ImageView img_anim = (ImageView) unpluginView.findViewById(R.id.img_anim);
		AnimationDrawable animationDrawable = (AnimationDrawable) img_anim.getDrawable();
		animationDrawable.start();
		llSwiperInfo.addView(unpluginView);
	}

	public void showDetectError()
	{
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(R.layout.swiper_detect_error, null);
		ImageView btn_help = (ImageView) unpluginView.findViewById(R.id.btn_help);
		btn_help.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(CommonPayConfirmActivity.this,SwiperDetectHelpActivity.class);
				startActivity(intent);
			}
		});
		llSwiperInfo.addView(unpluginView);
		
		sendDetectErrorToGA();
	}
	
	
	
	/**
	 * Reports a detection failure as a GA event. Dimensions 1 to 5 carry each audio stream's
	 * volume as "current/max", for example "5/15" for voice call. Dimension 10 is "0" when
	 * autoDetect is on and "1" when it is off.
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
        // Non-Bluetooth swipers get a static layout. Bluetooth swipers get a card image that
        // slides 280 px to the right every 2500 ms and repeats forever.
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
        	tv_light.setVisibility(View.GONE);
        }
        
        llSwiperInfo.invalidate();
    }

    public void showTimeout()
    {
        llSwiperInfo.setVisibility(View.VISIBLE);
        llBankCard.setVisibility(View.GONE);
        
        llSwiperInfo.removeAllViews();
        View unpluginView = getLayoutInflater().inflate(R.layout.swiper_timeout, null);
        llSwiperInfo.addView(unpluginView);
    }

    
    public void showDetectErrorFail()
    {
    	llSwiperInfo.setVisibility(View.VISIBLE);
    	llBankCard.setVisibility(View.GONE);
    	
    	
        llSwiperInfo.removeAllViews();
        View waitingView = getLayoutInflater().inflate(R.layout.swiper_detect_error_fail, null);
        llSwiperInfo.addView(waitingView);
    }

    /**
     * 显示输入密码
     */
    public void showBankcardPassword()
    {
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
        llPassword.setVisibility(View.VISIBLE);
    }
    /**
     * Replaces the swiper and password views with the card result and clears any entered password
     * before the balance is shown.
     */
    public void showBankBalance(String cardNumber,String amount)
	{
		llSwiperInfo.removeAllViews();
		llSwiperInfo.setVisibility(View.GONE);
		llPassword.setVisibility(View.GONE);
		llBankCard.setVisibility(View.VISIBLE);
		 et_pay_pwd.setText("");
		tv_cardId.setText(cardNumber);
		tv_cardBalance.setText(amount);
	}
    
}
