/*
 * Builds the home tab of the main menu: it loads an icon list from a bundled JSON resource, sorts
 * it by idx, and lays it out as pages of GridViews in a ViewPager with a row of page dots, below a
 * flipping banner. A tap turns page and cell into a list index. If the stored login flag is false,
 * the tap starts LoginActivity instead, and onActivityResult replays the saved index. enterItem
 * routes by the icon's flag: it either launches a screen directly, or writes a doAction and
 * request fields into the host MainMenuActivity's PayInfo and starts a request, whose reply comes
 * back through getData keyed on that same doAction. initData must run before initView, since the
 * page count and adapters depend on the loaded list.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.vallanor.impay.adapter.HomeIconAdapter;
import com.vallanor.impay.adapter.HomeViewPageAdapter;
import com.vallanor.impay.base.MVariable;
import com.vallanor.impay.cordova.CordovaUrlTool;
import com.vallanor.impay.customuiviewflipper.CustomViewFlipper;
import com.vallanor.impay.data.IconBean;
import com.vallanor.impay.data.IconBean.IconMsgBean;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.scan.ScanActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.IntentHepler;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.jsonadapter.HttpJsonAdapter;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class HomeActivity extends Fragment implements OnItemClickListener {
	private static String TAG = HomeActivity.class.getSimpleName();
	/**
	 * Icons per ViewPager page, used both for the page count and to turn a page and cell into a
	 * list index.
	 */
	private static int ICON_NUM = 12;	//每页图标的数量
	/**
	 * Static, and overwritten by initData on every load, so createGridView and the adapters see
	 * the value set there rather than this initializer.
	 */
	private static int TOTAL_ICON_NUM = 19;//图标的数量
	
	private SharedPreferences mSettings;
	private PayInfo payInfo;
	
	private CustomViewFlipper viewFlipper;
	private HomeIconAdapter saImageItems;
	/**
	 * List index of the last tapped icon, kept so the tap can be replayed after login returns.
	 */
	private int index = 0;
	private boolean isMoveWithTop = true;
	private int[] imgIds = new int[] { R.drawable.homepage_banner1,
			R.drawable.homepage_banner2, R.drawable.homepage_banner3 };
	
	private LayoutInflater inflater;
	private String result;
	private IconBean miconlist;
	private ArrayList<IconMsgBean> miconmsglist = new ArrayList<IconMsgBean>();
	
	private List<ImageView> imgviewList = null;
	private View pageView;
	private ViewPager viewPage;
	private ArrayList<View> pageViews = new ArrayList<View>();
	private int pageNum = 0;	//viewpage页数
	
	private List<ImageView> imgDotList = null;	//viewpage滚动小点集合
	private LinearLayout ll_home_dot;	//viewpage小点
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_page, container,false);
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LogUtil.printError(this.getClass().getSimpleName(), "onPause");
	}
	
	// android中Fragment生命周期介绍
	// Fragment : onAttach -> onCreateView -> onActivityCreated -> onResume ->onPuase -> onDestoryView ->onDetach 
	// Activity: onCreate -> onStart -> onResume -> onPause -> 销毁界面 ->onStop -> onDestory
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		getActivity().findViewById(R.id.header_title).setVisibility(View.VISIBLE);
		((MainMenuActivity)getActivity()).setIsCheckStatus(false);
		((MainMenuActivity)getActivity()).initNetwork();
		// These are the host's own objects, so PayInfo fields set in enterItem are seen by the
		// host and read back in getData.
		mSettings = ((MainMenuActivity)getActivity()).mSettings;
		payInfo = ((MainMenuActivity)getActivity()).payInfo;
		inflater = getActivity().getLayoutInflater();
		// Data comes first because createGridView sizes its pages from TOTAL_ICON_NUM and
		// miconmsglist, both of which initData sets.
		initData();	//初始化数据
		initView();	//初始化界面
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initView(){
		createCarousel();	//轮播滚动图
		createGridView();	//图标
		// Must follow createGridView, which sets pageNum, the number of dots to create.
		createViewPageDot();//viewpage小点滚动
	}
	
	/**
	 * 创建viewpage滚动小点
	 */
	private void createViewPageDot(){
		
		ll_home_dot = (LinearLayout) getActivity().findViewById(R.id.ll_home_dot);
		imgDotList = new ArrayList<ImageView>();
		
		for(int i=0;i<pageNum;i++){
			
			ImageView iv = new ImageView(getActivity());
			iv.setTag("iv"+i);
			iv.setBackgroundResource(R.drawable.home_viewpage_dot);
			// Each dot is 20 by 20 pixels with a 10-pixel margin on both sides.
			LayoutParams lp = new LayoutParams(20,20);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			ll_home_dot.addView(iv, lp);
			imgDotList.add(iv);
		}
		
		// Page 0 starts selected, matching the ViewPager's first page.
		this.setDotEnable(0);
	}
	
	/**
	 * 设置小点是否选中
	 */
	private void setDotEnable(int id){
		// Enables only the dot at the given page index and disables all others; an index outside
		// the list leaves every dot disabled.
		for(int i=0;i<imgDotList.size();i++){
			if(i == id){
				imgDotList.get(i).setEnabled(true);
			}else{
				imgDotList.get(i).setEnabled(false);
			}
		}
	}
	
	/**
	 * 创建Viewpage GridView图标
	 */
	private void createGridView(){
		
		//初始化viewpage页数，当前默认页数为1,如果图标数量大于规定显示的数量，则多加一页
		if(TOTAL_ICON_NUM > ICON_NUM && miconmsglist.size() > ICON_NUM){
			// Two pages or more when the list holds more than one page of icons. With 18 and 12,
			// 18/12+1 = 2 pages.
			pageNum = (TOTAL_ICON_NUM / ICON_NUM) + 1;
		}else{
			pageNum = 1;
		}
		
	    // A fresh list on each call, holding one inflated home_vp_layout per page.
	    pageViews = new ArrayList<View>();
		
		for(int i=0;i<pageNum;i++){
			pageView = inflater.inflate(R.layout.home_vp_layout, null);
			pageViews.add(pageView);
		}
		
		viewPage = (ViewPager)getActivity().findViewById(R.id.vp_home_container);
		
		LogUtil.printInfo("当前屏幕的高为：" + MVariable.SCREEN_HEIGHT);
		LogUtil.printInfo("当前viewpage的高为：" + viewPage.getHeight());
		
		HomeViewPageAdapter mPageAdapter = new HomeViewPageAdapter(pageViews);
		viewPage.setAdapter(mPageAdapter);
		viewPage.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				
				// Keeps the dot row in step with the page now shown.
				setDotEnable(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		for(int i=0;i<pageViews.size();i++){
			
			GridView gridView = (GridView) pageViews.get(i).findViewById(R.id.gridView);
			gridView.setColumnWidth(5);
			
			// Each page gets its own adapter over the whole sorted list, along with its page
			// index, the page count and both icon counts; saImageItems ends up holding the last
			// page's adapter.
			saImageItems = new HomeIconAdapter(getActivity(),gridView, miconmsglist,pageNum,i,ICON_NUM,TOTAL_ICON_NUM);
			// Copied into a final local so each anonymous listener keeps its own page number.
			final int k = i;
			gridView.setAdapter(saImageItems);
			gridView.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Holds the list index of the tapped icon: page 1, cell 3 gives 1*12+3 = 15.
					// onActivityResult replays it after a successful login.
					index = k * ICON_NUM + position;
					// The login flag is read from preferences at tap time, so a login finished
					// elsewhere takes effect on the next tap.
					boolean isLogin = mSettings.getBoolean("isLogin", false);
					if (!isLogin) {
						Intent it = new Intent(getActivity(), LoginActivity.class);
						// onActivityResult does not check this request code; it looks for an
						// isLogin extra instead.
						startActivityForResult(it, 0);
					} else {
						enterItem(k * ICON_NUM +position);
					}
				}
			});
			
			LogUtil.printInfo("当前gridView的高为：" + gridView.getHeight());
		}
		
		LogUtil.printInfo("当前viewpage的高为：" + viewPage.getHeight());
	}
	
	private void initData(){
		
		// getFromRaw returns an empty string if reading fails, and handleInputStream returns null
		// if parsing fails.
		result = getFromRaw();
		miconlist = handleInputStream(result);
		
		if("shangshuapay".equals("baiyetong")){		//百业通渠道时，在第8位插入百业通图标
			TOTAL_ICON_NUM = 19;
			IconBean.IconMsgBean baiyetong = new IconBean.IconMsgBean();
			baiyetong.setIdx(8);
			baiyetong.setId("WebViewActivity");
			baiyetong.setName("百业通");
			baiyetong.setFlag("webview");
			baiyetong.setRes("home_icon_pingfanbailin");
			miconlist.getGetIconList().add(8,baiyetong);
		}else{		//其他则不添加
			TOTAL_ICON_NUM = 18;
		}
		
		// Grid cells index into this list after sorting, so icon placement follows idx rather than
		// file order.
		miconmsglist = (ArrayList<IconMsgBean>)miconlist.getGetIconList();
		//调整图标顺序
		Comparator<IconMsgBean> comp = new Comparator<IconMsgBean>(){  
			@Override  
			public int compare(IconBean.IconMsgBean o1, IconBean.IconMsgBean o2) {  
				// Ascending by idx, so idx 3 comes before idx 8; icons with equal idx keep their
				// file order because Collections.sort is stable.
				return o1.getIdx()-o2.getIdx();  
			}   
		};
		Collections.sort(miconmsglist,comp);
	}
	
	private void createCarousel() {
		// The flipper is created in code and added into the layout's viewFlipper container, then
		// filled with one ImageView per banner drawable.
		viewFlipper = new CustomViewFlipper(getActivity());
		LinearLayout layout_viewFlipper = (LinearLayout)getActivity().findViewById(R.id.viewFlipper);
		layout_viewFlipper.addView(viewFlipper);
		
		imgviewList = new ArrayList<ImageView>();

		for (int i = 0; i < imgIds.length; i++) {
			imgviewList.add(getImageView(imgIds[i]));
			viewFlipper.addView(imgviewList.get(i));
		}
		viewFlipper.startFlipping();
		viewFlipper.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches go to the flipper's gesture detector, and its return value tells the
				// view whether the event was consumed.
				return viewFlipper.mGestureDetector.onTouchEvent(event);
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the position as given, with no page offset, unlike the grid listeners in
		// createGridView.
		index = position;
		enterItem(position);
	}
	
	/**
	 * 数据回调方法
	 * @param xmlData
	 */
	public void getData(IpayXMLData xmlData) {
		// Branches on the doAction that enterItem stored before starting the request, so each
		// reply is handled by the branch for its request; getUserInstruction replies are accepted
		// and do nothing.
		if("getUserInstruction".equals(payInfo.getDoAction())){
			
		}else if("GetBankCardList2".equals(payInfo.getDoAction())){
			Intent it = new Intent(getActivity(), RecvBankListActivity.class);
			it.putExtra("bankInfo", xmlData.getJSONData());
			// The tapped icon's list index, passed as a string.
			it.putExtra("activity", Integer.toString(index));
			it.putExtra("bindType",payInfo.getCardType());
			startActivityForResult(it, 0);
		}
		else if("FaceCollectionValidation".equals(payInfo.getDoAction())){
			intentToFacePay(xmlData);//跳转到面部识别
		}
				
	}

	private void intentToFacePay(IpayXMLData xmlData){
		String userStatus = xmlData.getUserStatus();
		String bindStatus = xmlData.getBindStatus();
		String settlementAccount = xmlData.getSettlementAccount();
		String settlementName = xmlData.getSettlementName();
		String productID = xmlData.getProductid();				
		Intent it = new Intent(getActivity(),FacePay.class);
		// A missing or empty userStatus shows a data-error toast and launches nothing.
		if(userStatus==null || userStatus.equals("")) 
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.facepay_text_data_error), Toast.LENGTH_LONG).show();
			return;
		}
		
		// Status 0 sends -1 in every other field as an empty-data marker; the settlementAccount
		// value carries a leading space.
		if(userStatus.equals("0")){
			it.putExtra("userStatus", "0");
			it.putExtra("bindStatus", "-1");//-1标识空数据
			it.putExtra("settlementAccount", " -1");
			it.putExtra("settlementName", "-1");
			it.putExtra("productID", "-1");
		}else if(userStatus.equals("1")){
			// Status 1 needs all four fields to be non-empty, or only the error toast is shown.
			if(bindStatus==null || bindStatus.equals("") || settlementAccount==null ||
					settlementAccount.equals("") ||  settlementName==null || settlementName.equals("") ||
							productID==null || productID.equals("")){
				Toast.makeText(getActivity(), getResources().getString(R.string.facepay_text_data_error), Toast.LENGTH_LONG).show();
				return;
			}
			it.putExtra("userStatus", userStatus);
			it.putExtra("bindStatus", bindStatus);
			it.putExtra("settlementAccount", settlementAccount);
			it.putExtra("settlementName", settlementName);
			it.putExtra("productID", productID);
		}
		// Any userStatus other than 0 or 1 reaches here and starts FacePay with no extras.
		startActivityForResult(it, 0);
	}
	/**
	 * 点击图标判断所处页面
	 * @param position
	 */
	private void enterItem(int position) {
		/**
		 * 获取每个图标的标识码，判断需要进入的页面。
		 */
		if (miconmsglist.size() > 0) {
			// The position comes from the grid listener's page-and-cell sum or from the replayed
			// index; the guard above covers only an empty list.
			String flag = miconmsglist.get(position).getFlag();
			String id = miconmsglist.get(position).getId();
			
			// Flag 0 icons open a screen chosen by id, except FacePayActivity, which sets doAction
			// and starts a request that getData answers.
			if ("0".equals(flag)) {
				if (miconmsglist.get(position).getId().equals("TrafficPayActivity")) {		//交通缴费
					Intent it = new Intent(getActivity(),CordovaViewActivity.class);
					it.putExtra("url", CordovaUrlTool.URL_TRAFFIC_PAY);
					startActivityForResult(it, 0);
				}else if(miconmsglist.get(position).getId().equals("FlightQueryActivity")){	//机票查询
					Intent it = new Intent(getActivity(),CordovaViewActivity.class);
					it.putExtra("url", CordovaUrlTool.URL_AIR_TICKET);
					startActivityForResult(it, 0);
				}else if(miconmsglist.get(position).getId().equals("FacePayActivity")){
					payInfo.setDoAction("FaceCollectionValidation");
					((MainMenuActivity) getActivity()).AddHashMap("mobileNo",mSettings.getString("BINDPHONENUM", ""));
					((MainMenuActivity) getActivity()).startAction(getResources().getString(R.string.msg_wait_to_query), true);
				}else if(miconmsglist.get(position).getId().equals("ScanActivity")){
					Intent intent = new Intent(getActivity(), ScanActivity.class);
					intent.putExtra("type", "MainMenuActivity");
					startActivity(intent);
				}else{
					// Any other id is looked up in IntentHepler's registry; an id it does not
					// contain does nothing.
					String activityName = miconmsglist.get(position).getId();
					
					if(activityName != null && !"".equals(activityName)){
						if(IntentHepler.getInstance().contains(activityName)){
							startActivity(new Intent(getActivity(), IntentHepler.getInstance().getActivityClass(activityName)));
						}
					}
				}
			} else if ("1".equals(flag)) {
				// Flags 1 and 3 issue the same bank-card-list request and differ only in card
				// type, 04 or 03; getData opens RecvBankListActivity with the reply.
				payInfo.setDoAction("GetBankCardList2");
				payInfo.setCardType("04");
				
				payInfo.setCardIdx("00");
				payInfo.setCardNum("20");
				((MainMenuActivity) getActivity()).AddHashMap("mobileNo",mSettings.getString("BINDPHONENUM", ""));
				((MainMenuActivity) getActivity()).AddHashMap("bindType", "04");
				((MainMenuActivity) getActivity()).AddHashMap("cardIdx", "00");
				((MainMenuActivity) getActivity()).AddHashMap("cardNum", "20");
				((MainMenuActivity) getActivity()).startAction(getResources().getString(R.string.msg_wait_to_query), true);
			} else if ("3".equals(flag)) {
				payInfo.setDoAction("GetBankCardList2");
				payInfo.setCardType("03");
				payInfo.setCardIdx("00");
				payInfo.setCardNum("20");
				((MainMenuActivity) getActivity()).AddHashMap("mobileNo",mSettings.getString("BINDPHONENUM", ""));
				((MainMenuActivity) getActivity()).AddHashMap("bindType", "03");
				((MainMenuActivity) getActivity()).AddHashMap("cardIdx", "00");
				((MainMenuActivity) getActivity()).AddHashMap("cardNum", "20");
				((MainMenuActivity) getActivity()).startAction(getResources().getString(R.string.msg_wait_to_query), true);
			} else if ("4".equals(flag)) {					// 余额查询
				// The balance query does not go through startAction; it hands the filled PayInfo
				// to CommonPayConfirmActivity.
				payInfo.setDoAction("BankCardBalance");
				payInfo.setOrderId("0000000000000000");
				payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
				Intent it = new Intent(getActivity(),CommonPayConfirmActivity.class);
				it.putExtra("payInfo", payInfo);
				startActivityForResult(it, 0);
			} else if ("5".equals(flag)) {					// 彩票项目
				// authFlag defaults to 0, so a user with no stored flag gets the fill-in-details
				// toast instead of the lottery screen.
				if(mSettings.getString("authFlag", "0").equals("0")){
					toast(R.string.msg_error_fill_userinfo);
				}
				else{
					Intent it = new Intent(getActivity(),LotteryTicketActivity.class);
					startActivityForResult(it, 0);					
				}				
			} else if ("55".equals(flag)) {
				Intent it = new Intent(getActivity(),Html5DemoActivity.class);
				startActivityForResult(it, 0);
			} else if (flag.equals("web")) {

				String webUrl = null;

				// Maps the icon id to a Cordova page URL.
				if (id.equals("GameCardsActivity")) {// 游戏点卡系列
					webUrl = CordovaUrlTool.URL_GAME_CARD;
				} else if (id.equals("P2pActivity")) {// P2P
					webUrl = CordovaUrlTool.URL_P2P;
				} else if (id.equals("jymActivity")) {
					webUrl = CordovaUrlTool.URL_JYM;
				}else if (id.equals("YiWuBusiness")) {// 义乌快捷支付
					webUrl = CordovaUrlTool.URL_YIWU_QUICK_PAY;
				}

				Intent intent = new Intent(getActivity(), CordovaViewActivity.class);
				intent.putExtra("url", webUrl);
				startActivityForResult(intent, 0);
			} else if(flag.equals("webview")){
				startActivity(new Intent(getActivity(),WebViewActivity.class));
			}
		}
	}
	
	public String getFromRaw() {
		String result = "";
		try (InputStream in = getResources().openRawResource(R.raw.iconlist)) {
			// Sizes the buffer from available() and reads once, then decodes the bytes as UTF-8.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public IconBean handleInputStream(String inputString) {
		IconBean mInfojson = null;
		try {
			// Parses the JSON text into an IconBean; on failure the exception is printed and null
			// is returned.
			mInfojson = HttpJsonAdapter.getInstance().get(inputString,IconBean.class);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mInfojson;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDetach() {
		System.gc();
		super.onDetach();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled child activity clears isMoveWithTop.
			isMoveWithTop = false;
		}
		
		if (data != null) {
			// Only a result carrying isLogin true replays the saved tap, so the icon the user
			// chose opens right after login.
			boolean isLogin = data.getBooleanExtra("isLogin",false);
			if (isLogin) {
				enterItem(index);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private ImageView getImageView(int id) {
		ImageView view = new ImageView(getActivity());
		view.setBackgroundResource(id);
		view.setTag(id);

		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Drops the icon list when the view goes away; onActivityCreated runs initData again when
		// the view is rebuilt.
		miconmsglist = null;
		System.gc();
		super.onDestroyView();
	}

	protected void toast(String strMsg)
	{
		// Prefixing an empty string makes a null message show as the text null instead of failing.
		Toast.makeText(getActivity(), ""+strMsg, Toast.LENGTH_SHORT).show();
	}
	
	protected void toast(int idMsg) {
		Toast.makeText(getActivity(), ""+getResources().getString(idMsg), Toast.LENGTH_SHORT).show();
	}
}
