/*
 * Holds the data and status of an upload reply.
 */
package com.qualevik.daonlab.api.objects;

public class UploadResponseObject {

    public String data;
    public String status;

    public static final String SUCCESSFUL_STATUS_VALUE = "SUCCESS";

    public UploadResponseObject(String data, String status) {
        this.data = data;
        this.status = status;
    }

    public boolean isStatusSuccessful() {
        // True only for the exact, case-sensitive text SUCCESS; a null or empty status gives
        // false.
        return status != null && !status.isEmpty() && status.equals(SUCCESSFUL_STATUS_VALUE);
    }

}
