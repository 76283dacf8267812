/*
 * Contract for saving a quality threshold profile under a task id and loading it back by that task
 * id.
 */
package com.qualevik.daonlab.database.quality_db;

import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;

public interface QualityThresholdProfileDbInterface {
    void saveQualityThresholdProfile(DBDriver dbDriver, QualityThresholdProfile qualityProfile, String taskId);

    QualityThresholdProfile getQualityThresholdProfileById(final DBDriver dbDriver, String taskId);
}
