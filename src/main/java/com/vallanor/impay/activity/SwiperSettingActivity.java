/*
 * Lets the user pick the card swiper in use from tiles grouped by swipe controller, or choose
 * automatic detection, and keeps the choice in the settings. onCreate records the screen size and
 * posts one message. That message's handler builds every row and then restores the saved state:
 * initToggleButton reads the auto-detect flags, all tile marks are hidden, and when auto-detect is
 * off checked(true) marks the saved tile. Tapping a tile saves its index, device type and
 * position, then calls checked(false), which marks the tile, turns auto-detect off and records
 * whether the type is a Bluetooth one. Tapping the auto-select picture turns auto-detect back on.
 * items and deviceNo gain one entry per tile in the same order, so a tile's index finds both its
 * view and its type.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.view.SwiperItemView;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SwiperSettingActivity extends BaseActivity {
	int position = 0;
	private LinearLayout rootLayout;
	int ScreenWidth;
	int ScreenHeight;
	boolean autoDetect;
	boolean showOther;
	boolean isFirstCheck = true;
	/**
	 * Index of the chosen tile within deviceNo and items; -1 means none. A tile click sets it, and
	 * checked(true) reloads it from the "indexs" setting.
	 */
	int indexs = -1;

	private ArrayList<SwipeController> swipes = null;
	/**
	 * The what-code of the single message posted by initView; the handler builds the screen only
	 * for this code.
	 */
	private final int LOADUIFLAG = 402451;
	/**
	 * Holds one entry per tile, in build order, so a tile index picks its view here.
	 */
	private List<SwiperItemView> items = new ArrayList<SwiperItemView>();
	/**
	 * Runs parallel to items: each map holds the tile's swipe type under "type" and its index
	 * under "position", so position always equals the map's place in this list.
	 */
	private ArrayList<HashMap<String, Integer>> deviceNo = new ArrayList<HashMap<String, Integer>>();
	private ImageView mImgOther;
	private ImageView mImgOtherPic;
	/**
	 * Builds the whole screen on receiving LOADUIFLAG; initView finds rootLayout before posting,
	 * and every row is added to it.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == LOADUIFLAG) {
				// The cached controller list is tried first, and the context-taking call only when
				// that is null; if that call throws, the screen stays empty and no state is
				// restored.
				swipes = SwipeController.getSwipeControllers();
				if (swipes == null) {
					try {
						swipes = SwipeController.getSwipeControllers(SwiperSettingActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				// Counts tiles across all controllers without restarting per row. With controllers
				// of 2 and 3 icons, the tiles get indices 0 to 4 and names shortName-1,
				// shortName-2 and so on within each row.
				int index = -1;
				for (int i = 0; i < swipes.size(); i++) {
					// 显示类型
					TextView mTvTitle = new TextView(SwiperSettingActivity.this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					mTvTitle.setLayoutParams(lp);
					mTvTitle.setPadding(20, 5, 20, 0);
					mTvTitle.setBackgroundColor(getResources().getColor(
							R.color.GRAY_DV));
					mTvTitle.setTextColor(getResources().getColor(
							R.color.FONT_ACCCOUNT_ITEM));
					mTvTitle.setTextSize(18);
					mTvTitle.setText(swipes.get(i).getObjTitle());

					HorizontalScrollView horiScrollView = new HorizontalScrollView(
							SwiperSettingActivity.this);
					horiScrollView.setLayoutParams(lp);

					LinearLayout horiLayout = new LinearLayout(
							SwiperSettingActivity.this);
					horiLayout.setLayoutParams(lp);
					horiLayout.setOrientation(LinearLayout.HORIZONTAL);
					horiLayout.setPadding(20, 0, 20, 0);

					SwipeController controller = swipes.get(i);
					String shortName = controller.getObjShortName();
					int swipeType = controller.getObjSwipeType();
					ArrayList<Integer> icons = swipes.get(i).getObjIcon();
					for (int j = 0; j < icons.size(); j++) {
						index++;
						View view = addView(index, shortName + "-" + (j + 1),
								swipeType, icons.get(j));
						horiLayout.addView(view);
					}

					rootLayout.addView(mTvTitle);
					horiScrollView.addView(horiLayout);
					rootLayout.addView(horiScrollView);
				}
				// 显示类型
				TextView mTvTitle = new TextView(SwiperSettingActivity.this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				mTvTitle.setLayoutParams(lp);
				mTvTitle.setPadding(20, 5, 20, 0);
				mTvTitle.setBackgroundColor(getResources().getColor(
						R.color.GRAY_DV));
				mTvTitle.setTextColor(getResources().getColor(
						R.color.FONT_ACCCOUNT_ITEM));
				mTvTitle.setTextSize(18);
				mTvTitle.setText("自动选择");

				HorizontalScrollView horiScrollView = new HorizontalScrollView(
						SwiperSettingActivity.this);
				horiScrollView.setLayoutParams(lp);

				LinearLayout horiLayout = new LinearLayout(
						SwiperSettingActivity.this);
				horiLayout.setLayoutParams(lp);
				horiLayout.setOrientation(LinearLayout.HORIZONTAL);
				horiLayout.setPadding(20, 0, 20, 0);
				View rootView = LayoutInflater.from(SwiperSettingActivity.this)
						.inflate(R.layout.swiper_setting_item, null);
				mImgOtherPic = (ImageView) rootView.findViewById(R.id.img);
				mImgOther = (ImageView) rootView
						.findViewById(R.id.swipe_item_check);
				mImgOtherPic.setImageResource(R.drawable.swipe_other);
				// Uses the same width as the tiles from addView, a third of the screen, so about
				// three fit side by side. This auto-select row holds one picture, whose check mark
				// is mImgOther.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenWidth / 3,
						ViewGroup.LayoutParams.MATCH_PARENT);
				rootView.setLayoutParams(params);
				rootLayout.addView(mTvTitle);
				horiLayout.addView(rootView);
				rootLayout.addView(horiLayout);

				// The order matters: the flags are read and mImgOther is shown or hidden first,
				// then every tile mark is cleared, and only with auto-detect off is the saved tile
				// marked again. setSwiperChecked(-1) writes no settings.
				initToggleButton();
				setSwiperChecked(-1);
				if (!autoDetect) {
					checked(true);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swpier_setting);
		((JfpalApplication) getApplication()).addClass(getClass());
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		ScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
		ScreenHeight = metric.heightPixels; // 屏幕高度（像素）
		initView();
	}

	private void initView() {
		rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
		mHandler.sendEmptyMessage(LOADUIFLAG);
	}

	/**
	 * Marks the tile whose list index equals indexs, but only if its swipe type matches the stored
	 * device_type (default 8193). With isFirst set, indexs is first reloaded from settings. A
	 * device_type of -1 marks nothing.
	 */
	void checked(boolean isFirst) {

		int deviceType = mSettings.getInt("device_type", 8193);
		// 当前刷卡器的值
		if (deviceType != -1) {
			for (int i = 0; i < deviceNo.size(); i++) {
				if (deviceType == deviceNo.get(i).get("type")) {

					if (isFirst) {
						indexs = mSettings.getInt("indexs", -1);// 读取上一次保存的值
					}
					// Since position equals the list index, the tile marked is indexs itself;
					// setSwiperChecked also saves auto-detect as off.
					if (indexs == i) {
						setSwiperChecked(deviceNo.get(i).get("position"));
						mSettings.edit().putInt("device_type", deviceType)
								.commit();
						saveBlueToothDeviceState(deviceType);
					}
				}
			}
			isFirstCheck = false;
		}

	}

	/**
	 * Hides every tile mark. For an index other than -1 it then shows that tile's mark, hides the
	 * auto-select mark, and saves auto-detect off with other-show on. With no tiles built it does
	 * nothing. An index past the list throws inside the try, so only the stack trace is printed
	 * and all tile marks stay hidden.
	 */
	private void setSwiperChecked(int index) {
		if (items.size() == 0) {
			return;
		}

		for (SwiperItemView item : items) {
			item.getCheckedView().setVisibility(View.GONE);
		}

		if (index != -1) {
			try {
				if (items.size() > index) {
					mImgOther.setVisibility(View.INVISIBLE);
				}
				items.get(index).getCheckedView().setVisibility(View.VISIBLE);

				mSettings.edit().putBoolean("SP_SWIPER_AUTO_DETECT", false)
						.commit();
				// 保存checkbox显示状态
				mSettings.edit().putBoolean("is_setting_other_show", true)
						.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds one tile: records its type and index in deviceNo, inflates the item layout with the
	 * icon as background and the name as text, and appends a SwiperItemView to items. The only
	 * caller passes indices rising from 0, so both lists stay aligned with the view tag.
	 */
	private View addView(final int index, String name, final int type, int id) {
		HashMap<String, Integer> deviceTemp = new HashMap<String, Integer>();
		deviceTemp.put("type", type);
		deviceTemp.put("position", index);
		deviceNo.add(deviceTemp);
		final SwiperItemView item = new SwiperItemView();
		View rootView = LayoutInflater.from(this).inflate(
				R.layout.swiper_setting_item, null);
		rootView.setTag(index);
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds this tile's index. All three writes land before checked(false),
				// which reads indexs from memory and device_type from the settings.
				indexs = (Integer) v.getTag();
				mSettings.edit().putInt("indexs", indexs).commit();// 保存上一次设备
				mSettings.edit().putInt("device_type", type).commit();// 设备类型
				mSettings.edit().putInt("swiper_pos", index).commit();// 位置
				checked(false);

			}
		});

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenWidth / 3,
				ViewGroup.LayoutParams.MATCH_PARENT);

		rootView.setLayoutParams(params);

		RelativeLayout checkedView = (RelativeLayout) rootView
				.findViewById(R.id.rl_checked);
		ImageView img = (ImageView) rootView.findViewById(R.id.img);
		TextView txt = (TextView) rootView.findViewById(R.id.txt);
		img.setBackgroundResource(id);
		txt.setText(name);

		item.setImageView(img);
		item.setTextView(txt);
		item.setCheckedView(checkedView);
		item.setRootView(rootView);
		items.add(item);
		return rootView;
	}

	/**
	 * Clears the Bluetooth flag first, then sets it if deviceType appears among the Bluetooth
	 * types; a type listed twice just writes true again.
	 */
	private void saveBlueToothDeviceState(int deviceType) {
		// 记录type是不是blueTooth
		mSettings.edit().putBoolean("isBlueToothSwiper", false).commit();
		if (swipes == null) {
			try {
				SwipeController.getSwipeControllers(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ArrayList<Integer> blueToothTypes = SwipeController
				.getBlueToothType(this);
		for (int j = 0; j < blueToothTypes.size(); j++) {
			if (deviceType == blueToothTypes.get(j)) {
				mSettings.edit().putBoolean("isBlueToothSwiper", true).commit();
			}
		}
	}

	/**
	 * Both flags default to true. A false other-show hides the auto-select mark even when
	 * auto-detect is on. With auto-detect on, isAuto also rewrites the flags and clears the tile
	 * marks.
	 */
	private void initToggleButton() {
		autoDetect = mSettings.getBoolean("SP_SWIPER_AUTO_DETECT", true);
		showOther = mSettings.getBoolean("is_setting_other_show", true);
		if (autoDetect) {
			mImgOther.setVisibility(View.VISIBLE);
			isAuto();
		} else {
			mImgOther.setVisibility(View.INVISIBLE);
		}
		if (!showOther) {
			mImgOther.setVisibility(View.INVISIBLE);
		}
		mImgOtherPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				isAuto();
				return;
			}

		});

	}

	/**
	 * Switches to automatic selection: saves auto-detect on, Bluetooth off and other-show on, then
	 * shows the auto-select mark and hides all tile marks.
	 */
	private void isAuto() {
		mSettings.edit().putBoolean("SP_SWIPER_AUTO_DETECT", true).commit();
		mSettings.edit().putBoolean("isBlueToothSwiper", false).commit();
		// 保存checkbox显示状态
		mSettings.edit().putBoolean("is_setting_other_show", true).commit();
		mImgOther.setVisibility(View.VISIBLE);
		setSwiperChecked(-1);
	}

	/**
	 * Results are ignored; this screen only reads and writes settings.
	 */
	@Override
	protected void handleResult(IpayXMLData xmlData) {
		
	}
}
