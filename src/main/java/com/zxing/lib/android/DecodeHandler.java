/*
 * Decodes one preview frame per DECODE message on the decode thread's looper, using a single
 * MultiFormatReader, and replies to the activity's main-thread handler. A miss sends
 * DECODE_FAILED. A hit sends DECODE_SUCCEEDED with the Result, plus a grayscale thumbnail and its
 * scale factor in a bundle.
 */
package com.zxing.lib.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.lib.custominterface.BarCodeRealizeInterface;

/**
 * 在解码线程上识别一帧预览数据，结果交回扫描界面的主线程Handler
 */
final class DecodeHandler extends Handler {

	static final int DECODE = 1;
	static final int DECODE_SUCCEEDED = 2;
	static final int DECODE_FAILED = 3;
	static final String BARCODE_BITMAP = "barcode_bitmap";
	static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

	private final BarCodeRealizeInterface activity;
	/**
	 * One reader is reused across frames and is touched only on the decode thread.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	DecodeHandler(BarCodeRealizeInterface activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what != DECODE) {
			return;
		}
		byte[] data = (byte[]) message.obj;
		int width = message.arg1;
		int height = message.arg2;
		// The crop covers the whole frame and the image is not mirrored; only the leading
		// luminance plane of the data is read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 本帧没有码
		} finally {
			// reset clears the reader's state after every attempt, hit or miss, before the next
			// frame arrives.
			reader.reset();
		}
		Handler handler = activity.getHandler();
		if (result == null) {
			handler.sendEmptyMessage(DECODE_FAILED);
			return;
		}
		Message reply = Message.obtain(handler, DECODE_SUCCEEDED, result);
		int[] pixels = source.renderThumbnail();
		int thumbWidth = source.getThumbnailWidth();
		Bundle bundle = new Bundle();
		bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(pixels, 0, thumbWidth, thumbWidth,
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
		// renderThumbnail samples every second pixel, so a 1280-wide frame gives a 640-wide
		// thumbnail and a factor of 640/1280 = 0.5.
		bundle.putFloat(BARCODE_SCALED_FACTOR, (float) thumbWidth / width);
		reply.setData(bundle);
		reply.sendToTarget();
	}

}
