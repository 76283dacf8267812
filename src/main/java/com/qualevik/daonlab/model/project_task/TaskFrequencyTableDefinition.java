/*
 * Maps TaskFrequency objects to and from rows of one SQLite table through the
 * TableDefinitionInterface contract. Only the text forms of hours and working days are stored.
 * Each time a row is read, parseEntity rebuilds both lists from those strings, so the lists never
 * reach the database.
 */
package com.qualevik.daonlab.model.project_task;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskFrequencyTableDefinition implements TableDefinitionInterface {

    public static final String TASK_FREQ_TABLE = "project_task_freq";
    public static final String FREQ_NAME = "freq_name";
    public static final String HOURS = "hours";
    public static final String WORK_DAYS = "work_days";

    /**
     * The table's key is the text id column, the same name getColumnId returns.
     */
    public static final String TASK_FREQ_TABLE_CREATING_SCRIPT = "create table " + TASK_FREQ_TABLE + " (" +
            "id" + " text primary key," +
            FREQ_NAME + " text," +
            HOURS + " text," +
            WORK_DAYS + " text" +
            ");";

    @Override
    public String getTableName() {
        return TASK_FREQ_TABLE;
    }

    @Override
    public String[] getColumnsName() {
        return new String[]{
                "id",
                FREQ_NAME,
                HOURS,
                WORK_DAYS
        };
    }

    @Override
    public ModelEntityInterface parseEntity(Cursor cursor) {
        TaskFrequency taskFreq = new TaskFrequency();
        taskFreq.id = cursor.getString(cursor.getColumnIndex("id"));
        taskFreq.frequencyName = cursor.getString(cursor.getColumnIndex(FREQ_NAME));
        taskFreq.hoursText = cursor.getString(cursor.getColumnIndex(HOURS));
        taskFreq.workingDaysText = cursor.getString(cursor.getColumnIndex(WORK_DAYS));
        // Splits on commas and drops the whitespace around each one, so "08:00, 12:00" gives
        // ["08:00","12:00"]. An empty string gives a list holding one empty string. The list from
        // Arrays.asList has a fixed size.
        taskFreq.hours = Arrays.asList(taskFreq.hoursText.split("\\s*,\\s*"));

        taskFreq.workingDays = createWorkDaysList(taskFreq.workingDaysText);

        return taskFreq;
    }

    @Override
    public ContentValues getContentValues(ModelEntityInterface modelEntity) {
        TaskFrequency taskFreq = (TaskFrequency)modelEntity;
        ContentValues values = new ContentValues();
        values.put("id", taskFreq.id);
        values.put(FREQ_NAME, taskFreq.frequencyName);
        // Callers must keep hoursText and workingDaysText in step with the lists, since only these
        // strings are written.
        values.put(HOURS, taskFreq.hoursText);
        values.put(WORK_DAYS, taskFreq.workingDaysText);

        return  values;
    }

    public String getColumnId() {
        return "id";
    }

    /**
     * Turns a comma list of day numbers, from 1 for Monday to 7 for Sunday, into day names in
     * input order, so "1, 3,7" gives MONDAY, WEDNESDAY, SUNDAY. Tokens outside 1 to 7 are skipped
     * without error, and repeats are kept.
     */
    private List<String> createWorkDaysList(String daysString) {
        List<String> daysIds = Arrays.asList(daysString.split("\\s*,\\s*"));
        List<String> workDays = new ArrayList<>();

        for (String day: daysIds) {
            switch (day) {
                case "1":
                    workDays.add("MONDAY");
                    break;

                case "2":
                    workDays.add("TUESDAY");
                    break;

                case "3":
                    workDays.add("WEDNESDAY");
                    break;

                case "4":
                    workDays.add("THURSDAY");
                    break;

                case "5":
                    workDays.add("FRIDAY");
                    break;

                case "6":
                    workDays.add("SATURDAY");
                    break;

                case "7":
                    workDays.add("SUNDAY");
                    break;
            }
        }

        return workDays;
    }
}
