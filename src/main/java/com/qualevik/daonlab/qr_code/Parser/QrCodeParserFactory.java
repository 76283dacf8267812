/*
 * Chooses a parser for raw QR text by reading its URI query, and returns null for empty text, an
 * empty query, or a query without either identifier.
 */
package com.qualevik.daonlab.qr_code.Parser;

import android.net.Uri;

public class QrCodeParserFactory {
    public static QrCodeParser getQrParser(String qrCodeContent) {
        if (qrCodeContent == null || qrCodeContent.isEmpty()) return null;
        Uri uri = Uri.parse(qrCodeContent);
        if (uri.getQuery() == null || uri.getQuery().isEmpty()) return null;
        String surveyTypeValue = uri.getQueryParameter(QrCodeParser.PARAMETER_SUBJECT_ID);
        // worker_id is tested first, so a query carrying both worker_id and subject_id yields a
        // worker parser.
        if (uri.getQueryParameter(QrCodeParser.PARAMETER_WORKER_ID) != null) {
            return new QrCodeParserWorker(qrCodeContent);
        } else if (surveyTypeValue != null) {
            return new QrCodeParserSubject(qrCodeContent);
        }

        return null;
    }

}
