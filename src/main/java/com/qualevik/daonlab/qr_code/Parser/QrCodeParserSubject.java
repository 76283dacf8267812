/*
 * Reads token, domain, subject_id and project_id from a QR code's URI query in the constructor.
 * qrCodeIsCorrect then decides whether all four were present and non-empty.
 */
package com.qualevik.daonlab.qr_code.Parser;

import android.net.Uri;

public class QrCodeParserSubject implements QrCodeParser {

    /**
     * Empty defaults survive only when the text or its query is empty; otherwise each field may
     * become null.
     */
    public String token = "";
    public String domain = "";
    public String subject_id = "";
    public String project_id = "";

    QrCodeParserSubject(String qrCode) {
        if (qrCode == null || qrCode.isEmpty()) return;
        Uri uri = Uri.parse(qrCode);
        if (uri.getQuery() != null && !uri.getQuery().isEmpty()) {
            // getQueryParameter returns null for a missing key, so "?token=t&domain=d" leaves
            // subject_id and project_id null, and qrCodeIsCorrect returns false.
            this.token = uri.getQueryParameter(PARAMETER_TOKEN);
            this.domain = uri.getQueryParameter(PARAMETER_DOMAIN);
            this.subject_id = uri.getQueryParameter(PARAMETER_SUBJECT_ID);
            this.project_id = uri.getQueryParameter(PARAMETER_PROJECT_ID);
        }
    }

    @Override
    public String toString() {
        return "QrCode{" +
                "token='" + token + '\'' +
                ", domain='" + domain + '\'' +
                ", subject_id='" + subject_id + '\'' +
                ", project_id='" + project_id + '\'' +
                '}';
    }

    @Override
    public boolean qrCodeIsCorrect() {
        // All four fields are required, and both null and "" count as missing.
        if (this.domain == null || this.domain.isEmpty()) return false;
        if (this.token == null || this.token.isEmpty()) return false;
        if (this.project_id == null || this.project_id.isEmpty()) return false;
        if (this.subject_id == null || this.subject_id.isEmpty()) return false;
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
        // For subject codes, the user identifier is the subject_id.
        return this.subject_id;
    }

    @Override
    public String getAssignmentId() {
        // Subject codes carry no assignment, so this returns "" rather than null.
        return "";
    }
}
