// Stand-in for androidx.camera.core.CameraControl (CameraX, not served for this build): the torch
// switch of the stand-in camera (see StandInCamera).
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Only the torch here; CameraX also offers zoom and focus control.
 */
public interface CameraControl {
    ListenableFuture<Void> enableTorch(boolean torch);
}
