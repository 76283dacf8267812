/*
 * Contract for saving a ProfileValue under a threshold profile key and reading it back by that
 * key.
 */
package com.qualevik.daonlab.database.quality_db;

import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.quality_threshold_profile.ProfileValue;

public interface ProfileValueDbInterface {
    void saveQualityProfile(DBDriver dbDriver, ProfileValue qualityProfile, String qualityThresholdProfileId);

    ProfileValue getProfileValueByThresholdId(DBDriver dbDriver, String id);
}
