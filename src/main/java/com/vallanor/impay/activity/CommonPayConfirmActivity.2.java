package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.vallanor.impay.adapter.BlueToothListAdapter;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.data.TransferSuperPaycontactsInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.minterface.ISmsReceiver;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.LogUtil;
import com.itron.android.lib.Logger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")  
public class CommonPayConfirmActivity extends BaseActivity implements ISmsReceiver {
	private TextView tv_transNo;// 交易编号
	private TextView tv_transAmount;// 交易金额
	private LinearLayout llTransDetails;
	private LinearLayout llSwiperInfo;
	private TextView tv_btc_balance_order;

	private LinearLayout llPassword;	
	private EditText et_pay_pwd;
	private EditText et_card_iden;
	private EditText et_card_name;
	private EditText et_acc_pay_pwd;
	private Button btn_confirm;
	private LinearLayout ll_card_name;
	private LinearLayout llBankCard;
	private LinearLayout llError;//错误提示
	private TextView tv_cardId;// 支付卡号
	private TextView tv_cardBalance;// 卡余额
	private TextView tv_error;
	private Button btn_reswipe;
	private Button btn_repay;	
	TextView tv_RealAmount;
	public Context context ;

	private BroadcastReceiver headsetPlugReceiver;
	private int tryCount =0;
	
	private boolean isBlueToothSwiper =false;
	private int DEVICE_TYPE_TRY_COUNT = 0;
	private boolean autoDetect = false;	

	private List<BluetoothDevice> mScannedDevices;
	BroadcastReceiver mBluetoothReceiver;
	BluetoothDevice mbluetoothDevice;
	BlueToothListAdapter mBlueToothListAdapter;
	ListView mBlueToothListView; 
	private enum POS_TYPE
	{
		BLUETOOTH,
		AUDIO,
		UART
	};	
	
	private POS_TYPE posType = POS_TYPE.BLUETOOTH;	
	
	private ButtonOnClickListener btn_clickListener;
	/**
	 * Static, so the swiper adapter is shared by every instance of this screen and outlives any
	 * single one.
	 */
	public static CSwiperAdapter adapter;

	Logger logger = Logger.getInstance(CommonPayConfirmActivity.class);	
	int swiperType ;
	CSwiperStateListener listener;
	/**
	 * Created on first use in doScanBTPos and kept for the life of the process.
	 */
	public static BluetoothAdapter mBtAdapter = null;
	
	/**
	 * Builds the rows for the Bluetooth picker. Returns null, not an empty list, when no scan list
	 * exists or no swiper adapter exists yet; refreshAdapter treats both the same.
	 */
	protected List<Map<String, ?>> generateAdapterData() {
		
		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		
		if(mScannedDevices == null)
		{
			data = null;
		}
		else
		{			
			// Defaults to 0 here, which matches none of the branches below and falls to the last
			// one, so every matched device is listed.
			int choisedSwiper = mSettings.getInt("device_type", 0);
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
						
						// Devices that SwipeController does not match to the current adapter's
						// device type are left out. Only the first match's type and icon are used
						// below.
						ArrayList<HashMap<String,Object>> bTypeNames = SwipeController.getSwipeBeginBuleToothNameForType(this,adapter.getDeviceType(), dev.getName());
						
						if(bTypeNames == null)
							continue;
						
						Map<String, Object> itm = new HashMap<String, Object>();
						LogUtil.printInfo(TAG,dev.getName() + "(" + dev.getAddress() + ")");
						if (dev != null && dev.getName() != null && dev.getAddress() != null) {	
							ArrayList<Integer> iconPaths = (ArrayList<Integer>) bTypeNames.get(0).get("SwipeIcons");
							
							// Filtering depends on the chosen swiper code. MPOS codes hide "BZ"
							// devices and the special MPOS range. Code 8214 shows only "BZ"
							// devices and the chosen MPOS ones. 8215 and any other code show every
							// matched device.
							if(isMpos(choisedSwiper))
							{
								if(dev.getName().startsWith("MPOS"))
								{
									if(isSpecialPos(dev.getName()))
									{
										continue;
									}
									itm.put("TITLE",dev.getName() + "(" + dev.getAddress() + ")");
									itm.put("ADDRESS",dev.getAddress());
									itm.put("SwipeType", (Integer) bTypeNames.get(0).get("SwipeType"));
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
									itm.put("SwipeType", (Integer) bTypeNames.get(0).get("SwipeType"));
									itm.put("ICON",iconPaths.get(0));
									itm.put("device", dev);
								}
							}
							else if(choisedSwiper == 8214)
							{
								
								if(dev.getName().startsWith("MPOS"))
								{
									if(isSpecialPos(dev.getName())) 
									{
										int idd =context.getResources().getIdentifier("swiper_bz_1", "drawable", context.getPackageName());
										itm.put("TITLE",dev.getName() + "(" + dev.getAddress() + ")");
										itm.put("ADDRESS",dev.getAddress());
										itm.put("SwipeType", 8214);
										itm.put("ICON",idd);
										itm.put("device", dev);
									}
									else if(dev.getName().equals("MPOS0100011418"))
									{
										int idd =context.getResources().getIdentifier("swiper_bz_1", "drawable", context.getPackageName());
										itm.put("TITLE",dev.getName() + "(" + dev.getAddress() + ")");
										itm.put("ADDRESS",dev.getAddress());
										itm.put("SwipeType", 8214);
										itm.put("ICON",idd);
										itm.put("device", dev);													
									}
								}
								else if(dev.getName().startsWith("BZ"))
								{
									itm.put("TITLE",dev.getName() + "(" + dev.getAddress() + ")");
									itm.put("ADDRESS",dev.getAddress());
									itm.put("SwipeType", (Integer) bTypeNames.get(0).get("SwipeType"));
									itm.put("ICON",iconPaths.get(0));
									itm.put("device", dev);
								}
								else
								{
									continue;
								}
							}
							else if(choisedSwiper == 8215)
							{
									itm.put("TITLE",dev.getName() + "(" + dev.getAddress() + ")");
									itm.put("ADDRESS",dev.getAddress());
									itm.put("SwipeType", (Integer) bTypeNames.get(0).get("SwipeType"));
									itm.put("ICON",iconPaths.get(0));
									itm.put("device", dev);												
							}
							else
							{
								itm.put("TITLE",dev.getName() + "(" + dev.getAddress() + ")");
								itm.put("ADDRESS",dev.getAddress());
								itm.put("SwipeType", (Integer) bTypeNames.get(0).get("SwipeType"));
								itm.put("ICON",iconPaths.get(0));
								itm.put("device", dev);					
								
							}
							// An entry stays empty when a code-8214 MPOS name is neither in the
							// special range nor the single listed name, so nothing is added for
							// it.
							if(!itm.isEmpty())
								data.add(itm);
						}
					}
				}
		}
	
		return data;
	}
	
	/**
	 * Swiper codes handled as the MPOS family when filtering scan results.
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
		// as a number. Example: "MPOS0100853751" gives "10085375", which is in range. The name
		// must be at least six characters long and that middle part must be all digits, or the
		// exception escapes to the caller.
		strName = devName.substring("MPOS0".length(),devName.length()-1);
		LogUtil.printInfo(TAG, "截取后的设备名称->" + strName);
		devNum = Long.parseLong(strName);
		// Inclusive range of 5000 device numbers. Under code 8214 these MPOS devices are listed as
		// type 8214; under the isMpos codes they are hidden.
		if(10085375 <= devNum && devNum <= 10090374)
		{
			return true;
		}

		return result;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 128 is passed up the chain: stop the swiper, hand the same code to the caller and close.
		// 132 also closes, but sets no result.
		if (resultCode == 128) 
		{
			if(adapter != null)
				adapter.stopCSwiper();	
			
			setResult(128);
			finish();
		} 
		else if (resultCode == RESULT_OK) 
		{
			// A saved card was picked, so the swiper panel is removed and the card number and name
			// fields are filled from it.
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
		DEVICE_TYPE_TRY_COUNT = SwipeController.getAudioTypeForArray(this).length;
		swiperTypeOrders = SwipeController.getAudioTypeForArray(this);
		// With auto-detect off, tryCount starts at the number of audio swiper types.
		if(!autoDetect) tryCount = DEVICE_TYPE_TRY_COUNT;		
		initNetwork();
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
		
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		listener = new CSwiperStateListener();		
		
		// Default used when no swiper type has been saved.
		swiperType = mSettings.getInt("device_type", 8193);
		
		if(!autoDetect)
		{
			if(isBlueToothSwiper)
				doScanBTPos();	
		}
		else
		{
			// With auto-detect on, the first audio type is tried first. This needs a non-empty
			// type array.
			swiperType = swiperTypeOrders[0];
		}
        
		
		if (payInfo != null) 
		{
			if (payInfo.getDoAction().equals("BankCardBalance")) 
			{
				
				registerHeadsetPlugReceiver();
				
					initTitle(R.string.title_query_bankcard_balance);
					llTransDetails.setVisibility(View.GONE);
					// A balance query always goes through the card swiper, so the pay tool is
					// forced to "01".
					payInfo.setPayTool("01");
						
					initDevice(swiperType);
					// posType starts as BLUETOOTH. The plug-in check only applies to wired
					// readers; Bluetooth ones are connected from the picker list.
					if (posType != POS_TYPE.BLUETOOTH) {
						if (adapter.isDevicePresent() == false) {
							showUnplungin();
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
				// The account balance line is shown only for account ("02") and card ("03")
				// payments.
				if (payInfo.getPayTool().equals("02") || payInfo.getPayTool().equals("03")) {
					tv_btc_balance_order.setText("账户余额: " + MoneyEncoder.decodeFormat(payInfo.getBalanceValue()));
					tv_btc_balance_order.setVisibility(View.VISIBLE);
				} else {
					tv_btc_balance_order.setVisibility(View.GONE);
				}
				if (payInfo.getPayTool().equals("01")) 
				{
					registerHeadsetPlugReceiver();
					initTitle(R.string.title_pay_by_bank_card);
					initDevice(swiperType);
					
					if (posType != POS_TYPE.BLUETOOTH) 
					{
						if (adapter.isDevicePresent() == false) {
							showUnplungin();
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
			}
		}

	}
	
	private void initBlueToothreceiver()
	{
		mBluetoothReceiver = new BroadcastReceiver()
	    {
	        @Override
	        public void onReceive(Context context, Intent intent) {

	            String action = intent.getAction();
	            
	            if ( BluetoothDevice.ACTION_FOUND.equals(action) ||
	            		BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) )
	            {
	                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	                if (device != null)
	                {
	                	LogUtil.printInfo(TAG,"action:" + action);
	                	LogUtil.printInfo(TAG,"device:" + device.getAddress() + " " +device.getName());
	                	boolean bTemp = false;
	                	for (BluetoothDevice dev : mScannedDevices)
	                	{	                		
	                		// skip devices already listed and devices without a name
	                		if (  dev.getAddress().equals(device.getAddress()) ||
	                				device.getName()==null ||
	                						device.getName().equals("")		)
	                		{
	                			bTemp = true;
	                			break;
	                		}
	                	}// for            	
	                	if ( !bTemp )
	                	{
	                		mScannedDevices.add(device);	                		
	                	}
	                    	                    
	                    // The list is rebuilt on every event, including repeats of devices already
	                    // listed.
	                    refreshAdapter();
	                    
	   	              // After discovery ends, the receiver unregisters itself. Each new scan in
	   	              // doScanBTPos builds and registers a fresh one.
	   	              if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
	   	              {
	   	            	  unregisterBlueToothReceiver();
	   	              }	                    
	                }
	            }
	        }
	    };		

	}
	
	
	public int[] swiperTypeOrders = null;
	
	private void doScanBTPos()
	{
		showBluetoothListView();
		initBlueTooth();
		
		LogUtil.printInfo(TAG, "doScanBTPos");
		
		// Found devices from an earlier scan are cleared so the list shows only this scan.
		posType = POS_TYPE.BLUETOOTH;
		if(mScannedDevices == null)
		{
			mScannedDevices = new ArrayList<BluetoothDevice>();
		}
		mScannedDevices.clear();
		if(adapter != null)
			adapter.resetCSwiper();

		// The receiver must exist before registerReceiver below, because registering a null
		// receiver fails.
		initBlueToothreceiver();
		try {
			// This sleep, and the one after enable(), block the calling thread for 500 ms each.
			Thread.sleep(500);
		} catch (InterruptedException e) {						
			e.printStackTrace();
		}
		refreshAdapter();
		
		if (mBtAdapter == null) {
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		}

		// enable() returns before the radio is on; the short wait gives it time before discovery
		// starts.
		if (!mBtAdapter.isEnabled()) {
			mBtAdapter.enable();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) { 
				e.printStackTrace();
			}
		}
		
		
	    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
	    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	    registerReceiver(mBluetoothReceiver, filter);
	    
	    mBtAdapter.startDiscovery();
	}	

	
	private void refreshAdapter()
	{					
	
		// The list adapter is rebuilt from scratch on each refresh. If there is no data, the view
		// keeps showing its previous adapter.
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
							// Cleared so initDevice builds a swiper adapter for the type of the
							// row that was picked.
							adapter = null;
						}
						LogUtil.printInfo(TAG,"蓝牙列表点击位置为：：" + pos);
						LogUtil.printInfo(TAG,"刷卡器类型为：" + data.get(pos).get("SwipeType"));
						
						swiperType = (Integer) data.get(pos).get("SwipeType");		
						initDevice(swiperType);	
						LogUtil.printInfo("当前刷卡器类型为-->" + adapter.getClass().getName().toString());
					
					} catch (Exception e) 
					{
						// Any failure while switching the swiper is logged as a type conversion
						// error, and the connection below is still attempted.
						LogUtil.printError("===","数据" + data.get(pos).get("SwipeType") + "不能转换为int");
					}

					String address2 = data.get(pos).get("ADDRESS").toString();
					
		            
		            // Discovery is stopped before connecting, since an active scan slows Bluetooth
		            // connections.
		            mBtAdapter.cancelDiscovery();
		            
		            mbluetoothDevice = (BluetoothDevice) data.get(pos).get("device" );
		            // A duration of 1 is Toast.LENGTH_LONG.
		            Toast.makeText(CommonPayConfirmActivity.this, "开始连接蓝牙设备!", 1).show();
		            connectBlueTooth(address2);
				}
			});	
		}
	}
}
