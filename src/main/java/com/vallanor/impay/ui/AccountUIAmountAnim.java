/*
 * Counts a balance up on screen from zero to its final value in 30 steps 50 ms apart.
 * setBalanceAnim parses the amount and sends a first message to a new MybalanceHandler. The
 * handler adds one step per message, posts each formatted value to AccountManageActivity's handler
 * and re-sends itself until the count runs out, then posts the exact value.
 */
package com.vallanor.impay.ui;

import android.os.Handler;
import android.os.Message;

import com.vallanor.impay.activity.AccountManageActivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.utils.LogUtil;

public class AccountUIAmountAnim
{
    /**
     * textViewType 1 updates the AccountUITop amount; any other value updates the AccountUIMiddle
     * total. A non-numeric balanceValue makes Long.parseLong throw NumberFormatException.
     */
    public void setBalanceAnim(int textViewType, String balanceValue)
    {

        if(balanceValue != null)
        {
            LogUtil.printError(balanceValue);
            long balance = Long.parseLong(balanceValue);
            // A new handler is made for each call; with the no-argument Handler constructor it is
            // bound to the calling thread's Looper, so this must run on a Looper thread such as
            // the main thread.
            Handler mBalanceHandler = new MybalanceHandler(30, balanceValue);
            Message msg = new Message();
            msg.obj = balance;
            msg.arg1 = 30;
            if(textViewType == 1)
            {
                msg.what = 1;
            }
            else
            {
                msg.what = 2;
            }
            mBalanceHandler.sendMessage(msg);
        }
    }
    /**
     * Each step adds balance / TIMES. For 3000 with TIMES 30, arg1 30 shows 0, arg1 29 to 2 add
     * 100 each to reach 2800, and the last step shows exactly 3000. The final exact post corrects
     * the rounding loss from integer division.
     */
    class MybalanceHandler extends Handler
    {
        long showBalance1 = 0;
        long showBalance2 = 0;
        int TIMES = 30;
        String balanceValue;
        public MybalanceHandler(int times, String balanceValue)
        {
            TIMES = times;
            this.balanceValue = balanceValue;
        }
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            long balance = (Long) msg.obj;
            if(msg.what == 1)
            {
                int count = msg.arg1;
                // The first message carries arg1 equal to TIMES, which resets the running total to
                // zero.
                if(count == TIMES)
                {// 第一次发送消息
                    showBalance1 = 0;
                }
                else
                {
                    showBalance1 = showBalance1 + (balance / TIMES);
                }
                String strBalance2 = MoneyEncoder.decodeFormat("" + showBalance1);
                // The message is taken from AccountUITop's handler, but sendMessage on
                // AccountManageActivity.mHandler makes that handler deliver it.
                Message msgUITop = AccountUITop.mHandler.obtainMessage();
                msgUITop.what = AccountUITop.AMOUNT;
                msgUITop.obj = strBalance2.replace("\uffe5", "");
                AccountManageActivity.mHandler.sendMessage(msgUITop);
                
                Message msg2 = new Message();
                msg2.obj = balance;
                msg2.what = 1;
                msg2.arg1 = --count;
                // Stops re-sending once the count reaches 1. The final step posts the full
                // balanceValue, not the summed total.
                if(count > 1)
                {
                    sendMessageDelayed(msg2, 50);
                }
                else
                {
                    String strBalance3 = MoneyEncoder.decodeFormat("" + balanceValue);
                    Message msgUITop1 = AccountUITop.mHandler.obtainMessage();
                    msgUITop1.what = AccountUITop.AMOUNT;
                    msgUITop1.obj = strBalance3.replace("\uffe5", "");
                    AccountManageActivity.mHandler.sendMessage(msgUITop1);
                }
            }
            else if(msg.what == 2)
            {
                int count = msg.arg1;
                // Same counting as the textViewType 1 branch, using its own running total so the
                // two animations do not share progress.
                if(count == TIMES)
                {
                    showBalance2 = 0;
                }
                else
                {
                    showBalance2 = showBalance2 + (balance / TIMES);
                }
                String strBalance = MoneyEncoder.decodeFormat("" + showBalance2);
                Message msgUIMiddle = AccountUIMiddle.mHandler.obtainMessage();
                msgUIMiddle.what = AccountUIMiddle.TOTALAMOUNT;
                msgUIMiddle.obj = strBalance.replace("\uffe5", "");
                AccountManageActivity.mHandler.sendMessage(msgUIMiddle);
                
                Message msg2 = new Message();
                msg2.obj = balance;
                msg2.what = 2;
                msg2.arg1 = --count;
                if(count > 1)
                {
                    sendMessageDelayed(msg2, 50);
                }
                else
                {
                    String strBalance1 = MoneyEncoder.decodeFormat("" + balanceValue);
                    Message msgUIMiddle1 = AccountUIMiddle.mHandler.obtainMessage();
                    msgUIMiddle1.what = AccountUIMiddle.TOTALAMOUNT;
                    msgUIMiddle1.obj = strBalance1.replace("\uffe5", "");
                    AccountManageActivity.mHandler.sendMessage(msgUIMiddle1);
                }
            }

        }
    }
}
