/*
 * Holds one document-picture task in a project: its comment, action, SDK type, run order, active
 * state and quality-check settings, saved through the matching table definition.
 */
package com.qualevik.daonlab.model.picture_doc_task;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;

public class PictureDocTask implements ModelEntityInterface {
	public String id = "";
	public String projectTaskId = "";
	public String comment = "";
	public String action = "";
	public String sdkType = "";
	public int orderNo = 0;
	public boolean activeNow = false;
	public boolean useQuality = false;
	public boolean qualityUI = false;
	public boolean qualityLivePreview = false;
	public String qualityProvider = "";
	/**
	 * The task table has no column for this profile, so a task read back from storage leaves it
	 * null.
	 */
	public QualityThresholdProfile qualityThresholdProfile = null;

	@Override
	public String getStringId() {
		return null;
	}
}
