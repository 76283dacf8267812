// Stand-in for androidx.camera.lifecycle.ProcessCameraProvider (CameraX, not served for this
// build): binds use cases to the stand-in camera (androidx.camera.core.StandInCamera) of the
// chosen lens for a lifecycle owner; a different lens or owner opens a new camera.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.StandInCamera;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider sInstance = new ProcessCameraProvider();

    private StandInCamera mCamera;

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(sInstance);
        return future;
    }

    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector,
                                  UseCase... useCases) {
        // A new lens or owner detaches all use cases from the old camera; CameraX instead throws
        // IllegalStateException for a use case still bound to another lifecycle owner.
        if (mCamera == null || mCamera.getLensFacing() != cameraSelector.getLensFacing()
                || mCamera.getLifecycleOwner() != lifecycleOwner) {
            unbindAll();
            mCamera = new StandInCamera(cameraSelector.getLensFacing(), lifecycleOwner);
        }
        for (UseCase useCase : useCases) {
            mCamera.attach(useCase);
        }
        return mCamera;
    }

    public void unbind(UseCase... useCases) {
        if (mCamera != null) {
            for (UseCase useCase : useCases) {
                mCamera.detach(useCase);
            }
        }
    }

    public void unbindAll() {
        if (mCamera != null) {
            mCamera.detachAll();
        }
    }
}
