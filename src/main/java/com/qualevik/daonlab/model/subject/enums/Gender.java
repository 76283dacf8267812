/*
 * Defines the two gender codes, each paired with an English long name, and maps text back to a
 * constant. fromString localizes the input with getLocalText, then compares it case-insensitively
 * with each constant's localized long name.
 */
package com.qualevik.daonlab.model.subject.enums;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.R;

public enum Gender {

    M("M","Male"),

    F("F","Female");

    private String name;

    private String longName;

    Gender(String name, String longName){
        this.name = name;
        this.longName = longName;
    }

    public String getLongName(){
        return longName;
    }

    public String getName(){
        return name;
    }

    /**
     * "Female", the localized female string, or any casing of either, all return F; a
     * single-letter code such as "M" matches nothing and yields null.
     */
    public static Gender fromString(String gender){
        String longName = getLocalText(gender); //get local text gender representation

        if(longName != null) {
            for (Gender g : Gender.values()) {

                if (longName.equalsIgnoreCase(getLocalText(g.getLongName()))) {
                    return g;
                }
            }
        }

        return null;
    }

    /**
     * Only the exact strings "Male" and "Female" are translated; other text passes through
     * unchanged, and a null argument throws NullPointerException in the switch.
     */
    public static String getLocalText(String gender){
        int resourceId;

        switch (gender){
            case "Male":
                resourceId = R.string.gender_male;
                break;

            case "Female":
                resourceId = R.string.gender_female;
                break;

            default:
                return gender;
        }

        return DaonLabApplication.getApplication().getString(resourceId);
    }

}
