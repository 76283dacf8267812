/*
 * Defines three age brackets, each holding its constant's name and an English range label, and
 * maps range text back to a bracket. fromString runs the input through getLocalText, which swaps a
 * known English label for the app's localized string and returns any other text unchanged. It then
 * compares the result case-insensitively with each bracket's localized label.
 */
package com.qualevik.daonlab.model.subject.enums;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.R;

public enum AgeGroup {

    AG_18_30("AG_18_30","18 - 30"),

    AG_30_50("AG_30_50","30 - 50"),

    AG_50___("AG_50___","Over 50");

    private String range;

    private String name;

    AgeGroup(String name, String range){
        this.name = name;
        this.range = range;
    }

    public String getRange(){
        return range;
    }

    public String getName() {
        return name;
    }

    /**
     * Both "18 - 30" and its localized text resolve to AG_18_30, because each side is localized
     * before the comparison; text matching no label returns null.
     */
    public static AgeGroup fromString(String withRangeValue){
        String rangeLocalValue = getLocalText(withRangeValue); //get local text range representation

        if(rangeLocalValue != null) {
            for (AgeGroup ageGroup : AgeGroup.values()) {

                if (rangeLocalValue.equalsIgnoreCase(getLocalText(ageGroup.getRange()))) {
                    return ageGroup;
                }
            }
        }

        return null;
    }

    /**
     * A null rangeValue makes the string switch throw NullPointerException. Localized lookups go
     * through the application instance from DaonLabApplication.getApplication().
     */
    public static String getLocalText(String rangeValue){
        int resourceId;

        switch (rangeValue){
            case "18 - 30":
                resourceId = R.string.age_group_one;
                break;

            case "30 - 50":
                resourceId = R.string.age_group_two;
                break;

            case "Over 50":
                resourceId = R.string.age_group_three;

                break;

            default:
                return rangeValue;
        }

        return DaonLabApplication.getApplication().getString(resourceId);
    }
}
