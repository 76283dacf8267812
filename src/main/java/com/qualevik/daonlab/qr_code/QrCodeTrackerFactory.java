package com.qualevik.daonlab.qr_code;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Factory for creating a tracker and associated graphic to be associated with a new qr_code item.  The
 * multi-processor uses this factory to create barcode trackers as needed -- one for each
 * barcode.
 */
public class QrCodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    /**
     * A single listener is shared by every tracker this factory creates.
     */
    private OnQrCodeTrackedListener mOnQrCOdeTrackedListener;

    public QrCodeTrackerFactory(final OnQrCodeTrackedListener onQrCOdeTrackedListener){
        mOnQrCOdeTrackedListener = onQrCOdeTrackedListener;
    }


    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // A new tracker for each detected barcode, all reporting to the same listener.
        return new QrCodeGraphicTracker(mOnQrCOdeTrackedListener);
    }


}
