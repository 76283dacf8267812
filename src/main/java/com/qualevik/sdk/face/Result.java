package com.qualevik.sdk.face;

import android.graphics.Rect;
import android.os.Bundle;

/**
 * Outcome of analysing one frame: whether a face was found, where it is, its quality (with
 * OPTION_QUALITY) and the liveness results (blink, head movement and device position options).
 */
public class Result {
  private RecognitionResult recognitionResult;
  private QualityResult qualityResult;
  private Bundle livenessResult;

  /**
   * Package private: built by DaonFace, once per report.
   */
  Result(RecognitionResult recognitionResult, QualityResult qualityResult, Bundle livenessResult) {
    this.recognitionResult = recognitionResult;
    this.qualityResult = qualityResult;
    this.livenessResult = livenessResult;
  }

  /**
   * True exactly when the engine returned a face; with no face, the quality scores are all zero.
   */
  public boolean isFaceFound() {
    return recognitionResult.getFacePosition() != null;
  }

  public RecognitionResult getRecognitionResult() {
    return recognitionResult;
  }

  /**
   * Null when the engine was created without OPTION_QUALITY.
   */
  public QualityResult getQualityResult() {
    return qualityResult;
  }

  /**
   * Liveness outcome so far: the latest head-movement bundle (keys of HmdDefinitions), and
   * "blink.detected" and "device.upright" when those options are on; empty on the first report
   * of a frame.
   */
  public Bundle getLivenessResult() {
    return livenessResult;
  }

  public static class RecognitionResult {
    private Rect facePosition;

    /**
     * A null rectangle means no face was found.
     */
    RecognitionResult(Rect facePosition) {
      this.facePosition = facePosition;
    }

    /**
     * The face rectangle in frame coordinates, null when no face was found.
     */
    public Rect getFacePosition() {
      return facePosition;
    }
  }
}
