/*
 * Lists the start position actions a task can use, each storing a string equal to its name.
 * fromString matches text against those names case-insensitively and returns null for null or
 * unmatched input.
 */
package com.qualevik.daonlab.model.video_task;

/**
 * This class describes the start position action values of the tasks
 */

public enum StartPositionAction {


    OFF("OFF"),
    DEFAULT("DEFAULT"),

    RAISE("RAISE");

    private String name;

    StartPositionAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * "raise" and "RAISE" both return RAISE; "up" or null return null.
     */
    public static StartPositionAction fromString(String name){
        if(name != null) {
            for (StartPositionAction ex : StartPositionAction.values()) {
                if(name.equalsIgnoreCase(ex.getName()))
                    return ex;
            }
        }

        return null;
    }

}
