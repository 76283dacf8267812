/*
 * Holds one picture task in a project: its comment, run order, active state and quality-check
 * settings, saved through the matching table definition.
 */
package com.qualevik.daonlab.model.picture_task;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;

public class PictureTask implements ModelEntityInterface {
	public String id = "";
	public String projectTaskId = "";
	public String comment = "";
	public int orderNo = 0;
	public boolean activeNow = false;
	public boolean useQuality = false;
	public boolean qualityUI = false;
	public boolean qualityLivePreview = false;
	public String qualityProvider = "";
	public QualityThresholdProfile qualityThresholdProfile = null;

	@Override
	public String getStringId() {
		// Returns the bare task id, not the composite row key that the table definition builds
		// from id and projectTaskId.
		return id;
	}
}
