/*
 * Declares the contract for reading values from a scanned QR code's URI query: a validity check,
 * accessors for the decoded fields, and the query parameter names implementations look up.
 */
package com.qualevik.daonlab.qr_code.Parser;

public interface QrCodeParser {
    boolean qrCodeIsCorrect();

    public static final String PARAMETER_SUBJECT_ID = "subject_id";
    public static final String PARAMETER_WORKER_ID = "worker_id";
    public static final String PARAMETER_PROJECT_ID = "project_id";
    public static final String PARAMETER_DOMAIN = "domain";
    public static final String PARAMETER_TOKEN = "token";
    public static final String PARAMETER_ASSIGNMENT_ID = "assignment_id";

    String getDomain();

    String getToken();

    String getProjectId();

    /**
     * Implementations return either the subject or the worker identifier here.
     */
    String getUserId();

    String getAssignmentId();

}
