/*
 * Launch screen that gets the needed runtime permissions, makes sure offline HTML pages are
 * available, and then opens MainActivity. Control runs from onCreate to requestNeedPermission and
 * then to checkHTMLIsNeedDownLoad, either directly or from the permission callback. From there, an
 * OffLineHtmlDownLoadHelper is started with mHandler, or checkLocalHtmlIsExist decides between a
 * download prompt and navigation. The HTML_VERSION preference is the shared state: an empty value
 * means no usable local pages. mHandler turns message codes into progress updates, the local-page
 * check or navigation.
 */
package com.sytelix.smms.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.sytelix.smms.R;
import com.sytelix.smms.application.SMMSApplication;
import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.utils.CheckPermissionUtil;
import com.sytelix.smms.utils.CustActivityManager;
import com.sytelix.smms.utils.NetUtil;
import com.sytelix.smms.utils.OffLineHtmlDownLoadHelper;
import com.sytelix.smms.utils.PermissionResultHelper;
import com.sytelix.smms.utils.SharePreferenceUtil;
import com.sytelix.smms.view.CircleProgressDialog;
import com.sytelix.smms.view.CusAlertDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SplashActivity extends BaseActivity {
	/**
	 * Message codes handled by mHandler: progress (value in arg1), re-check local pages, and open
	 * MainActivity.
	 */
	public static final int UPDATE_CIRCLE_PROGRESS = 0;
	public static final int CHECK_CAN_SHOW_WEB = 1;
	public static final int SKIP_TO_LOGIN_WEB = 2;
	/**
	 * Starts as the full wish list, but requestNeedPermission replaces it with only the
	 * permissions not yet granted, and the failure callback loops over that narrowed array.
	 */
	private String[] mNeedPermission =
			{
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.CAMERA
			};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		closeAndroidPDialog();
		setContentView(R.layout.activity_splash);
		super.onCreate(savedInstanceState);
		requestNeedPermission();

	}

	/**
	 * Uses reflection in two separate try blocks, so a failure in the first does not skip the
	 * second. The first only looks up a PackageParser$Package constructor and makes it accessible.
	 * The second gets the current ActivityThread and sets its mHiddenApiWarningShown field to
	 * true, marking that warning as already shown. Where these members do not exist, the exception
	 * is printed and startup carries on.
	 */
	protected void closeAndroidPDialog() {
		try {
			Class aClass = Class.forName("android.content.pm.PackageParser$Package");
			Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Class cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			Object activityThread = declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void requestNeedPermission() {
		// Example: if storage is already granted but camera is not, the array shrinks to just the
		// camera permission. An empty result skips the request entirely.
		mNeedPermission = CheckPermissionUtil.getNeededPermission(mContext, mNeedPermission);
		//需要申请的权限的长度大于0
		if (mNeedPermission.length > 0) {
			// The callback is registered before applyPermiss is called, so it is in place when the
			// result arrives.
			setRequestPermissionsCallback(new PermissionResultHelper.PermissionResultCallBack() {
				@Override
				public void success() {
					//已经申请权限，做自己的事情
					checkHTMLIsNeedDownLoad();
				}

				@Override
				public void failure() {
					//用户拒绝配权限；不再询问时不再申请，继续启动
					for (String permission : mNeedPermission) {
						// The rationale check is true only for a denied permission that can still
						// be asked for. One such permission triggers a fresh request, and return
						// stops the loop. Startup continues only when every remaining permission
						// returns false, for example after "don't ask again".
						if (shouldShowRequestPermissionRationale(permission)) {
							requestNeedPermission();
							return;
						}
					}
					checkHTMLIsNeedDownLoad();

				}
			});
			// Uses request code PERMISS_NEED (2000).
			CheckPermissionUtil.applyPermiss(this, mNeedPermission, Constant.PERMISS_NEED);

		} else { //否则，做自己的事
			checkHTMLIsNeedDownLoad();
		}


	}

	/**
	 * First clears HTML_VERSION when the unzip folder is missing or empty, so a stored version
	 * cannot claim pages that are not on disk. Example: the folder exists but is empty and the
	 * network is up, so the version becomes "" and a download check starts. If the folder has
	 * files and a version is stored, control goes to checkLocalHtmlIsExist and then to
	 * MainActivity.
	 */
	private void checkHTMLIsNeedDownLoad() {
		//检测unzip文件夹下是否有文件，如果没有文件，则要重置html版本号
		{
			File file = new File(Constant.UN_ZIP_PATH_PATH);
			if (file.exists()) {
				if (file.list().length < 1) {
					SharePreferenceUtil.put(mContext, Constant.HTML_VERSION, "");

				}
			} else {
				SharePreferenceUtil.put(mContext, Constant.HTML_VERSION, "");
			}

		}
		// With no network and an empty version, checkLocalHtmlIsExist ends up showing the
		// no-local-pages dialog.
		if (NetUtil.isNetworkAvailable() && TextUtils.isEmpty((String) SharePreferenceUtil.get(mContext, Constant.HTML_VERSION, ""))) {
			//检测更新
			OffLineHtmlDownLoadHelper offLineHtmlDownLoadHelper = new OffLineHtmlDownLoadHelper(mContext, mHandler);
			offLineHtmlDownLoadHelper.checkHtmlUpdate();
		} else {
			checkLocalHtmlIsExist();
		}
	}

	/**
	 * Created by the no-argument constructor during activity construction, so it is bound to the
	 * main thread's Looper, and every case runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_CIRCLE_PROGRESS:
					setCircleProgressDialogProgress(msg.arg1);
					break;

				case CHECK_CAN_SHOW_WEB:
					checkLocalHtmlIsExist();
					break;
				case SKIP_TO_LOGIN_WEB:
					skipToLogin();
					break;
				default:
					break;
			}

		}
	};

	private void checkLocalHtmlIsExist() {
		// Reads the same key through the application context rather than mContext.
		String local_version = (String) SharePreferenceUtil.get(SMMSApplication.getContext(), Constant.HTML_VERSION, "");
		//如果本地html没有，弹框提示
		if (TextUtils.isEmpty(local_version)) {
			showLocalHtmlNoExistDialog();
		}
		//如果有，直接显示
		else {
			// Navigation is posted through the handler instead of calling skipToLogin directly, so
			// it runs on a later main-loop pass.
			mHandler.sendEmptyMessage(SKIP_TO_LOGIN_WEB);
		}
	}

	private void skipToLogin() {
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startAnimActivityAndFinish(intent);

	}

	/**
	 * The dialog cannot be cancelled, so the user must choose. Cancel pops every activity held by
	 * CustActivityManager. Confirm starts the same download check as checkHTMLIsNeedDownLoad,
	 * without checking the network first.
	 */
	private void showLocalHtmlNoExistDialog() {

		new CusAlertDialog(mContext).builder().setMsg(getString(R.string.no_local_html_page))
				.setCancelable(false)
				.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//取消
						CustActivityManager.getActivityManager().popAll();

					}
				})
				.setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						OffLineHtmlDownLoadHelper offLineHtmlDownLoadHelper = new OffLineHtmlDownLoadHelper(mContext, mHandler);
						offLineHtmlDownLoadHelper.checkHtmlUpdate();
					}
				}).show();
	}

	public void showCircleProgressDialog() {
		mCircleProgressDialog = new CircleProgressDialog(mContext).builder();
		mCircleProgressDialog.show();
	}

	/**
	 * Does nothing when no progress dialog is showing, so progress messages that arrive early or
	 * late are ignored.
	 */
	public void setCircleProgressDialogProgress(int progress) {
		if (mCircleProgressDialog != null) {
			mCircleProgressDialog.setProgress(progress);

		}
	}

	/**
	 * Nulls the reference after dismissing it, so later progress updates fall into the null check
	 * above.
	 */
	public void clearnCircleProgressDialog() {
		if (mCircleProgressDialog != null) {
			mCircleProgressDialog.dismiss();
			mCircleProgressDialog = null;
		}
	}

	/**
	 * Shared by the show, progress and clear methods above. It is null whenever no progress dialog
	 * is active.
	 */
	private CircleProgressDialog mCircleProgressDialog;

	private ProgressDialog mProgressDialog;

	public void showUnZipDialog() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setContentView(R.layout.dialog_loading);
		// 设置ProgressDialog 标题
		mProgressDialog.setTitle(mContext.getString(R.string.unzip));
		// 设置ProgressDialog 风格，转圈的
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		//设置ProgressDialog 不可点击外边关闭
		mProgressDialog.setCanceledOnTouchOutside(false);

		// 设置ProgressDialog 的一个Message
		mProgressDialog.setMessage(mContext.getString(R.string.unzip_tip));
		// 让ProgressDialog显示
		mProgressDialog.show();
	}

	/**
	 * Cancels only a dialog that is currently showing. The reference is kept.
	 */
	public void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}

}
