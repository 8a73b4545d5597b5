/*
 * Turns raw microphone buffers sent as messages into a level from 0 to 1 and reports it to page
 * script in the activity's web view. The first messages calibrate a base level through the
 * activity's calibrator. Later messages are smoothed, offset by that base, scaled and clamped. It
 * reads and writes the activity's recordBase, calibrator, smoother and script builder.
 */
package com.calmelia.imocha;

import android.os.Handler;
import android.os.Message;

import java.text.DecimalFormat;
import java.util.Locale;

final class MicrophoneLevelHandler extends Handler {
	private IMochaBrowserActivity activity;

	MicrophoneLevelHandler(IMochaBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Only messages with what equal to 1 are handled; obj must be the byte buffer and arg1 the
		// number of bytes read.
		if (msg.what == 1) {
			byte[] buf = (byte[]) msg.obj;
			int readSize = msg.arg1;
			// Energy of the recorded buffer per read sample
			int v = 0;
			// Sums over the whole array length, not readSize; for example the bytes 10 and -20
			// with readSize 2 give 500, then 250.
			for (int i = 0; i < buf.length; i++) {
				v += (buf[i] * buf[i]);
			}
			// With readSize 0, float division gives Infinity or NaN instead of throwing.
			float value0 = (float) v / (float) readSize;
			String value0Log = "value0:" + value0 + " record_base:"
					+ activity.recordBase;
			com.common.DebugLog.debug(value0Log);
			// The base level is calibrated before any level is reported
			if (activity.recordBase == -1) {
				boolean isDone = activity.baseCalibrator.addSample(value0);
				if (isDone) {
					// recordBase stays -1 until the calibrator reports done; the smoother is then
					// reset so its window starts after calibration.
					activity.recordBase = activity.baseCalibrator.getAverage();
					activity.levelSmoother.reset();
				}
			} else {
				activity.levelSmoother.addSample(value0);

				float value1 = activity.levelSmoother.getAverage();
				String value1Log = "value1:" + value1 + " record_base:"
						+ activity.recordBase;
				com.common.DebugLog.debug(value1Log);
				float value2 = value1 - activity.recordBase;
				String value2Log = "value2:" + value2;
				com.common.DebugLog.debug(value2Log);
				// The two divisions by 10 give (smoothed - base) / 100, so a smoothed 180 over a
				// base of 130 gives 0.5.
				float value3 = value2 / 10;
				String value3Log = "value3:" + value3;
				com.common.DebugLog.debug(value3Log);
				float value4 = value3 / 10;
				// Locale.US keeps a dot as the decimal point; the default pattern keeps at most
				// three fraction digits and groups thousands with commas.
				String value4str = DecimalFormat.getNumberInstance(Locale.US).format(value4);
				try {
					// Rounds through number formatting with a decimal point. If parsing fails, the
					// base level is used and then clamped.
					value4 = Float.parseFloat(value4str);
				} catch (Exception e) {
					value4 = activity.recordBase;
				}
				String value4Log = "value4:" + value4;
				com.common.DebugLog.debug(value4Log);
				if (value4 > 1) {
					value4 = 1;
				} else if (value4 < 0) {
					value4 = 0;
				}
				// Otherwise only levels above 0.5 reach the page, so exactly 0.5 is dropped.
				if (activity.reportAllLevels) {
					// The shared builder is cleared before each script is built.
					activity.scriptBuilder.delete(0, activity.scriptBuilder.length());
					activity.scriptBuilder.append("javascript:iMochaMicrophoneCallback('");
					activity.scriptBuilder.append(value4);
					activity.scriptBuilder.append("')");
					com.common.DebugLog.debug(activity.scriptBuilder.toString());
					activity.webView.loadUrl(activity.scriptBuilder.toString());
				} else {
					if (value4 > 0.5) {
						activity.scriptBuilder.delete(0, activity.scriptBuilder.length());
						activity.scriptBuilder.append("javascript:iMochaMicrophoneCallback('");
						activity.scriptBuilder.append(value4);
						activity.scriptBuilder.append("')");
						activity.webView.loadUrl(activity.scriptBuilder.toString());
					}
				}
			}
		}
	}
}
