/*
 * Saves and loads one QualityThresholdProfile per task together with its ten ProfileValue entries.
 * Saving deletes the task's profile rows, writes each value through the ProfileValue store, then
 * inserts the profile row. Each value's key joins the profile id, the profile's taskId and a digit
 * from 0 to 9. Loading finds the task's profile row and rebuilds the same ten keys to fill the
 * fields, so each field's digit must match in both methods. The ProfileValue store comes from
 * QualityProfileDbManager, chosen by the profile's qualityProvider.
 */
package com.qualevik.daonlab.database.quality_db;

import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfileTableDefinition;

import java.util.List;

public class QualityThresholdProfileDbIdentityX implements QualityThresholdProfileDbInterface {

    @Override
    public void saveQualityThresholdProfile(DBDriver dbDriver, QualityThresholdProfile qualityProfile, String taskId){

        // A null profile or an empty taskId returns without deleting or writing anything.
        if(qualityProfile==null || taskId.isEmpty()){
            return;
        }

        // delete the current quality profile in association with that task
        String query = String.format("[%s]=?", "task_id");
        String[] queryArgs = { taskId };
        // Re-saving a task replaces its profile row. The value rows are replaced key by key inside
        // saveQualityProfile.
        dbDriver.deleteModelEntity(new QualityThresholdProfileTableDefinition(), query, queryArgs);

        //save the new quality profile
        ProfileValueDbIdentityX qualityProfileDb = (ProfileValueDbIdentityX)QualityProfileDbManager.getQualityProfileValueDb(qualityProfile.qualityProvider);
        // Example: id "p1" and taskId "t7" give the key "p1t70" for faceFoundConfidence and
        // "p1t79" for eyesOpenConfidence. The key uses the profile's own taskId field, not the
        // taskId argument.
        qualityProfileDb.saveQualityProfile(dbDriver, qualityProfile.faceFoundConfidence, qualityProfile.id +qualityProfile.taskId+"0");
        qualityProfileDb.saveQualityProfile(dbDriver, qualityProfile.eyesFoundConfidence, qualityProfile.id +qualityProfile.taskId+"1");
        qualityProfileDb.saveQualityProfile(dbDriver, qualityProfile.eyesDistance, qualityProfile.id +qualityProfile.taskId+"2");
        qualityProfileDb.saveQualityProfile(dbDriver, qualityProfile.poseAngle, qualityProfile.id +qualityProfile.taskId+"3");
        qualityProfileDb.saveQualityProfile(dbDriver, qualityProfile.faceFrontalConfidence, qualityProfile.id +qualityProfile.taskId+"4");
        qualityProfileDb.saveQualityProfile(dbDriver, qualityProfile.uniformLightningConfidence, qualityProfile.id +qualityProfile.taskId+"5");
        qualityProfileDb.saveQualityProfile(dbDriver, qualityProfile.exposure, qualityProfile.id +qualityProfile.taskId+"6");
        qualityProfileDb.saveQualityProfile(dbDriver, qualityProfile.sharpness, qualityProfile.id +qualityProfile.taskId+"7");
        qualityProfileDb.saveQualityProfile(dbDriver, qualityProfile.grayscaleDensity, qualityProfile.id +qualityProfile.taskId+"8");
        qualityProfileDb.saveQualityProfile(dbDriver, qualityProfile.eyesOpenConfidence, qualityProfile.id +qualityProfile.taskId+"9");

        // The profile row is inserted only after all ten values have been written.
        dbDriver.insertModelEntity(new QualityThresholdProfileTableDefinition(), qualityProfile);
    }

    @Override
    public QualityThresholdProfile getQualityThresholdProfileById(final DBDriver dbDriver, String taskId){
        List<ModelEntityInterface> objects = null;
        QualityThresholdProfile profile;

        String query = String.format("[%s]=?", "task_id");
        String[] queryArgs = { taskId };
        // Matches on the task_id column, so the method name's "Id" means the task id here.
        objects = dbDriver.getModelEntitiesList(new QualityThresholdProfileTableDefinition(), query, queryArgs, null, null, null);

        if(objects.size()>0){
            // Only the first matching profile row is used.
            profile = (QualityThresholdProfile)objects.get(0);

            // The store is chosen from the stored qualityProvider, the same field used when
            // saving.
            ProfileValueDbIdentityX qualityProfileDb = (ProfileValueDbIdentityX)QualityProfileDbManager.getQualityProfileValueDb(profile.qualityProvider);
            // If the provider does not resolve to a store, the method returns null even though a
            // profile row was found.
            if(qualityProfileDb!=null){
                // A field is left null when no value row exists under its key.
                profile.faceFoundConfidence = qualityProfileDb.getProfileValueByThresholdId(dbDriver, profile.id +profile.taskId+"0");
                profile.eyesFoundConfidence = qualityProfileDb.getProfileValueByThresholdId(dbDriver, profile.id +profile.taskId+"1");
                profile.eyesDistance =  qualityProfileDb.getProfileValueByThresholdId(dbDriver, profile.id +profile.taskId+"2");
                profile.poseAngle =  qualityProfileDb.getProfileValueByThresholdId(dbDriver, profile.id +profile.taskId+"3");
                profile.faceFrontalConfidence =  qualityProfileDb.getProfileValueByThresholdId(dbDriver, profile.id +profile.taskId+"4");
                profile.uniformLightningConfidence =  qualityProfileDb.getProfileValueByThresholdId(dbDriver, profile.id +profile.taskId+"5");
                profile.exposure =  qualityProfileDb.getProfileValueByThresholdId(dbDriver, profile.id +profile.taskId+"6");
                profile.sharpness = qualityProfileDb.getProfileValueByThresholdId(dbDriver, profile.id +profile.taskId+"7");
                profile.grayscaleDensity =  qualityProfileDb.getProfileValueByThresholdId(dbDriver, profile.id +profile.taskId+"8");
                profile.eyesOpenConfidence = qualityProfileDb.getProfileValueByThresholdId(dbDriver, profile.id +profile.taskId+"9");
                return profile;
            }
        }

        // Reached when the task has no profile row or the provider has no store.
        return null;
    }
}
