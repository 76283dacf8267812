/*
 * Reads token, domain, worker_id, project_id and assignment_id from a QR code's URI query in the
 * constructor. qrCodeIsCorrect then checks only the fields a worker code needs.
 */
package com.qualevik.daonlab.qr_code.Parser;

import android.net.Uri;

public class QrCodeParserWorker implements QrCodeParser {

    private String token = "";
    private String domain = "";
    private String worker_id = "";
    private String project_id = "";
    private String assignment_id = "";

    /**
     * Package-private, so callers outside this package obtain instances through
     * QrCodeParserFactory.
     */
    QrCodeParserWorker(String qrCode) {
        if (qrCode == null || qrCode.isEmpty()) return;
        Uri uri = Uri.parse(qrCode);
        if (uri.getQuery() != null && !uri.getQuery().isEmpty()) {
            // Any absent key leaves its field null instead of the empty default.
            this.token = uri.getQueryParameter(PARAMETER_TOKEN);
            this.domain = uri.getQueryParameter(PARAMETER_DOMAIN);
            this.worker_id = uri.getQueryParameter(PARAMETER_WORKER_ID);
            this.project_id = uri.getQueryParameter(PARAMETER_PROJECT_ID);
            this.assignment_id = uri.getQueryParameter(PARAMETER_ASSIGNMENT_ID);
        }
    }

    @Override
    public String toString() {
        return "QrCode{" +
                "token='" + token + '\'' +
                ", domain='" + domain + '\'' +
                ", worker_id='" + worker_id + '\'' +
                ", project_id='" + project_id + '\'' +
                ", assignment_id='" + assignment_id + '\'' +
                '}';
    }

    @Override
    public boolean qrCodeIsCorrect() {
        if (this.domain == null || this.domain.isEmpty()) return false;
        // Only domain, assignment_id and worker_id are required here, so a code without token or
        // project_id still passes, and getToken or getProjectId may return null.
        if (this.assignment_id == null || this.assignment_id.isEmpty()) return false;
        if (this.worker_id == null || this.worker_id.isEmpty()) return false;
        return true;
    }

    @Override
    public String getDomain() {
        return this.domain;
    }

    @Override
    public String getToken() {
        return this.token;
    }

    @Override
    public String getProjectId() {
        return this.project_id;
    }

    @Override
    public String getUserId() {
        // For worker codes, the user identifier is the worker_id.
        return this.worker_id;
    }

    @Override
    public String getAssignmentId() {
        return this.assignment_id;
    }
}
