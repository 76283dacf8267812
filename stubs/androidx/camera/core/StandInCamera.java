// Stand-in for the device camera that CameraX drives (CameraX is not served for this build, and
// the host has no camera). Its frames come from the image file that the system property
// camerax.frame names (PNG, JPEG, BMP or GIF, read when the camera opens); without one, or when the
// file cannot be read, the frame is blank (black, 640x480). While use cases are bound and the
// lifecycle owner is started, it hands the frame to them every FRAME_INTERVAL_MS on the main
// thread: analysis gets it as YUV_420_888, a photo as JPEG, a recording appends it as JPEG.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public final class StandInCamera implements Camera, CameraControl {
    private static final String FRAME_PROPERTY = "camerax.frame";
    private static final long FRAME_INTERVAL_MS = 100;
    private static final String TAG = "StandInCamera";

    /**
     * The lens facing only lets ProcessCameraProvider tell cameras apart: front and back give the
     * same frame here, while a device has two cameras with their own images.
     */
    private final int mLensFacing;
    private final LifecycleOwner mLifecycleOwner;
    private final List<UseCase> mUseCases = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BufferedImage mFrame;
    private byte[] mJpeg;

    public StandInCamera(int lensFacing, LifecycleOwner lifecycleOwner) {
        mLensFacing = lensFacing;
        mLifecycleOwner = lifecycleOwner;
        mFrame = readFrame();
    }

    private static BufferedImage readFrame() {
        BufferedImage frame = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        String path = System.getProperty(FRAME_PROPERTY);
        if (path != null && !path.isEmpty()) {
            try {
                BufferedImage image = ImageIO.read(new File(path));
                if (image != null) {
                    int width = image.getWidth();
                    int height = image.getHeight();
                    frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                    frame.setRGB(0, 0, width, height, image.getRGB(0, 0, width, height, null, 0, width), 0, width);
                } else {
                    Log.w(TAG, "Not an image: " + path);
                }
            } catch (IOException e) {
                Log.w(TAG, "Cannot read frame " + path, e);
            }
        }
        return frame;
    }

    public int getLensFacing() {
        return mLensFacing;
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    public void attach(UseCase useCase) {
        if (!mUseCases.contains(useCase)) {
            mUseCases.add(useCase);
            useCase.mCamera = this;
        }
        mHandler.removeCallbacks(mFrameTick);
        mHandler.postDelayed(mFrameTick, FRAME_INTERVAL_MS);
    }

    public void detach(UseCase useCase) {
        if (mUseCases.remove(useCase)) {
            useCase.mCamera = null;
        }
    }

    public void detachAll() {
        for (UseCase useCase : new ArrayList<>(mUseCases)) {
            detach(useCase);
        }
    }

    private final Runnable mFrameTick = new Runnable() {
        @Override
        public void run() {
            Lifecycle.State state = mLifecycleOwner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                detachAll();
            }
            if (mUseCases.isEmpty()) {
                return;
            }
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                for (UseCase useCase : new ArrayList<>(mUseCases)) {
                    useCase.onFrame(StandInCamera.this);
                }
            }
            mHandler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    /** The frame as JPEG bytes. */
    public synchronized byte[] jpeg() throws IOException {
        // The JPEG is encoded once and cached, so every photo and every recorded frame has the
        // same bytes; unlike a real camera, the picture never changes after the constructor reads
        // it.
        if (mJpeg == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(mFrame, "jpg", out);
            mJpeg = out.toByteArray();
        }
        return mJpeg;
    }

    ImageProxy newJpegImage() {
        byte[] jpeg;
        try {
            jpeg = jpeg();
        } catch (IOException e) {
            jpeg = new byte[0];
        }
        return new Image(ImageFormat.JPEG, mFrame.getWidth(), mFrame.getHeight(),
                new Plane[]{new Plane(jpeg, 0, 0)}, null);
    }

    /** The frame as YUV_420_888 (BT.601); onClose runs when the analyzer closes it. */
    ImageProxy newYuvImage(Runnable onClose) {
        int width = mFrame.getWidth();
        int height = mFrame.getHeight();
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        byte[] y = new byte[width * height];
        byte[] u = new byte[chromaWidth * chromaHeight];
        byte[] v = new byte[chromaWidth * chromaHeight];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int rgb = mFrame.getRGB(col, row);
                int r = (rgb >> 16) & 0xff;
                int g = (rgb >> 8) & 0xff;
                int b = rgb & 0xff;
                y[row * width + col] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (row % 2 == 0 && col % 2 == 0) {
                    int chroma = (row / 2) * chromaWidth + col / 2;
                    u[chroma] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    v[chroma] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return new Image(ImageFormat.YUV_420_888, width, height, new Plane[]{new Plane(y, width, 1),
                new Plane(u, chromaWidth, 1), new Plane(v, chromaWidth, 1)}, onClose);
    }

    @Override
    public CameraControl getCameraControl() {
        return this;
    }

    /**
     * The stand-in has no torch: the request just succeeds.
     */
    @Override
    public ListenableFuture<Void> enableTorch(boolean torch) {
        ResolvableFuture<Void> done = ResolvableFuture.create();
        done.set(null);
        return done;
    }

    private static final class Plane implements ImageProxy.PlaneProxy {
        private final ByteBuffer mBuffer;
        private final int mRowStride;
        private final int mPixelStride;

        Plane(byte[] data, int rowStride, int pixelStride) {
            mBuffer = ByteBuffer.wrap(data);
            mRowStride = rowStride;
            mPixelStride = pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return mBuffer;
        }

        @Override
        public int getRowStride() {
            return mRowStride;
        }

        @Override
        public int getPixelStride() {
            return mPixelStride;
        }
    }

    private static final class Image implements ImageProxy {
        private final int mFormat;
        private final int mWidth;
        private final int mHeight;
        private final Plane[] mPlanes;
        private Runnable mOnClose;

        Image(int format, int width, int height, Plane[] planes, Runnable onClose) {
            mFormat = format;
            mWidth = width;
            mHeight = height;
            mPlanes = planes;
            mOnClose = onClose;
        }

        @Override
        public int getFormat() {
            return mFormat;
        }

        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return mPlanes;
        }

        @Override
        public synchronized void close() {
            if (mOnClose != null) {
                mOnClose.run();
                mOnClose = null;
            }
        }
    }
}
