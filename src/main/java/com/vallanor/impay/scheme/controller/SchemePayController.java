/*
 * Scheme controller for payments: it validates the received SchemePayParams by reflection, then
 * launches PayLoginActivity with them. prepareControl returns true only when every String field
 * declared on the params has a non-empty value, subPartnerId excepted. startControl passes the
 * params under the "schemePayParams" extra that PayLoginActivity reads in onCreate.
 */
package com.vallanor.impay.scheme.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.vallanor.impay.customdialog.Custom9LoadDialogBuilder;
import com.vallanor.impay.scheme.data.SchemePayParams;
import com.vallanor.impay.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SchemePayController implements SchemeController {
	public static String TAG = SchemePayController.class.getSimpleName();
	private SchemePayParams schemePayParams = null;
	private boolean inApp = false;
	private Custom9LoadDialogBuilder loadDialog = null;
	private Context context;
	private SharedPreferences mSetting;

	public SchemePayController(boolean isInAPP,
			SchemePayParams schemePayParams, Context context) {
		LogUtil.printInfo(TAG, "初始化SchemePayController");
		this.schemePayParams = schemePayParams;
		this.context = context;
		this.inApp = isInAPP;
		mSetting = context.getSharedPreferences("SETTINGINFOS",
				Context.MODE_PRIVATE);
		// Every payment started through this controller is given branch 2, the same value
		// PayLoginActivity sets as the PayInfo branch type.
		schemePayParams.setPayBranch(2);
	}

	@Override
	public boolean prepareControl() {
		// Any reflection failure or empty required field becomes false; the
		// IllegalArgumentException caught below includes the one checkSchemeParams throws for an
		// empty value.
		try {
			LogUtil.printInfo(TAG, "参数验证");
			checkSchemeParams();
		} catch (NoSuchMethodException e) {
			LogUtil.printInfo(TAG, "参数验证失败NoSuchMethodException");
			e.printStackTrace();
			return false;
		} catch (IllegalAccessException e) {
			LogUtil.printInfo(TAG, "参数验证失败IllegalAccessException");
			e.printStackTrace();
			return false;
		} catch (IllegalArgumentException e) {
			LogUtil.printInfo(TAG, "参数验证失败IllegalArgumentException");
			e.printStackTrace();
			return false;
		} catch (InvocationTargetException e) {
			LogUtil.printInfo(TAG, "参数验证失败InvocationTargetException");
			e.printStackTrace();
			return false;
		}

		LogUtil.printInfo(TAG, "参数验证通过");
		return true;
	}

	@SuppressLint("DefaultLocale")
	private void checkSchemeParams() throws NoSuchMethodException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		LogUtil.printInfo(TAG, "checkSchemeParams()");
		// getDeclaredFields covers fields declared on the params class itself, not inherited ones,
		// and the check below skips any field that is not a String.
		Field[] fields = schemePayParams.getClass().getDeclaredFields();
		for (int j = 0; j < fields.length; j++) {
			String name = fields[j].getName();
			name = name.substring(0, 1).toUpperCase() + name.substring(1);
			if (fields[j].getGenericType().toString()
					.equals("class java.lang.String")) { // 如果type是类类型，则前面包含"class "，后面跟类名
				// Example: field "amount" becomes "Amount", so getAmount() is called; a String
				// field with no public getter of that form throws NoSuchMethodException.
				Method m = schemePayParams.getClass().getMethod("get" + name);
				String value = (String) m.invoke(schemePayParams); // 调用getter方法获取属性值
				if (value == null || value.equals("")) {
					Log.e(TAG, "参数" + name + "不可为空");
					// subPartnerId may be left out: PayLoginActivity then takes partnerId
					if (!name.equals("SubPartnerId")) {
						throw new IllegalArgumentException(name + "is null");
					}
				} else {
					System.out.println("attribute value:" + value);
				}
			}
		}
	}

	@Override
	public void startControl() {
			// startControl does not check prepareControl's result itself. FLAG_ACTIVITY_NEW_TASK
			// lets the launch work from a context that is not an Activity. The target is named by
			// string, so renaming PayLoginActivity means changing this string too.
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("schemePayParams", schemePayParams);
			intent.setClassName(context.getPackageName(),
					"com.vallanor.impay.scheme.activity.PayLoginActivity");
			context.startActivity(intent);
	}
}
