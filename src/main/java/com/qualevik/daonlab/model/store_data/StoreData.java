/*
 * Base record for captured data. It holds the session, project, subject and device details that
 * each capture-specific subclass shares.
 */
package com.qualevik.daonlab.model.store_data;

public class StoreData {

    public String sessionId;
    public String sessionIndex;
    public String projectId;
    public String projectName;
    public String projectTaskId;
    public String subjectId;
    public String subjectName;
    public String gender;
    public String age;
    public String skinTone;
    public boolean facialHair;
    public boolean glasses;
    public String device;
    public String deviceOs;
    public int orderNo;
}
