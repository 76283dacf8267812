/*
 * Picks a view manager: CUSTOM always gives the no-op custom manager, DEFAULT gives the base
 * manager only when both views are non-null, and anything else gives null.
 */
package com.qualevik.dmds.managers;

import android.view.View;

import com.qualevik.dmds.models.DMDSOverlayType;
import com.microblink.view.recognition.RecognizerView;

public class ViewManagerFactory {
    public static BaseViewManager create(DMDSOverlayType overlayType, View view, RecognizerView recognizerView) {
        return overlayType == DMDSOverlayType.CUSTOM
                ? new CustomViewManager(view, recognizerView) : overlayType == DMDSOverlayType.DEFAULT
                && view != null && recognizerView != null
                ? new BaseViewManager(view, recognizerView) : null;
    }
}
