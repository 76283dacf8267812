// Stand-in for androidx.camera.video.FileOutputOptions (CameraX, not served for this build): the
// file a recording of the stand-in camera is written to.
package androidx.camera.video;

import java.io.File;

public final class FileOutputOptions {
    private final File mFile;

    private FileOutputOptions(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    public static final class Builder {
        private final File mFile;

        public Builder(File file) {
            mFile = file;
        }

        public FileOutputOptions build() {
            return new FileOutputOptions(mFile);
        }
    }
}
