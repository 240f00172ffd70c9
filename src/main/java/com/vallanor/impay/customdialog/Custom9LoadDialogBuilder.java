/*
 * Builds a full-screen loading dialog with a spinning ring image, a message label and a close
 * icon. The constructor inflates the layout and wires the listeners. On show, the ring starts an
 * endless rotation and the content panel plays a start effect. Tapping close plays an end effect,
 * and the dialog is handed to that effect only while it is cancelable. Chained setters change the
 * message, the icon, the effect types and the duration before show, and getInstance shares one
 * dialog per last context given.
 */
package com.vallanor.impay.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.impay.ui.shangshuapay.R;

/**
 * @function 加载对话框
 */
public class Custom9LoadDialogBuilder extends Dialog implements
		DialogInterface {
	private RelativeLayout mRelativeLayoutLoadDialog;
	private TextView mLoadDialogTvLoadString;
	private ImageView mLoadDialogImgDelete, mLoadDialogImgOutRing;
	/**
	 * -1 means no duration was set, so start keeps each effect's own duration.
	 */
	private int mDuration = -1;
	private boolean isCancelable = true;
	private Effectstype startAnimType = null;
	private Effectstype endAnimType = null;
	private View mLoadDialogView;
	/**
	 * Holds the context from the latest getInstance call, and decides whether the shared dialog
	 * can be reused.
	 */
	private static Context tmpContext;
	private static Custom9LoadDialogBuilder instance;

	public Custom9LoadDialogBuilder(Context context) {
		super(context);
		initCreateView(context);
	}

	public Custom9LoadDialogBuilder(Context context, int theme) {
		super(context, theme);
		initCreateView(context);
	}

	/**
	 * Double-checked creation under the class lock; instance is tested first, so tmpContext is
	 * never read before it is set. Example: calling with A and then B builds a new dialog for B,
	 * and calling with B again returns that same dialog.
	 */
	public static Custom9LoadDialogBuilder getInstance(Context context) {
		if (instance == null||!tmpContext.equals(context)) {
			synchronized (Custom9LoadDialogBuilder.class) {
				if (instance == null||!tmpContext.equals(context)) {
					instance = new Custom9LoadDialogBuilder(context,
							R.style.dialog_untran);
				}
			}
		}
		tmpContext=context;
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window exists only after super.onCreate, so the full-screen size is applied here
		// rather than in the constructor.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
	}

	private void initCreateView(Context context) {
		// 实例化布局
		mLoadDialogView = View.inflate(context, R.layout.load_dialog_layout,
				null);
		// 初始化控件
		mRelativeLayoutLoadDialog = ((RelativeLayout) mLoadDialogView
				.findViewById(R.id.layout_load_dialog));
		mLoadDialogImgOutRing = ((ImageView) mLoadDialogView
				.findViewById(R.id.load_dialog_img_out_ring));

		mLoadDialogImgDelete = ((ImageView) mLoadDialogView
				.findViewById(R.id.load_dialog_img_delete));

		mLoadDialogTvLoadString = ((TextView) mLoadDialogView
				.findViewById(R.id.load_dialog_tv_load_string));
		// The content view and all fields are set in the constructor, so the chained setters can
		// be called before show.
		setContentView(mLoadDialogView);
		// Field initializers have run by now, so this is always true at construction;
		// isCancelable(false) changes it later.
		setCancelable(isCancelable);
		initLoadDialogListener();
	}

	private void initLoadDialogListener() {
		this.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// onShow 开启动画
				startLoadDialogAnim(mLoadDialogImgOutRing);
				// The default effect is stored on first show, so later shows reuse it unless
				// setStartAnim replaces it.
				if (startAnimType == null) {
					startAnimType = Effectstype.Slidetop;
				}
				start(startAnimType, mRelativeLayoutLoadDialog, false);
			}
		});
		// 关闭对话框监听
		mLoadDialogImgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 结束动画
				if (endAnimType == null) {
					endAnimType = Effectstype.Slidetop1;
				}
				// The cancel flag doubles as the dismiss flag, so a non-cancelable dialog plays
				// the end effect without the dialog being passed to it.
				start(endAnimType, mRelativeLayoutLoadDialog, isCancelable);
			}
		});
	}

	// ============================Public Method===========================================
	/**
	 * @function 取消按钮显示或隐藏
	 * */
	public Custom9LoadDialogBuilder setShowDeleteIcon(boolean isShow) {
		// true shows the icon and false hides it with GONE.
		mLoadDialogImgDelete.setVisibility(isShow ? View.VISIBLE : View.GONE);
		return this;
	}

	/**
	 * @function 更改加载框中字符串
	 * @param msg
	 *            改变后的字符串
	 * */
	public Custom9LoadDialogBuilder setLoadMessage(CharSequence msg) {
		mLoadDialogTvLoadString.setText(msg);
		return this;
	}

	/**
	 * @function 设置动画持续时间
	 * */
	public Custom9LoadDialogBuilder setAnimWithDuration(int duration) {
		mDuration = duration;
		return this;
	}

	/**
	 * @function 设置动画开始动画
	 * */
	public Custom9LoadDialogBuilder setStartAnim(Effectstype type) {
		startAnimType = type;
		return this;
	}

	/**
	 * @function 设置动画结束动画
	 * */
	public Custom9LoadDialogBuilder setEndAnim(Effectstype type) {
		endAnimType = type;
		return this;
	}

	/**
	 * @function 设置是否可以点击屏幕取消此对话框和取消取消按钮
	 * */
	public Custom9LoadDialogBuilder isCancelable(boolean cancelable) {
		// setCancelable also governs the back key. INVISIBLE keeps the icon's space, unlike GONE,
		// and passing true does not show the icon again.
		isCancelable = cancelable;
		setCancelable(cancelable);
		if (!cancelable) {
			mLoadDialogImgDelete.setVisibility(View.INVISIBLE);
		}
		return this;
	}

	@Override
	public void show() {
		super.show();
	}

	private void start(Effectstype type, View view, boolean isDismiss) {
		BaseEffects animator = type.getAnimator();
		// Any value other than exactly -1 is used through Math.abs, so -500 becomes 500 ms.
		if (mDuration != -1) {
			animator.setDuration(Math.abs(mDuration));
		}
		// Only the two-argument start receives this dialog, which lets the effect act on it when
		// it finishes.
		if (isDismiss) {
			animator.start(view, this);
		} else {
			animator.start(view);
		}
	}

	/**
	 * @function 启动loadDialog图片的动画
	 * */
	private void startLoadDialogAnim(View v) {
		// Math.random is in [0,1), so this gives a start angle from 1 to 360. Example: 0.5 gives
		// 181, and the ring turns from 181 to 541 degrees.
		int randNum = (int) (Math.random() * 360 + 1);
		RotateAnimation mRotateAnim = new RotateAnimation(randNum,
				randNum + 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnim.setInterpolator(new LinearInterpolator());
		// A repeat count of -1 loops forever, with one full turn every 4000 ms at a steady speed
		// around the image centre.
		mRotateAnim.setRepeatCount(-1);
		mRotateAnim.setFillAfter(true);
		mRotateAnim.setDuration(4000);
		v.startAnimation(mRotateAnim);
	}
}
