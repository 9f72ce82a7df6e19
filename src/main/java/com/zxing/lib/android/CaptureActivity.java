/*
 * Scans a barcode from the camera preview and returns its text as the activity result. Once the
 * surface exists, initCamera opens the camera, starts a decode HandlerThread, begins preview and
 * asks for one frame. CameraManager hands that frame to DecodeHandler on the decode thread, which
 * replies to this activity's main-thread handler. A failed frame triggers a request for the next
 * one, so only one frame is in flight at a time; a success finishes the activity. onPause tears
 * all of this down, and onResume builds it again.
 */
package com.zxing.lib.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.sytelix.smms.R;
import com.sytelix.smms.constant.Constant;
import com.zxing.lib.camera.CameraManager;
import com.zxing.lib.custominterface.BarCodeRealizeInterface;
import com.zxing.lib.view.ViewfinderView;

import java.io.IOException;

/**
 * 扫码界面：相机预览上盖取景框，预览帧交给解码线程，识别出的内容以i_send_barcode返回
 */
public class CaptureActivity extends Activity implements BarCodeRealizeInterface, SurfaceHolder.Callback {

	private static final String TAG = "CaptureActivity";

	private CameraManager cameraManager;
	private ViewfinderView viewfinderView;
	private HandlerThread decodeThread;
	private DecodeHandler decodeHandler;
	private boolean hasSurface;

	/**
	 * Runs on the main thread and receives the decode thread's replies; the thumbnail bitmap and
	 * the scale factor come in the message bundle.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			if (message.what == DecodeHandler.DECODE_SUCCEEDED) {
				Bundle bundle = message.getData();
				handleDecode((Result) message.obj, (Bitmap) bundle.getParcelable(DecodeHandler.BARCODE_BITMAP),
						bundle.getFloat(DecodeHandler.BARCODE_SCALED_FACTOR));
			} else if (message.what == DecodeHandler.DECODE_FAILED) {
				// The next frame is requested only after the previous one has been decoded, so
				// frames never queue up at the decoder.
				requestFrame();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		viewfinderView = findViewById(R.id.viewfinder_view);
		cameraManager = new CameraManager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// When the surface survived the pause, surfaceCreated will not fire again, so the camera
		// is opened here directly.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (decodeThread != null) {
			// quit stops the decode looper, and join waits up to 500 ms for a running decode to
			// finish before the camera is closed.
			decodeThread.quit();
			try {
				decodeThread.join(500);
			} catch (InterruptedException e) {
				// Restores the interrupt flag instead of swallowing it.
				Thread.currentThread().interrupt();
			}
			decodeThread = null;
			decodeHandler = null;
		}
		// Drops replies the decode thread posted before quitting, so none of them starts a frame
		// request or a finish after the pause.
		handler.removeCallbacksAndMessages(null);
		cameraManager.stopPreview();
		cameraManager.closeDriver();
		// When no surface arrived, removing the callback added in onResume stops a later
		// surfaceCreated from opening the camera while paused.
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		// Prevents a second open when both onResume and surfaceCreated reach this method.
		if (cameraManager.isOpen()) {
			return;
		}
		try {
			cameraManager.openDriver(holder);
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "Cannot open camera", e);
			finish();
			return;
		}
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(this, decodeThread.getLooper());
		// Preview must be running before requestFrame, because CameraManager ignores frame
		// requests while not previewing.
		cameraManager.startPreview();
		requestFrame();
		drawViewfinder();
	}

	/**
	 * 请求下一帧预览交给解码线程
	 */
	private void requestFrame() {
		// decodeHandler is null after onPause, so a late failure reply does not request another
		// frame.
		if (decodeHandler != null) {
			cameraManager.requestPreviewFrame(decodeHandler, DecodeHandler.DECODE);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// With the flag cleared, the next onResume registers for surfaceCreated again instead of
		// opening the camera at once.
		hasSurface = false;
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public Activity getBarCodeActivity() {
		return this;
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		Intent intent = new Intent();
		// Only the decoded text is returned, under Constant.I_SEND_BARCODE.
		intent.putExtra(Constant.I_SEND_BARCODE, rawResult.getText());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

}
