package com.qualevik.daonlab.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.util.Log;
import android.util.SparseArray;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;

import com.qualevik.daonlab.qr_code.QrCodeTrackerFactory;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * Runs the CameraX camera behind a PreviewView for one capture type: QR codes (Barcode), photos
 * (Photo) or videos (Video). The camera is bound to the lifecycle of the context, which must be a
 * LifecycleOwner (the activity). Callbacks arrive on the main thread.
 * <p>
 * In Barcode mode every analysis frame is decoded by ZXing and passed, as a gms vision Barcode,
 * through a MultiProcessor with QrCodeTrackerFactory; its trackers report the value, which goes
 * on to the CameraXQRCodeListener once per frame the code is seen.
 */
public class CameraXManager {
    private static final String TAG = "CameraXManager";

    public enum CaptureType {Barcode, Photo, Video}

    public interface CameraXQRCodeListener {
        void onQrCodeDetected(String qrCodeValue);
    }

    private final PreviewView mPreviewView;
    private final CaptureType mCaptureType;
    private final Context mContext;
    private final Executor mMainExecutor;
    private boolean mUseBackCamera;
    private boolean mFlashEnabled;
    /**
     * The provider arrives asynchronously; a stop in the meantime cancels the pending bind.
     */
    private boolean mCameraStarted = false;

    private ProcessCameraProvider mCameraProvider;
    private Camera mCamera;
    private Preview mPreview;
    private ImageCapture mImageCapture;
    private VideoCapture<Recorder> mVideoCapture;
    private Recording mRecording;
    private CameraXQRCodeListener mQrCodeListener;
    private final Detector<Barcode> mQrCodeDetector = new QrCodeDetector();

    private CameraXManager(Builder builder) {
        mPreviewView = builder.mPreviewView;
        mCaptureType = builder.mCaptureType;
        mContext = builder.mContext;
        mUseBackCamera = builder.mUseBackCamera;
        mFlashEnabled = builder.mEnableFlash;
        mMainExecutor = ContextCompat.getMainExecutor(mContext);
        // The listener is read each time a code is reported, so it may be set or replaced after
        // construction.
        mQrCodeDetector.setProcessor(new MultiProcessor.Builder<>(new QrCodeTrackerFactory(qrCodeString -> {
            if (mQrCodeListener != null) {
                mQrCodeListener.onQrCodeDetected(qrCodeString);
            }
        })).build());
    }

    public void setQrCodeDetectedListener(CameraXQRCodeListener listener) {
        mQrCodeListener = listener;
    }

    /**
     * Binds preview and the use case of the capture type to the chosen camera, replacing what was
     * bound before.
     */
    public void startCamera() {
        // This is set before the asynchronous bind, so a stopCamera that runs first cancels it.
        mCameraStarted = true;
        final ListenableFuture<ProcessCameraProvider> providerFuture = ProcessCameraProvider.getInstance(mContext);
        providerFuture.addListener(() -> {
            try {
                // On failure nothing is bound, and any earlier provider is kept.
                mCameraProvider = providerFuture.get();
            } catch (ExecutionException | InterruptedException e) {
                Log.e(TAG, "Camera provider is not available", e);
                return;
            }
            if (mCameraStarted) {
                bindUseCases();
            }
        }, mMainExecutor);
    }

    private void bindUseCases() {
        // Everything bound before is dropped first, so a restart from switchCamera replaces the
        // old preview and use case rather than adding to them.
        mCameraProvider.unbindAll();
        mPreview = new Preview.Builder().build();
        mPreview.setSurfaceProvider(mPreviewView.getSurfaceProvider());
        UseCase useCase;
        switch (mCaptureType) {
            case Barcode:
                ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().build();
                // Decoding runs on the main thread. Under ImageAnalysis's default keep-only-latest
                // strategy, frames that arrive while one is being analyzed are dropped.
                imageAnalysis.setAnalyzer(mMainExecutor, this::analyzeFrame);
                useCase = imageAnalysis;
                break;
            case Photo:
                // mImageCapture and mVideoCapture are set only in their own mode, so takePhoto and
                // startRecordVideo refuse in the other modes.
                mImageCapture = new ImageCapture.Builder().build();
                useCase = mImageCapture;
                break;
            default:
                mVideoCapture = VideoCapture.withOutput(new Recorder.Builder().build());
                useCase = mVideoCapture;
                break;
        }
        CameraSelector cameraSelector = mUseBackCamera ? CameraSelector.DEFAULT_BACK_CAMERA : CameraSelector.DEFAULT_FRONT_CAMERA;
        // The context must be a LifecycleOwner, or this cast throws.
        mCamera = mCameraProvider.bindToLifecycle((LifecycleOwner) mContext, cameraSelector, mPreview, useCase);
        // The torch choice from the builder or enableFlash is applied to every newly bound camera.
        mCamera.getCameraControl().enableTorch(mFlashEnabled);
    }

    public void stopCamera() {
        mCameraStarted = false;
        if (mCameraProvider != null) {
            mCameraProvider.unbindAll();
        }
        // With no camera, enableFlash only records the choice for the next bind.
        mCamera = null;
    }

    /**
     * Freezes the preview; the other use case stays bound, so a photo in progress completes.
     */
    public void stopCameraPreview() {
        // mPreview is kept, and the next startCamera builds and binds a new one.
        if (mCameraProvider != null && mPreview != null) {
            mCameraProvider.unbind(mPreview);
        }
    }

    public void switchCamera() {
        mUseBackCamera = !mUseBackCamera;
        // When the camera is stopped, the new choice is used by the next startCamera.
        if (mCameraStarted) {
            startCamera();
        }
    }

    public void enableFlash(boolean enable) {
        mFlashEnabled = enable;
        if (mCamera != null) {
            mCamera.getCameraControl().enableTorch(enable);
        }
    }

    /**
     * Takes a photo (Photo mode). The callback gets the JPEG image; the caller writes it to
     * fileName.
     */
    public void takePhoto(String fileName, ImageCapture.OnImageCapturedCallback callback) {
        if (mImageCapture == null) {
            // The error is delivered synchronously on the caller's thread.
            callback.onError(new ImageCaptureException(ImageCapture.ERROR_INVALID_CAMERA,
                    "Photo capture is not started", null));
            return;
        }
        Log.d(TAG, "Taking photo for " + fileName);
        // fileName is only logged here.
        mImageCapture.takePicture(mMainExecutor, callback);
    }

    /**
     * Records a video into fileName (Video mode); the listener gets VideoRecordEvent.Start and,
     * after stopRecordVideo, VideoRecordEvent.Finalize.
     */
    public void startRecordVideo(String fileName, Consumer<VideoRecordEvent> listener) {
        if (mVideoCapture == null) {
            Log.w(TAG, "Video capture is not started");
            return;
        }
        FileOutputOptions outputOptions = new FileOutputOptions.Builder(new File(fileName)).build();
        mRecording = mVideoCapture.getOutput().prepareRecording(mContext, outputOptions)
                .start(mMainExecutor, listener);
    }

    public void stopRecordVideo() {
        if (mRecording != null) {
            mRecording.stop();
            // Clearing the handle makes a second stop a no-op.
            mRecording = null;
        }
    }

    /**
     * Hands the luminance plane of a YUV_420_888 frame to the QR detector as an NV21 frame.
     */
    private void analyzeFrame(ImageProxy image) {
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            ImageProxy.PlaneProxy luminance = image.getPlanes()[0];
            ByteBuffer buffer = luminance.getBuffer();
            // This is sized as a full NV21 image, but only the first width*height luminance bytes
            // are filled. The chroma bytes stay zero, and the detector reads only the grayscale
            // part. Example: 640x480 gives 460800 bytes, of which 307200 are copied.
            byte[] nv21 = new byte[width * height * 3 / 2];
            for (int row = 0; row < height; row++) {
                // A row can be padded, so each row starts at a multiple of the row stride, not the
                // width. Example: stride 704 and width 640 put row 2 at offset 1408.
                buffer.position(row * luminance.getRowStride());
                buffer.get(nv21, row * width, width);
            }
            mQrCodeDetector.receiveFrame(new Frame.Builder()
                    .setImageData(ByteBuffer.wrap(nv21), width, height, ImageFormat.NV21)
                    .build());
        } finally {
            // The frame must always be closed, even when detection throws. ImageAnalysis delivers
            // no further frames while one is still open.
            image.close();
        }
    }

    /**
     * Finds a QR code in the grayscale part of a frame with ZXing, reported under id 0.
     */
    private static class QrCodeDetector extends Detector<Barcode> {
        private final QRCodeReader mReader = new QRCodeReader();

        @Override
        public SparseArray<Barcode> detect(Frame frame) {
            SparseArray<Barcode> barcodes = new SparseArray<>();
            int width = frame.getMetadata().getWidth();
            int height = frame.getMetadata().getHeight();
            // This assumes the grayscale data holds at least width*height bytes; a shorter buffer
            // makes get throw.
            byte[] luminance = new byte[width * height];
            // The duplicate leaves the frame's own buffer position untouched. The rewind makes
            // reading start at the first pixel.
            ByteBuffer data = frame.getGrayscaleImageData().duplicate();
            data.rewind();
            data.get(luminance);
            try {
                Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false))));
                Barcode barcode = new Barcode();
                barcode.format = Barcode.QR_CODE;
                barcode.valueFormat = Barcode.TEXT;
                barcode.rawValue = result.getText();
                barcode.displayValue = result.getText();
                // Every code gets id 0, so at most one code is reported per frame. Because
                // MultiProcessor keeps one tracker per id, a code seen in successive frames
                // updates the same tracker.
                barcodes.append(0, barcode);
            } catch (ReaderException e) {
                // no QR code in this frame
            } finally {
                // The reader is reset after each attempt so no state carries into the next frame.
                mReader.reset();
            }
            return barcodes;
        }
    }

    public static class Builder {
        private final PreviewView mPreviewView;
        private final CaptureType mCaptureType;
        private final Context mContext;
        private boolean mUseBackCamera = true;
        private boolean mEnableFlash = false;

        public Builder(PreviewView previewView, CaptureType captureType, Context context) {
            mPreviewView = previewView;
            mCaptureType = captureType;
            mContext = context;
        }

        public Builder useBackCamera(boolean useBackCamera) {
            mUseBackCamera = useBackCamera;
            return this;
        }

        public Builder enableFlash(boolean enableFlash) {
            mEnableFlash = enableFlash;
            return this;
        }

        /**
         * Builds the manager and starts its camera with the chosen camera and flash.
         */
        public CameraXManager build() {
            CameraXManager cameraXManager = new CameraXManager(this);
            // The camera starts during build, so the context must already be a LifecycleOwner.
            cameraXManager.startCamera();
            return cameraXManager;
        }
    }
}
