/*
 * Builds the account screen's middle panel: a label and a right-aligned amount above a reminder
 * line, all sized from the display metrics. Other code updates the amount by sending TOTALAMOUNT
 * to the static mHandler. createUI must run before such a message arrives, because the handler
 * writes to the mTvRight that createUI assigns.
 */
package com.vallanor.impay.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.ui.shangshuapay.R;

public class AccountUIMiddle {
    /**
     * The toString() of msg.obj replaces the amount text.
     */
    public static final int TOTALAMOUNT = 0x68543;//为可业收入赋值
    static TextView mTvRight;
    /**
     * Bound to the looper of the thread that loads this class.
     */
    public static Handler mHandler = new Handler(Looper.myLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case TOTALAMOUNT:
                    String money = msg.obj.toString();
                    mTvRight.setText("" + money);
                    break;
            }
        }
    };

    /**
     * mContext must be an Activity, since the metrics come from its window manager.
     */
    public static void createUI(Context mContext, LinearLayout layout) {
        int width, width1, panelHeight;
        LinearLayout.LayoutParams midParams, horiParams;
        // 获取屏幕尺寸（像素）
        int horizontalSize = 3;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

        width = dm.widthPixels;
        width1 = dm.widthPixels / horizontalSize;
        // Example at 1080×1920: panelHeight = (384 - 20) - 96 = 268. The amount row is then
        // 268/3*2 = 89*2 = 178, and width1 is 360, so each text view is 180 high.
        panelHeight =  (dm.heightPixels/5-20) - dm.heightPixels/20;

        /*************************** 创建中部布局 *******************************/
        midParams = new LinearLayout.LayoutParams(width, panelHeight);// 中部布局参数

        LinearLayout layoutMid = new LinearLayout(mContext);// 中部布局
        layoutMid.setLayoutParams(midParams);
        layoutMid.setOrientation(LinearLayout.VERTICAL);
        layoutMid.setBackgroundResource(R.color.white5);
        layoutMid.setGravity(Gravity.CENTER_HORIZONTAL);

        horiParams = new LinearLayout.LayoutParams(width, panelHeight/3*2);// 可业收入布局参数

        LinearLayout layoutHorilayout = new LinearLayout(mContext);// 可业收入布局
        layoutHorilayout.setLayoutParams(horiParams);
        layoutHorilayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView mTvLeft = new TextView(mContext);//可业收入
        mTvLeft.setPadding(40, 0, 0, 0);
        // The label takes half the width, and the amount view fills the rest through MATCH_PARENT.
        mTvLeft.setLayoutParams(new ViewGroup.LayoutParams(width/2, width1 /2));
        mTvLeft.setText("结余营业收入(元)");
        mTvLeft.setTextSize(16);
        mTvLeft.setTextColor(mContext.getResources().getColor(R.color.textcolor_black_light));
        mTvLeft.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

        mTvRight = new TextView(mContext);//可业赋值
        mTvRight.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width1 / 2));
        mTvRight.setSingleLine(true);
        mTvRight.setPadding(0, 8, 40, 0);
        mTvRight.setTextSize(23);
        mTvRight.setTextColor(mContext.getResources().getColor(R.color.textcolor_black_light));
        mTvRight.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        mTvRight.setText("0.00");
        mTvRight.scrollTo(0,0);

        layoutHorilayout.addView(mTvLeft);
        layoutHorilayout.addView(mTvRight);


        TextView mTvRemind = new TextView(mContext);//小提醒布局
        mTvRemind.setText("请在收款后,30天内转出营业收入");
        mTvRemind.setTextSize(15);
        mTvRemind.setTextColor(mContext.getResources().getColor(R.color.middle_text_color));
        mTvRemind.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);

        layoutMid.addView(layoutHorilayout);
        layoutMid.addView(mTvRemind);

        layout.addView(layoutMid);
    }
}
