/*
 * Defines five skin tone levels, each with a code name and an English long name, and maps text
 * back to a level. fromString localizes its input through getLocalText and compares it
 * case-insensitively with each level's localized long name, so both English and localized labels
 * resolve.
 */
package com.qualevik.daonlab.model.subject.enums;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.R;

public enum SkinTone {

    ST_00("ST_00", "Very light"),

    ST_25("ST_25", "Light"),

    ST_50("ST_50", "Medium"),

    ST_75("ST_75", "Dark"),

    /**
     * The long names differ in capitalisation ("Very light" against "Very Dark"), and getLocalText
     * matches them exactly, so any edit here must be mirrored in its case labels.
     */
    ST_99("ST_99", "Very Dark");

    private String name;

    private String longName;

    SkinTone(String name, String longName){
        this.name = name;
        this.longName = longName;
    }

    public String getName() {
        return name;
    }

    public String getLongName() {
        return longName;
    }

    /**
     * "Medium" becomes the localized medium string and matches ST_50 on the third pass of the
     * loop; unknown text returns null.
     */
    public static SkinTone fromString(String skinToneValue){
        String skinToneLocalValue = getLocalText(skinToneValue); //get local text skinTone representation

        if(skinToneLocalValue != null) {
            for (SkinTone skinTone : SkinTone.values()) {

                if (skinToneLocalValue.equalsIgnoreCase(getLocalText(skinTone.getLongName()))) {
                    return skinTone;
                }
            }
        }

        return null;
    }

    /**
     * Case labels are compared with exact case, so "very light" is not translated and is compared
     * as typed. A null value throws NullPointerException.
     */
    public static String getLocalText(String skinToneValue){
        int resourceId;

        switch (skinToneValue){
            case "Very light":
                resourceId = R.string.skin_tone_very_light;
                break;

            case "Light":
                resourceId = R.string.skin_tone_light;
                break;

            case "Medium":
                resourceId = R.string.skin_tone_medium;
                break;

            case "Dark":
                resourceId = R.string.skin_tone_dark;
                break;

            case "Very Dark":
                resourceId = R.string.skin_tone_very_dark;
                break;

            default:
                return skinToneValue;
        }

        return DaonLabApplication.getApplication().getString(resourceId);
    }

}
