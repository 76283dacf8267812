/*
 * Walks DBDriver through the full life of a row on the Subject and Project tables: insert,
 * duplicate insert, read by id, insertOrUpdate, list, delete by entity and clearDB. Boolean fields
 * and an unset text field are checked as they are read back, and the driver's resources are
 * released at the end.
 */
package com.qualevik.daonlab.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.project.ProjectTableDefinition;
import com.qualevik.daonlab.model.subject.Subject;
import com.qualevik.daonlab.model.subject.SubjectTableDefinition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBDriverTest {

    @Test
    public void storesReadsUpdatesAndDeletesSubjectAndProject() {
        DBDriver db = new DBDriver(RuntimeEnvironment.getApplication());
        SubjectTableDefinition subjects = new SubjectTableDefinition();
        Subject subject = new Subject();
        subject.id = "s1";
        subject.firstName = "Ann";
        subject.glasses = true;
        assertTrue(db.insertModelEntity(subjects, subject));
        // A second insert with the same id returns false and does not replace the row.
        assertFalse(db.insertModelEntity(subjects, subject));
        Subject read = (Subject) db.getModelEntityById(subjects, "s1");
        assertEquals("Ann", read.firstName);
        assertTrue(read.glasses);
        // accent was never set on the object, but it reads back as "Select your accent".
        assertEquals("Select your accent", read.accent);

        subject.firstName = "Anna";
        // insertOrUpdate with an id that already exists updates the row, so the new first name is
        // read back.
        assertTrue(db.insertOrUpdate(subjects, subject));
        assertEquals("Anna", ((Subject) db.getModelEntityById(subjects, "s1")).firstName);

        ProjectTableDefinition projects = new ProjectTableDefinition();
        Project project = new Project();
        project.id = "p1";
        project.projectName = "Faces";
        project.wifiOnly = true;
        assertTrue(db.insertModelEntity(projects, project));
        // This relies on the project table holding only this row, so the first listed row is this
        // one.
        Project stored = (Project) db.getModelEntitiesList(projects).get(0);
        assertEquals("Faces", stored.projectName);
        assertTrue(stored.wifiOnly);

        assertTrue(db.deleteModelEntityById(subjects, subject));
        assertNull(db.getModelEntityById(subjects, "s1"));
        // clearDB(true) empties the tables, and the list of projects is then checked to be empty.
        db.clearDB(true);
        assertEquals(0, db.getModelEntitiesList(projects).size());
        db.releaseResources();
    }
}
