package com.qualevik.dmds.models;

/**
 * Which overlay the scan view draws: its own default overlay, or none so the caller draws its own.
 */
public enum DMDSOverlayType {
    DEFAULT,
    /**
     * CUSTOM leaves the camera preview bare, so any guide must come from the caller.
     */
    CUSTOM
}
