/*
 * Shows short or long toasts from a literal string, a string resource id, or an error code that is
 * mapped to a string resource named "error_" plus the code. Every method cancels the toast held in
 * the shared static field before creating and showing a new one. As a result, a quick second call
 * replaces the visible toast instead of queueing behind it. The showShort and showLong variants
 * use the application context, not one supplied by the caller.
 */
package com.sytelix.smms.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.sytelix.smms.application.SMMSApplication;

public class ToastUtils {
	/**
	 * The toast most recently shown by any method here, kept so that the next call can cancel it.
	 */
	private static Toast mToast;

	public static void showMessage(Context context, String strErrorMessage) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context, strErrorMessage, Toast.LENGTH_SHORT);
		mToast.show();
	}

	public static void showMessage(Context context, int strErrorMessageID) {
		// For example, code 404 looks up the string resource named "error_404". A null or empty
		// result falls back to the literal "unknown Error".
		String strErrorMessage = ResourceUtils.getStringByStringName(context, "error_" + strErrorMessageID);
		if (mToast != null) {
			mToast.cancel();
		}
		if (TextUtils.isEmpty(strErrorMessage)) {
			mToast = Toast.makeText(context, "unknown Error", Toast.LENGTH_SHORT);
		} else {
			mToast = Toast.makeText(context, strErrorMessage, Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * 显示短时Toast
	 */
	public static void showShort(int resId) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(SMMSApplication.getContext(), resId, Toast.LENGTH_SHORT);
		mToast.show();
	}

	/**
	 * 显示短时Toast
	 */
	public static void showShort(String text) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(SMMSApplication.getContext(), text, Toast.LENGTH_SHORT);
		mToast.show();
	}

	/**
	 * 显示长时Toast
	 */
	public static void showLong(int resId) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(SMMSApplication.getContext(), resId, Toast.LENGTH_LONG);
		mToast.show();
	}

	/**
	 * 显示长时Toast
	 */
	public static void showLong(String text) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(SMMSApplication.getContext(), text, Toast.LENGTH_LONG);
		mToast.show();
	}
}
