/*
 * Builds a custom alert with an optional message, image and up to two buttons. Callers construct
 * it, call builder() first (the other setters dereference views that builder() creates), chain the
 * setters, then call show(). Setters record in flags whether each part has text, and show()
 * applies the matching visibility through setLayout just before the dialog appears. Each button
 * click runs its listener, if any, and then dismisses the dialog.
 */
package com.sytelix.smms.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytelix.smms.R;

public class CusAlertDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_msg;
	private ImageView txt_title;
	private Button btn_neg;
	private Button btn_pos;
	private Display display;
	/**
	 * These flags record whether the last setter call gave non-empty text; setLayout reads them.
	 */
	private boolean showMsg = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public CusAlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public CusAlertDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_alerttwodialog, null);

		// 获取自定义Dialog布局中的控件
		lLayout_bg = view.findViewById(R.id.lLayout_bg);
		txt_msg = view.findViewById(R.id.txt_msg);
		// The message and both buttons start hidden and become visible only when a setter supplied
		// text for them.
		txt_msg.setVisibility(View.GONE);
		btn_neg = view.findViewById(R.id.btn_neg);
		btn_neg.setVisibility(View.GONE);
		btn_pos = view.findViewById(R.id.btn_pos);
		btn_pos.setVisibility(View.GONE);
		txt_title = view.findViewById(R.id.txt_title);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);

		// 调整dialog背景大小
		if ((int) (display.getWidth() * 0.85) <= dip2px(500)) {
			lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
					(int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		} else {
			lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
					dip2px(500), FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		return this;
	}

	public CusAlertDialog setMsg(String msg) {
		// Empty or null text leaves the message hidden and does not change its TextView.
		if (TextUtils.isEmpty(msg)) {
			showMsg = false;
		} else {
			showMsg = true;
			txt_msg.setText(msg);
		}
		return this;
	}

	public CusAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public CusAlertDialog setImage(int imgid, boolean hasanimation) {
		txt_title.setImageResource(imgid);
		if(hasanimation){
			// The image rotates about its own center for 700ms per turn. A repeat count of 50
			// gives 51 turns, about 35.7 seconds, and then it stops. The animation starts
			// immediately, even before show().
			Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
	        animation.setDuration(700);  
	        animation.setRepeatCount(50);  
	        animation.setInterpolator(new LinearInterpolator());  
	        txt_title.startAnimation(animation); 
		}
		return this;
	}

	public CusAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		// Empty text hides the button, but its click handler is still installed.
		if (TextUtils.isEmpty(text)) {
			showPosBtn = false;
		} else {
			showPosBtn = true;
			btn_pos.setText(text);
		}
		// The wrapper always dismisses after the listener, so a null listener makes the button a
		// plain close button.
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}
	
	public CusAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		if (TextUtils.isEmpty(text)) {
			showNegBtn = false;
		} else {
			showNegBtn = true;
			btn_neg.setText(text);
		}
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}


	/**
	 * The message is only ever switched to visible here and relies on builder() having hidden it.
	 * Each button is set visible or hidden according to its flag.
	 */
	private void setLayout() {
		if (showMsg) {
			txt_msg.setVisibility(View.VISIBLE);
		}
		if (showPosBtn) {
			btn_pos.setVisibility(View.VISIBLE);
		} else {
			btn_pos.setVisibility(View.GONE);
		}
		if (showNegBtn) {
			btn_neg.setVisibility(View.VISIBLE);
		} else {
			btn_neg.setVisibility(View.GONE);		
		}
	}

	public int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public void show() {
		// Visibility is applied before the dialog is shown, so it first appears with its final
		// layout.
		setLayout();
		dialog.show();
	}
}
