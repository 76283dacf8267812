/*
 * Stores and loads single ProfileValue rows in the ProfileValueTableDefinition table through
 * DBDriver, keyed by the threshold_profile_Id column. Saving deletes any rows already under the
 * key and then inserts, so saving the same key again replaces the value. Loading returns the first
 * matching row. QualityThresholdProfileDbIdentityX calls both methods with keys it builds from a
 * threshold profile.
 */
package com.qualevik.daonlab.database.quality_db;

import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.quality_threshold_profile.ProfileValue;
import com.qualevik.daonlab.model.quality_threshold_profile.ProfileValueTableDefinition;

import java.util.List;

public class ProfileValueDbIdentityX implements ProfileValueDbInterface {

    /**
     * Save Quality profile into the #ProfileValueTableDefinition table
     * @param dbDriver the database driver
     * @param qualityProfile the profile to be saved
     * @param qualityThresholdProfileId the Id of the #QualityThresholdProfile object to referenced to the new object
     */
    @Override
    public void saveQualityProfile(DBDriver dbDriver, ProfileValue qualityProfile, String qualityThresholdProfileId){
        // A null profile or an empty key returns without touching the table.
        if(qualityProfile==null || qualityThresholdProfileId.isEmpty()){
            return;
        }

        String query = String.format("[%s]=?", "threshold_profile_Id");
        String[] queryArgs = { qualityThresholdProfileId };
        // Removing old rows first keeps a repeated save from adding a second row for the same key.
        dbDriver.deleteModelEntity(new ProfileValueTableDefinition(), query, queryArgs);

        // Overwrites the caller's object so that both its id and its foreign key equal the lookup
        // key.
        qualityProfile.id= qualityThresholdProfileId;
        qualityProfile.thresholdProfileId = qualityThresholdProfileId;
        dbDriver.insertModelEntity(new ProfileValueTableDefinition(), qualityProfile);
    }

    @Override
    public ProfileValue getProfileValueByThresholdId(final DBDriver dbDriver, final String id){
        List<ModelEntityInterface> object = null;

        String query = String.format("[%s]=?", "threshold_profile_Id");
        String[] queryArgs = { id };
        object = dbDriver.getModelEntitiesList(new ProfileValueTableDefinition(), query, queryArgs, null, null, null);

        // Returns the first row, or null when no row has this key.
        return object.size()>0? (ProfileValue) object.get(0): null;
    }
}
