package com.qualevik.sdk.face;

/**
 * Quality measurements of the face found in one frame. Confidences and the global score run from
 * 0 to 1; eye distance is in pixels, pose angle in degrees of head roll, exposure from 0 to 100
 * (100 is a well exposed face), sharpness the mean luminance step between neighbouring pixels and
 * grayscale density the number of distinct grey levels in the face.
 */
public class QualityResult {
  private float faceFoundConfidence;
  private float eyesFoundConfidence;
  private float faceFrontalConfidence;
  private float uniformLightingConfidence;
  private float eyesOpenConfidence;
  private float globalScore;
  private int eyeDistance;
  private int poseAngle;
  private int exposure;
  private int sharpness;
  private int grayscaleDensity;

  /**
   * Package private: built by DaonFace. globalScore is derived, not passed in. For example, five
   * confidences of 0.8, exposure 50 and sharpness 20 give (4.0 + 0.5 + 1.0) / 7 ≈ 0.79. Sharpness
   * counts fully from 10 upward. Eye distance, pose angle and grayscale density do not count.
   */
  QualityResult(float faceFoundConfidence, float eyesFoundConfidence, float faceFrontalConfidence,
                float uniformLightingConfidence, float eyesOpenConfidence, int eyeDistance,
                int poseAngle, int exposure, int sharpness, int grayscaleDensity) {
    this.faceFoundConfidence = faceFoundConfidence;
    this.eyesFoundConfidence = eyesFoundConfidence;
    this.faceFrontalConfidence = faceFrontalConfidence;
    this.uniformLightingConfidence = uniformLightingConfidence;
    this.eyesOpenConfidence = eyesOpenConfidence;
    this.eyeDistance = eyeDistance;
    this.poseAngle = poseAngle;
    this.exposure = exposure;
    this.sharpness = sharpness;
    this.grayscaleDensity = grayscaleDensity;
    // the mean of every measure brought to the 0..1 range
    this.globalScore = (faceFoundConfidence + eyesFoundConfidence + faceFrontalConfidence
        + uniformLightingConfidence + eyesOpenConfidence + exposure / 100f
        + Math.min(1f, sharpness / 10f)) / 7f;
  }

  public float getFaceFoundConfidence() {
    return faceFoundConfidence;
  }

  public float getEyesFoundConfidence() {
    return eyesFoundConfidence;
  }

  public float getFaceFrontalConfidence() {
    return faceFrontalConfidence;
  }

  public float getUniformLightingConfidence() {
    return uniformLightingConfidence;
  }

  public float getEyesOpenConfidence() {
    return eyesOpenConfidence;
  }

  public float getGlobalScore() {
    return globalScore;
  }

  public int getEyeDistance() {
    return eyeDistance;
  }

  public int getPoseAngle() {
    return poseAngle;
  }

  public int getExposure() {
    return exposure;
  }

  public int getSharpness() {
    return sharpness;
  }

  public int getGrayscaleDensity() {
    return grayscaleDensity;
  }
}
