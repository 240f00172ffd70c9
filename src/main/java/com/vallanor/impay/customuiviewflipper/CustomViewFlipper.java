/*
 * Shows a banner carousel that flips by itself every 5 seconds and reacts to gestures. A
 * horizontal fling longer than 120 px moves to the next or previous page, and a touch down stops
 * automatic flipping until a page change restarts it. A single tap may act on the current child's
 * tag by opening a tab, a web page or a contact dialog. The animations are loaded once. showPre
 * uses the right-hand pair for one step, then restores the left pair.
 */
package com.vallanor.impay.customuiviewflipper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.vallanor.impay.activity.CordovaViewActivity;
import com.vallanor.impay.activity.MainMenuActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.cordova.CordovaUrlTool;
import com.vallanor.impay.ui.shangshuapay.R;
import com.jfpal.network.JFLog;

import java.text.MessageFormat;

public class CustomViewFlipper extends ViewFlipper {

    /**
     * Public so the owner can pass touch events to it; its listener is what drives the paging.
     */
    public GestureDetector mGestureDetector;
    Context context;

    public CustomViewFlipper(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(this.context, new GestureDetector.OnGestureListener() {
            // Returning true keeps the detector tracking the gesture, so a later fling is
            // reported.
            public boolean onDown(MotionEvent e) {
                if (isFlipping()) {
                    stopFlipping();
                }
                return true;
            }

            public void onShowPress(MotionEvent e) {
            }

            public boolean onSingleTapUp(MotionEvent e) {
                if ("jfpal".equals("shangshuapay") || "jfpal_ccb".equals("shangshuapay")) {
                    // Each child must carry an Integer tag equal to a drawable id, and the context
                    // must be a MainMenuActivity for these casts.
                    if ((Integer) getCurrentView().getTag() == R.drawable.homepage_banner1) {
                        ((MainMenuActivity) CustomViewFlipper.this.context).showTab(2);
                    } else if ((Integer) getCurrentView().getTag() == R.drawable.homepage_banner2) {
                        Intent intent = new Intent(CustomViewFlipper.this.context, CordovaViewActivity.class);
                        intent.putExtra("url", CordovaUrlTool.URL_YIWU_QUICK_PAY);
                        ((MainMenuActivity) CustomViewFlipper.this.context).startActivityForResult(intent, 0);
                    } else if ((Integer) getCurrentView().getTag() == R.drawable.homepage_banner3) {
                        showContactDialog();
                    }
                }
                // Returns false, so the tap is not reported as consumed.
                return false;
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            public void onLongPress(MotionEvent e) {

            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 is the start and e2 the end. Start 400 and end 250 gives 150, which is over
                // 120, so the next page shows. Start 100 and end 300 gives -200, so the previous
                // page shows.
                if (e1.getX() - e2.getX() > 120) {
                    showNextPage();
                    return true;
                } else if (e1.getX() - e2.getX() < -120) {
                    showPre();
                    return true;
                }
                return false;
            }
        });
        this.context = context;
        init(context);
    }

    private Animation leftInAnimation;
    private Animation leftOutAnimation;
    private Animation rightInAnimation;
    private Animation rightOutAnimation;

    /**
     * The left pair is the default, so automatic flips move forward with it every 5000 ms.
     */
    private void init(Context context) {
        JFLog.e("初始化动画布局了~~~~~", "");
        leftInAnimation = AnimationUtils.loadAnimation(context, R.anim.left_in);
        leftOutAnimation = AnimationUtils.loadAnimation(context, R.anim.left_out);

        rightInAnimation = AnimationUtils.loadAnimation(context, R.anim.right_in);
        rightOutAnimation = AnimationUtils.loadAnimation(context, R.anim.right_out);

        setInAnimation(leftInAnimation);
        setOutAnimation(leftOutAnimation);
        setFlipInterval(5000);
    }

    // 显示下一个
    public void showNextPage() {

        // Sets the forward pair explicitly before stepping, then restarts the auto flipping that
        // onDown may have stopped.
        this.setInAnimation(leftInAnimation);
        this.setOutAnimation(leftOutAnimation);
        showNext();
        startFlipping();
    }

    // 显示上一个
    public void showPre() {
        // showPrevious uses the animations set at that moment, so the later resets affect only the
        // next flips and auto flipping continues with the left pair.
        this.setInAnimation(rightInAnimation);
        this.setOutAnimation(rightOutAnimation);
        showPrevious();
        this.setInAnimation(rightInAnimation);
        this.setOutAnimation(leftOutAnimation);
        startFlipping();
        this.setInAnimation(leftInAnimation);
        this.setOutAnimation(leftOutAnimation);
    }

    /**
     * MessageFormat fills the string's placeholders with a site address and Constants.SERVICE_TEL.
     */
    private void showContactDialog() {
        new AlertDialog.Builder(context).setTitle(R.string.app_name).setIcon(R.drawable.icon)
                .setMessage(MessageFormat.format(getResources().getString(R.string.text_more_contact_info), "www.merchant.example", Constants.SERVICE_TEL))
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_call, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // ACTION_CALL dials at once without a confirm screen, and Android requires
                        // the CALL_PHONE permission for it.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(Constants.CONTACT_TEL));
                        context.startActivity(intent);
                    }
                }).show();
    }
}
