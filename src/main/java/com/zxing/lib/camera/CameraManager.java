/*
 * Owns one android.hardware.Camera. Every method synchronizes on the manager, so the open and
 * previewing state stays consistent across threads. Frames are handed out through a one-shot
 * callback, so each requestPreviewFrame yields at most one message.
 */
package com.zxing.lib.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机管理：打开设备相机，在预览界面上开始/停止预览，每次交出一帧预览数据
 */
public class CameraManager {

	private Camera camera;
	private boolean previewing;

	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open opens the first back-facing camera and returns null when the device has
			// none.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera");
			}
		}
		// The surface is attached on every call, even when the camera was already open.
		camera.setPreviewDisplay(holder);
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending one-shot callback, so no frame is delivered after preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 请求一帧预览数据，交给handler：what=message，arg1=宽，arg2=高，obj=NV21数据
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					// The callback runs on the looper of the thread that called Camera.open;
					// sending the message moves the frame to the handler's own thread.
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

}
