/*
 * Holds one task schedule: a name plus the hours and working days, each kept both as a
 * comma-separated string and as a parsed list.
 */
package com.qualevik.daonlab.model.project_task;

import com.qualevik.daonlab.model.ModelEntityInterface;

import java.util.List;

public class TaskFrequency implements ModelEntityInterface {

    public String id = "";
    public List<String> hours;
    public String hoursText = "";
    public List<String> workingDays;
    public String workingDaysText = "";
    public String frequencyName = "";

    @Override
    public String getStringId() {
        return id;
    }
}
