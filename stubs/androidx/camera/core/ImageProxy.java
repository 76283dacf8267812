// Stand-in for androidx.camera.core.ImageProxy (CameraX, not served for this build): an image of
// the stand-in camera, YUV_420_888 for analysis or JPEG for a photo (see StandInCamera).
package androidx.camera.core;

import java.nio.ByteBuffer;

/**
 * No getImageInfo or getCropRect here, unlike CameraX.
 */
public interface ImageProxy extends AutoCloseable {

    interface PlaneProxy {
        ByteBuffer getBuffer();

        int getRowStride();

        int getPixelStride();
    }

    int getFormat();

    int getWidth();

    int getHeight();

    PlaneProxy[] getPlanes();

    @Override
    void close();
}
