/*
 * Keeps one translucent dialog with a spinning image through a lazily created singleton.
 * showLoadingDialog first dismisses any current dialog, so repeated calls replace it instead of
 * stacking dialogs. The dialog is static, while the image and animation live on the single
 * instance, and dismissLoadingDialog releases all three.
 */
package com.sytelix.smms.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.sytelix.smms.R;
import com.sytelix.smms.application.SMMSApplication;
import com.sytelix.smms.utils.LogUtil;

public class LoadingDialog {
    /**
     * Static, so the current dialog is shared by every caller of getInstance.
     */
    private static Dialog mDialog;
    private static LoadingDialog mLoadDialogClass = null;
    private ImageView mLoadingImg;
    private Animation mAnimation;

    private LoadingDialog() {
    }

    public static LoadingDialog getInstance() {
        if (mLoadDialogClass == null) {
            mLoadDialogClass = new LoadingDialog();
        }
        return mLoadDialogClass;
    }

    public void showLoadingDialog(Context context) {
        dismissLoadingDialog();
        // 创建自定义样式dialog
        mDialog = new Dialog(context, R.style.Translucent_Dialog);
        // The layout is inflated with the application context, while the dialog and the animation
        // use the caller's context.
        View inflate = LayoutInflater.from(SMMSApplication.getContext()).inflate(R.layout.dialog_loading, null);
        mDialog.setContentView(inflate);
        mDialog.setCanceledOnTouchOutside(false);
        mLoadingImg = inflate.findViewById(R.id.dialog_loading_img);
        mAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_loading_dialog);
        mAnimation.setInterpolator(new LinearInterpolator());
        mLoadingImg.startAnimation(mAnimation);
        mDialog.show();
    }

    public void dismissLoadingDialog() {
        // Stops the animation, releases the view and animation, and dismisses the dialog only if
        // it is showing. mDialog is nulled last, so a second call does nothing. Any exception is
        // logged instead of thrown.
        try {
            if (mDialog != null) {
                if (mLoadingImg.getAnimation() != null) {
                    mLoadingImg.clearAnimation();
                }
                mAnimation.cancel();
                mAnimation = null;
                mLoadingImg = null;
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mDialog = null;
            }
        } catch (Exception e) {
            LogUtil.d("dismissLoadingDialog", e);
        }

    }
}
