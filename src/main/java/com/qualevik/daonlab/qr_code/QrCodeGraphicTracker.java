/*
 * Forwards the decoded text of a tracked barcode to a listener; QrCodeTrackerFactory creates one
 * tracker per barcode, and they all share its listener.
 */
package com.qualevik.daonlab.qr_code;

import android.util.Log;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

public class QrCodeGraphicTracker extends Tracker<Barcode> {

    private OnQrCodeTrackedListener mOnQrCodeTrackedListener;

    public QrCodeGraphicTracker(OnQrCodeTrackedListener onQrCodeTrackedListener){
        mOnQrCodeTrackedListener = onQrCodeTrackedListener;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {
        Log.d("QrCodeGraphicTracker", String.valueOf(item.rawValue));
        // onUpdate runs on every detection of the same barcode, so the listener may receive one
        // value many times; null or empty raw values are dropped.
        if(mOnQrCodeTrackedListener != null && item.rawValue != null && !item.rawValue.isEmpty()){

            mOnQrCodeTrackedListener.onQrCodeTracked(item.rawValue);
        }

    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detectionResults) {

    }

    @Override
    public void onDone() {

    }
}
