/*
 * Holds one task of a project: its name, date range, frequency and, for each capture kind (audio,
 * video, flashing video, photo, behavioral and the two photo-document kinds), an enabled flag plus
 * settings such as timeout, size or count. ProjectTaskTableDefinition stores only the scalar
 * fields and the frequency's id; the per-kind task lists start null and are not written by that
 * mapping. Video sizes are kept as enum constant names and converted to VideoSize on demand by the
 * two getters.
 */
package com.qualevik.daonlab.model.project_task;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.audio_task.AudioTask;
import com.qualevik.daonlab.model.landalio_task.LandalioTask;
import com.qualevik.daonlab.model.document.task.PictureDocumentCaptureTask;
import com.qualevik.daonlab.model.flashing_video_task.FlashingVideoTask;
import com.qualevik.daonlab.model.picture_doc_task.PictureDocTask;
import com.qualevik.daonlab.model.picture_task.PictureTask;
import com.qualevik.daonlab.model.video_task.VideoTask;

import java.util.List;

public class ProjectTask implements ModelEntityInterface {
    public String id = "";
    public String projectTaskName = "";
    public String projectId = "";
    public String startDate = "";
    public String endDate = "";
    /**
     * Non-null on a new instance; the table mapping keeps only its id.
     */
    public TaskFrequency frequency = new TaskFrequency();
    public String description = "";
    public boolean audioEnabled = false;
    public String audioFrequency = "";
    public int audioTimeout = 0;
    /**
     * Must be empty, null or the exact name of a VideoSize constant, or
     * getFlashVideoSizeEnumObject throws.
     */
    public String flashingVideoSize = "";
    public boolean flashingVideoEnabled = false;
    public int flashingVideoTimeout = 0;

    /**
     * Same rule as flashingVideoSize, checked by getVideoSizeEnumObject.
     */
    public String videoSize = "";
    public boolean videoEnabled = false;
    public int videoTimeout = 0;
    public boolean photoEnabled = false;
    public int photoNumber = 0;
    public int photoTimeout = 0;
    public boolean behavioralEnabled = false;
    public int numberOfSessions = 0;
    public int pauseBetweenTasks = 0;
    public boolean photoDocumentEnabled = false;
    public boolean photoDocumentCaptureEnabled = false;
    public String paymentCode = "";

    /**
     * These lists start null and print as "null" in toString until a caller assigns them.
     */
    public List<VideoTask> videoTasks;
    public List<AudioTask> audioTasks;
    public List<PictureTask> pictureTasks;
    public List<FlashingVideoTask> flashingVideoTasks;
    public List<LandalioTask> behavioralTasks;
    public List<PictureDocTask> pictureDocumentTasks;
    public List<PictureDocumentCaptureTask> pictureDocumentCaptureTasks;

    @Override
    public String getStringId() {
        return id;
    }

    public ProjectTask() {
    }

    @Override
    public String toString() {
        // The two photo-document flags and their two task lists are not printed.
        return "ProjectTask{" +
                "id='" + id + '\'' +
                ", projectTaskName='" + projectTaskName + '\'' +
                ", projectId='" + projectId + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", frequency='" + frequency + '\'' +
                ", description='" + description + '\'' +
                ", audioEnabled=" + audioEnabled +
                ", audioFrequency='" + audioFrequency + '\'' +
                ", audioTimeout=" + audioTimeout +
                ", videoEnabled=" + videoEnabled +
                ", videoTimeout=" + videoTimeout +
                ", videoSize=" + videoSize +
                ", flashingVideoEnabled=" + flashingVideoEnabled +
                ", flashingVideoTimeout=" + flashingVideoTimeout +
                ", flashingVideoSize=" + flashingVideoSize +
                ", photoEnabled=" + photoEnabled +
                ", photoNumber=" + photoNumber +
                ", photoTimeout=" + photoTimeout +
                ", videoTasks=" + videoTasks +
                ", audioTasks=" + audioTasks +
                ", pictureTasks=" + pictureTasks +
                ", flashingVideoTasks=" + flashingVideoTasks +
                ", behavioralEnabled=" + behavioralEnabled +
                ", behavioralTasks=" + behavioralTasks +
                ", numberOfSessions='" + numberOfSessions + '\'' +
                ", pauseBetweenTasks='" + pauseBetweenTasks + '\'' +
                ", paymentCode='" + paymentCode + '\'' +
                '}';
    }

    /**
     * A null or empty string gives null instead of an exception. Any other value goes to
     * VideoSize.valueOf, which needs an exact, case-sensitive constant name; a value with a stray
     * space or different case throws IllegalArgumentException.
     */
    public VideoSize getVideoSizeEnumObject() {
        if (this.videoSize != null && !this.videoSize.isEmpty()) {
            return VideoSize.valueOf(this.videoSize);
        } else {
            return null;
        }
    }

    /**
     * Same conversion as getVideoSizeEnumObject, applied to flashingVideoSize.
     */
    public VideoSize getFlashVideoSizeEnumObject() {
        if (this.flashingVideoSize != null && !this.flashingVideoSize.isEmpty()) {
            return VideoSize.valueOf(this.flashingVideoSize);
        } else {
            return null;
        }
    }
}
