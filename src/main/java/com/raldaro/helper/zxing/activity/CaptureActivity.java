/*
 * Scans the camera preview for a QR code and finishes with the decoded text. Frames are requested
 * one at a time: a one-shot preview callback hands the bytes to a background decode thread, which
 * posts success or failure back to the main thread; a failure asks for the next frame, and a
 * success vibrates, sets the result and finishes. The camera is opened once a surface exists,
 * whether that is seen in onResume or in surfaceCreated, and it is released in onPause, which
 * stops the loop until the next resume.
 */
package com.raldaro.helper.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.raldaro.helper.R;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫：相机预览帧解码二维码，返回 RESULT_OK 和 "result" 文本
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";
	/**
	 * DECODE is handled on the decode thread; the other two codes come back to resultHandler.
	 */
	private static final int DECODE = 1, DECODE_SUCCEEDED = 2, DECODE_FAILED = 3;

	private SurfaceView preview_view;
	private Button btn_cancel_scan;

	Camera camera;
	/**
	 * Kept across pause and resume because the surface can outlive the pause; onResume then opens
	 * the camera at once instead of waiting for surfaceCreated.
	 */
	private boolean hasSurface;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Used only on the decode thread and reset after every frame.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	/** 主线程：解码成功就返回，失败就取下一帧 */
	private final Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DECODE_SUCCEEDED:
				returnResult((String) msg.obj);
				break;
			case DECODE_FAILED:
				// Requesting only after each failure keeps a single frame in flight; once
				// closeCamera has run this does nothing.
				requestFrame();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		btn_cancel_scan = (Button) findViewById(R.id.btn_cancel_scan);
		btn_cancel_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Restricts decoding to QR codes.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		reader.setHints(hints);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		// Frames arrive here with the width in arg1 and the height in arg2.
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = preview_view.getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Ends the decode looper that was started in onCreate.
		decodeThread.quit();
		super.onDestroy();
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
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder holder) {
		// Prevents a second open when both onResume and surfaceCreated reach this.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// Camera.open returns null when there is no back-facing camera; throwing sends that
			// case down the same close-and-finish path as any other failure.
			if (camera == null) {
				throw new RuntimeException("no back camera");
			}
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous focus is set only if the device lists it; otherwise the default focus
			// mode stays.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// Rotates only the on-screen preview; the frame bytes given to onPreviewFrame keep the
			// sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Starts the frame loop.
			requestFrame();
		} catch (Exception e) {
			Log.i(TAG, "open camera: " + e);
			closeCamera();
			Toast.makeText(this, "无法打开相机，请检查相机权限", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void requestFrame() {
		if (camera != null) {
			// A one-shot callback fires for a single frame and must be set again for the next.
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Reads the preview size on each frame and sends it with the bytes to the decode thread.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decodeHandler.obtainMessage(DECODE, size.width, size.height, data).sendToTarget();
	}

	/**
	 * 在解码线程里识别一帧的亮度数据
	 */
	private void decode(byte[] data, int width, int height) {
		try {
			// Uses the whole frame, with no cropping or mirroring; only the leading width × height
			// luminance bytes are read.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			resultHandler.obtainMessage(DECODE_SUCCEEDED, result.getText()).sendToTarget();
		} catch (ReaderException e) {
			resultHandler.obtainMessage(DECODE_FAILED).sendToTarget();
		} catch (IllegalArgumentException e) {
			resultHandler.obtainMessage(DECODE_FAILED).sendToTarget();
		} finally {
			// Clears the state decodeWithState keeps, so each frame is decoded on its own.
			reader.reset();
		}
	}

	private void returnResult(String text) {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(200);
		}
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", text);
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		finish();
	}
}
