package com.qualevik.dmds.models;

/**
 * Stages of one scan as the overlay shows them.
 */
public enum ScanProgress {
    /**
     * Reordering these constants changes their ordinals and any code relying on them.
     */
    IN_PROGRESS,
    SCANNED,
    DONE
}
