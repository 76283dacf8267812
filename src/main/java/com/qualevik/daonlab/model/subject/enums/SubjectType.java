/*
 * Four subject types, each paired with a display label read through getLongName; there is no
 * reverse lookup from a label.
 */
package com.qualevik.daonlab.model.subject.enums;

public enum SubjectType {
    SELF_DIRECTED("Self-Directed"),

    SUPERVISED("Supervised"),

    MULTISUBJECT("Multi User"),

    MTURK("MTurk");

    private String longName;

    SubjectType(String longName){
        this.longName = longName;
    }

    public String getLongName(){
        return longName;
    }

}
