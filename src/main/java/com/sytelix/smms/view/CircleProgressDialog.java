/*
 * Wraps a non-cancelable Dialog around a circular progress view. Callers construct it, call
 * builder() to inflate the layout and create the dialog, then call show, setProgress and dismiss.
 * Those three do nothing when builder() has not run, because they check their fields for null.
 */
package com.sytelix.smms.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytelix.smms.R;

public class CircleProgressDialog {
	private Context mContext;
	private Dialog mDialog;
	private LinearLayout mLayout_bg;
	private TextView mCancelTv;
	private CircleProgressView mCircleProgressView;
	private Display display;

	public CircleProgressDialog(Context context) {
		this.mContext = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * The background is 85% of the screen width, capped at 500dp. For example, 1080px at density 3
	 * gives 918 against a cap of 1500, so it is 918px. 2560px at density 2 gives 2176 against a
	 * cap of 1000, so it is 1000px.
	 */
	public CircleProgressDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_circleprogress, null);
		// 获取自定义Dialog布局中的控件
		mLayout_bg = view.findViewById(R.id.circle_progress_layout_bg);
		mCircleProgressView = view.findViewById(R.id.circle_progress_view);
		mCancelTv = view.findViewById(R.id.circle_progress_cancel_tv);

		// 定义Dialog布局和参数
		mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(false);
		// The back key and outside touches cannot close it; only dismiss() can.
		mDialog.setCancelable(false);

		// 调整dialog背景大小
		if ((int) (display.getWidth() * 0.85) <= dip2px(500)) {
			mLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		} else {
			mLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(dip2px(500), FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		return this;
	}

	public CircleProgressDialog setNegativeButton(String text, final View.OnClickListener listener) {

		return this;
	}

	/**
	 * Adding 0.5 before truncation rounds positive results to the nearest pixel. For example,
	 * 500dp at density 2.625 is 1312.5, which becomes 1313.
	 */
	public int dip2px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public void setProgress(int progress) {
		if (mCircleProgressView != null) {
			mCircleProgressView.setProgress(progress);
		}
	}

	public void show() {
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
