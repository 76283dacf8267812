/*
 * Checks which parser QrCodeParserFactory picks from the query of an enrolment URL, and what each
 * parser reads from that query. worker_id picks the worker parser even when subject_id is also
 * present; subject_id alone picks the subject parser; input with neither, or input that is not a
 * URL, gives null. qrCodeIsCorrect is checked as both true and false for each kind of parser.
 */
package com.qualevik.daonlab.qr_code.Parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeParserTest {

    @Test
    public void subjectCodeGivesDomainTokenSubjectAndProject() {
        QrCodeParser parser = QrCodeParserFactory.getQrParser(
                "https://enrol.test/?subject_id=12&project_id=7&domain=http://127.0.0.1:8080/&token=abc");
        assertTrue(parser instanceof QrCodeParserSubject);
        assertTrue(parser.qrCodeIsCorrect());
        assertEquals("http://127.0.0.1:8080/", parser.getDomain());
        assertEquals("abc", parser.getToken());
        assertEquals("12", parser.getUserId());
        assertEquals("7", parser.getProjectId());
        // A subject code has no assignment, and the getter returns an empty string rather than
        // null.
        assertEquals("", parser.getAssignmentId());
        // A subject code needs its token and project.
        assertFalse(QrCodeParserFactory.getQrParser("https://enrol.test/?subject_id=12&domain=d&token=abc").qrCodeIsCorrect());
    }

    @Test
    public void workerCodeWinsOverSubjectAndNeedsAnAssignment() {
        QrCodeParser parser = QrCodeParserFactory.getQrParser(
                "https://enrol.test/?worker_id=W1&subject_id=12&assignment_id=A9&project_id=7&domain=d");
        assertTrue(parser instanceof QrCodeParserWorker);
        assertTrue(parser.qrCodeIsCorrect());
        assertEquals("W1", parser.getUserId());
        assertEquals("A9", parser.getAssignmentId());
        // A worker code without assignment_id and project_id is not correct.
        assertFalse(QrCodeParserFactory.getQrParser("https://enrol.test/?worker_id=W1&domain=d").qrCodeIsCorrect());
    }

    @Test
    public void badCodesAreRejected() {
        // Empty input and plain text give no parser at all, rather than one that is not correct.
        assertNull(QrCodeParserFactory.getQrParser(""));
        assertNull(QrCodeParserFactory.getQrParser("just some text"));
        // A well-formed URL with no user id also gives no parser.
        assertNull(QrCodeParserFactory.getQrParser("https://enrol.test/?project_id=7&domain=d"));
    }
}
