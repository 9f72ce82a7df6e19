/*
 * Callbacks through which scanning code reaches the host screen's activity, camera, viewfinder and
 * handler, and hands over a decoded result.
 */
package com.zxing.lib.custominterface;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.zxing.lib.camera.CameraManager;
import com.zxing.lib.view.ViewfinderView;

/**
 * 
 * 自定义扫描处理接口，主要是为了扫码识别后的具体操作
 * 
 */
public interface BarCodeRealizeInterface {

	public ViewfinderView getViewfinderView();

	public Activity getBarCodeActivity();

	/**
	 * Receives the decoded result with a bitmap and a scale factor.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);

	public CameraManager getCameraManager();

	public Handler getHandler();

	public void drawViewfinder();

}
