/*
 * Maps Subject to one SQLite table, supplying create and drop scripts, a column projection, a
 * Subject-to-ContentValues conversion for writes and a cursor-row-to-Subject conversion for reads.
 * Booleans are stored as integers 1 or 0. mTurkAssignmentId and tcAccepted have no column, and the
 * mturk_status column is never written or read back into a Subject. All reads look columns up by
 * name, so names must agree across the scripts and methods while order need not.
 */
package com.qualevik.daonlab.model.subject;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;

public class SubjectTableDefinition implements TableDefinitionInterface {

    public static final String SUBJECT_TABLE = "subject";

    public static final String EMAIL = "email";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String GENDER = "gender";
    public static final String AGE_GROUP = "ageGroup";
    public static final String SKIN_TONE = "skinTone";
    public static final String GLASSES = "glasses";
    public static final String ACCENT = "accent";
    public static final String FACIAL_HAIR = "facialHair";
    public static final String SUBJECT_TYPE = "subjectType";
    public static final String INITIALIZED = "initialized";
    public static final String PHOTO = "photo";
    public static final String DEVICE_TOKEN = "deviceToken";
    /**
     * This and the next two columns use snake_case names instead of the Subject field names;
     * mturk_status has no Subject field behind it.
     */
    public static final String MTURK_STATUS = "mturk_status";
    public static final String MTURK_CODE = "mturk_code";
    public static final String MTURK_WORKER_ID = "mturk_worker_id";
    public static final String MTURK = "mTurk";


    /**
     * The key column is the literal "id" here and in parseEntity, getColumnsName, getContentValues
     * and getColumnId, so renaming it means changing all five.
     */
    public static final String SUBJECT_CREATING_TABLE_SCRIPT = "create table " + SUBJECT_TABLE + " (" +
            "id" + " text primary key," +
            EMAIL + " text," +
            FIRST_NAME + " text," +
            LAST_NAME + " text," +
            GENDER + " text," +
            DEVICE_TOKEN + " text," +
            AGE_GROUP + " text," +
            SKIN_TONE + " text," +
            GLASSES + " integer," +
            ACCENT + " text," +
            FACIAL_HAIR + " integer," +
            SUBJECT_TYPE + " text," +
            INITIALIZED + " integer," +
            PHOTO + " text," +
            MTURK_STATUS + " text," +
            MTURK_WORKER_ID + " text," +
            MTURK_CODE + " text," +
            MTURK + " integer);";

    /**
     * Has no IF EXISTS clause, so it expects the table to be present.
     */
    public static final String SUBJECT_TABLE_DELETE_SCRIPT = "DROP TABLE " + SUBJECT_TABLE;

    @Override
    public String getTableName() {
        return SUBJECT_TABLE;
    }

    /**
     * Expects the cursor to sit on a row that includes every column read here; getColumnIndex
     * returns -1 for an unselected column and reading at -1 throws. mTurkAssignmentId and
     * tcAccepted keep their field defaults.
     */
    @Override
    public ModelEntityInterface parseEntity(Cursor cursor) {
        Subject subject = new Subject();

        int idIndex = cursor.getColumnIndex("id");
        int emailIndex = cursor.getColumnIndex(EMAIL);
        int firstNameIndex = cursor.getColumnIndex(FIRST_NAME);
        int lastNameIndex = cursor.getColumnIndex(LAST_NAME);
        int genderIndex = cursor.getColumnIndex(GENDER);
        int deviceTokenIndex = cursor.getColumnIndex(DEVICE_TOKEN);
        int ageGroupIndex = cursor.getColumnIndex(AGE_GROUP);
        int skinToneIndex = cursor.getColumnIndex(SKIN_TONE);
        int glassesIndex = cursor.getColumnIndex(GLASSES);
        int accentIndex = cursor.getColumnIndex(ACCENT);
        int facialHairIndex = cursor.getColumnIndex(FACIAL_HAIR);
        int subjectTypeIndex = cursor.getColumnIndex(SUBJECT_TYPE);
        int initializedIndex = cursor.getColumnIndex(INITIALIZED);
        int photoIndex = cursor.getColumnIndex(PHOTO);

        subject.id = cursor.getString(idIndex);
        subject.email = cursor.getString(emailIndex);
        subject.firstName = cursor.getString(firstNameIndex);
        subject.lastName = cursor.getString(lastNameIndex);
        subject.gender = cursor.getString(genderIndex);
        subject.deviceToken = cursor.getString(deviceTokenIndex);
        subject.ageGroup = cursor.getString(ageGroupIndex);
        subject.skinTone = cursor.getString(skinToneIndex);
        // Only a stored 1 reads as true; 0 or any other number gives false, matching the 1/0
        // written by getContentValues.
        subject.glasses = cursor.getInt(glassesIndex) == 1;
        subject.accent = cursor.getString(accentIndex);
        subject.facialHair = cursor.getInt(facialHairIndex) == 1;
        subject.subjectType = cursor.getString(subjectTypeIndex);
        subject.initialized = cursor.getInt(initializedIndex) == 1;
        subject.photo = cursor.getString(photoIndex);
        subject.mTurk = cursor.getInt(cursor.getColumnIndex(MTURK)) == 1;
        subject.mTurkCode = cursor.getString(cursor.getColumnIndex(MTURK_CODE));
        subject.mTurkWorkerId = cursor.getString(cursor.getColumnIndex(MTURK_WORKER_ID));


        return subject;
    }

    /**
     * Lists all 18 columns of the create script, mturk_status included though parseEntity ignores
     * it, in an order that differs slightly from the script, which works because reads go by name.
     */
    @Override
    public String[] getColumnsName() {
        return new String[]{
                "id",
                EMAIL,
                FIRST_NAME,
                LAST_NAME,
                GENDER,
                DEVICE_TOKEN,
                AGE_GROUP,
                SKIN_TONE,
                GLASSES,
                ACCENT,
                FACIAL_HAIR,
                SUBJECT_TYPE,
                INITIALIZED,
                PHOTO,
                MTURK_STATUS,
                MTURK_CODE,
                MTURK_WORKER_ID,
                MTURK
        };
    }

    /**
     * Casts to Subject, so any other entity type throws ClassCastException. Fills 17 of the 18
     * columns; mturk_status is absent, so an insert leaves it NULL and an update leaves it
     * unchanged.
     */
    @Override
    public ContentValues getContentValues(ModelEntityInterface entity) {
        Subject subject = (Subject) entity;
        ContentValues initialValue = new ContentValues();
        initialValue.put("id", subject.id);
        initialValue.put(EMAIL, subject.email);
        initialValue.put(FIRST_NAME, subject.firstName);
        initialValue.put(LAST_NAME, subject.lastName);
        initialValue.put(GENDER, subject.gender);
        initialValue.put(DEVICE_TOKEN, subject.deviceToken);
        initialValue.put(AGE_GROUP, subject.ageGroup);
        initialValue.put(SKIN_TONE, subject.skinTone);
        // Example: glasses true is stored as 1 and parseEntity reads it back as true.
        initialValue.put(GLASSES, subject.glasses ? 1 : 0);
        initialValue.put(ACCENT, subject.accent);
        initialValue.put(FACIAL_HAIR, subject.facialHair ? 1 : 0);
        initialValue.put(SUBJECT_TYPE, subject.subjectType);
        initialValue.put(INITIALIZED, subject.initialized ? 1 : 0);
        initialValue.put(PHOTO, subject.photo);
        initialValue.put(MTURK, subject.mTurk ? 1 : 0);
        initialValue.put(MTURK_CODE, subject.mTurkCode);
        initialValue.put(MTURK_WORKER_ID, subject.mTurkWorkerId);

        return initialValue;
    }

    /**
     * Must match the literal key column spelled out elsewhere in this class.
     */
    @Override
    public String getColumnId() {
        return "id";
    }
}
