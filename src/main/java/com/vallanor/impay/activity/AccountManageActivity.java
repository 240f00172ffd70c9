package com.vallanor.impay.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.AccountUIAmountAnim;
import com.vallanor.impay.ui.AccountUIBottom2;
import com.vallanor.impay.ui.AccountUIMiddle;
import com.vallanor.impay.ui.AccountUITop;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.List;

/**
 * The account page: the available balance (AccountUITop), the balance panel (AccountUIMiddle) and
 * the entries of AccountUIBottom2, two to a row. The balances are asked for each time the page
 * shows; the parts send their messages to mHandler.
 */
public class AccountManageActivity extends BaseActivity {
	/** The balance enquiry's answer (an IpayXMLData), sent by AccountUIBottom2. */
	public static final int ENQUIRY = 406578;

	/**
	 * Passes the top amount (AccountUITop.AMOUNT) and the middle amount
	 * (AccountUIMiddle.TOTALAMOUNT) on to their panels, and counts both balances up from an
	 * enquiry's answer; an available balance of "0" is left at the "0.00" already shown.
	 */
	public static Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case AccountUITop.AMOUNT:
					Message.obtain(AccountUITop.mHandler, msg.what, msg.obj).sendToTarget();
					break;
				case AccountUIMiddle.TOTALAMOUNT:
					Message.obtain(AccountUIMiddle.mHandler, msg.what, msg.obj).sendToTarget();
					break;
				case ENQUIRY:
					IpayXMLData xmlData = (IpayXMLData) msg.obj;
					AccountUIAmountAnim anim = new AccountUIAmountAnim();
					if (!"0".equals(xmlData.getBalanceB()))
					{
						anim.setBalanceAnim(1, xmlData.getBalanceB());
					}
					anim.setBalanceAnim(2, xmlData.getBalanceValue());
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manage);
		initTitle(R.string.title_account_manage);
		AccountUIBottom2.init(this);
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_account);
		AccountUITop.createUI(this, layout);
		AccountUIMiddle.createUI(this, layout);
		addActions(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AccountUIBottom2.getJFPalAcctEnquiry();
	}

	/** The entries, two to a row, with a line above each row and between the two. */
	private void addActions(LinearLayout layout) {
		int width = getResources().getDisplayMetrics().widthPixels;
		List<AccountUIBottom2> actions = AccountUIBottom2.getMainActionList();
		LinearLayout row = null;
		for (int i = 0; i < actions.size(); i++) {
			if (i % 2 == 0) {
				layout.addView(AccountUIBottom2.getHorLineLayout(this, width));
				row = new LinearLayout(this);
				layout.addView(row);
			} else {
				row.addView(AccountUIBottom2.getVerLineLayout(this));
			}
			AccountUIBottom2 action = actions.get(i);
			TextView item = new TextView(this);
			item.setText(action.getActionName());
			item.setGravity(Gravity.CENTER);
			item.setPadding(0, 30, 0, 30);
			item.setCompoundDrawablesWithIntrinsicBounds(0, action.getImgIcon(), 0, 0);
			item.setOnClickListener(AccountUIBottom2.getViewOnClickListener(action.getActionName(), this));
			row.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
}
