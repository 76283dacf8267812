/*
 * Holds one captured document picture for a session task as a plain record of strings plus a
 * quality profile, which the matching table definition reads and writes.
 */
package com.qualevik.daonlab.model.picture_doc_data;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;

public class PictureDocData implements ModelEntityInterface {
	public String id = "";
	public String projectSessionId = "";
	public String pictureDocTaskId = "";
	public String fileName = "";
	public String file;
	public String documentType = "";
	public String timeStamp = "";
	/**
	 * Starts null, like file, while the string fields start empty; the table definition stores it
	 * as a JSON string.
	 */
	public QualityThresholdProfile qualityScore;
	public String metadata = "";

	@Override
	public String getStringId() {
		return null;
	}
}
