/*
 * Holds a subject's profile as public mutable fields, carries it across Android components as a
 * Parcelable, copies it field by field and compares it by value. The parcel constructor and
 * writeToParcel form a pair that must read and write the same 18 strings in the same order, with
 * booleans carried as "true"/"false" text. tcAccepted is left out of the parcel, equality and
 * hashing, so it is null after unparcelling and only the copy constructor carries it. Instances
 * are also the row type for SubjectTableDefinition and the input to the Gson serializers in this
 * package.
 */
package com.qualevik.daonlab.model.subject;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.R;
import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.project.Project;

public class Subject implements Parcelable, ModelEntityInterface {

    public String id = "";

    public String email = "";

    public String firstName = "";

    public String lastName = "";

    public String gender = null;

    public String ageGroup = null;

    public String skinTone = null;

    public boolean glasses = false;

    /**
     * Field initializers run for every constructor, so each new Subject, parcel and copy instances
     * included, reads this string resource through the application object even though those
     * constructors then overwrite it.
     */
    public String accent = DaonLabApplication.getApplication().getString(R.string.user_select_accent);

    public boolean facialHair = false;

    public String subjectType = "SELF_DIRECTED";

    public boolean initialized = false;

    public String photo = "";

    public String deviceToken = "";

    public String mTurkCode = "";

    public String mTurkWorkerId = "";

    public boolean mTurk = false;

    public String mTurkAssignmentId = "";

    /**
     * Held as a reference only: not parcelled, not stored by SubjectTableDefinition, not compared,
     * and dropped by SubjectCustomSerializer.
     */
    public Project tcAccepted = null;

    public Subject() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side shifts every later value. Boolean.parseBoolean turns the text back into
     * a flag, giving false for anything other than "true" ignoring case, null included. tcAccepted
     * is not read and stays null.
     */
    public Subject(Parcel in) {
        this.id = in.readString();
        this.email = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.gender = in.readString();
        this.ageGroup = in.readString();
        this.skinTone = in.readString();
        this.glasses = Boolean.parseBoolean(in.readString());
        this.accent = in.readString();
        this.facialHair = Boolean.parseBoolean(in.readString());
        this.subjectType = in.readString();
        this.initialized = Boolean.parseBoolean(in.readString());
        this.photo = in.readString();
        this.deviceToken = in.readString();
        this.mTurkCode = in.readString();
        this.mTurkWorkerId = in.readString();
        this.mTurk = Boolean.parseBoolean(in.readString());
        this.mTurkAssignmentId = in.readString();
    }

    /**
     * Lets Android rebuild Subject objects and arrays from a parcel; createFromParcel delegates to
     * the parcel constructor.
     */
    public static final Creator<Subject> CREATOR = new Creator<Subject>() {
        @Override
        public Subject createFromParcel(Parcel in) {
            return new Subject(in);
        }

        @Override
        public Subject[] newArray(int size) {
            return new Subject[size];
        }
    };

    /**
     * Shallow copy: the strings are immutable so sharing them changes nothing, but tcAccepted ends
     * up pointing at the same Project as the source, so changes to that project show through both.
     * A null argument throws NullPointerException.
     */
    public Subject(Subject subject) {
        this.id = subject.id;
        this.email = subject.email;
        this.firstName = subject.firstName;
        this.lastName = subject.lastName;
        this.gender = subject.gender;
        this.ageGroup = subject.ageGroup;
        this.skinTone = subject.skinTone;
        this.glasses = subject.glasses;
        this.accent = subject.accent;
        this.facialHair = subject.facialHair;
        this.subjectType = subject.subjectType;
        this.initialized = subject.initialized;
        this.photo = subject.photo;
        this.deviceToken = subject.deviceToken;
        this.mTurkCode = subject.mTurkCode;
        this.mTurkWorkerId = subject.mTurkWorkerId;
        this.mTurk = subject.mTurk;
        this.mTurkAssignmentId = subject.mTurkAssignmentId;
        this.tcAccepted = subject.tcAccepted;
    }

    /**
     * Lists every field except tcAccepted, with the booleans quoted like the strings.
     */
    @Override
    public String toString() {
        return "Subject{" +
                "id='" + id + '\'' +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", gender='" + gender + '\'' +
                ", ageGroup='" + ageGroup + '\'' +
                ", skinTone='" + skinTone + '\'' +
                ", glasses='" + glasses + '\'' +
                ", accent='" + accent + '\'' +
                ", facialHair='" + facialHair + '\'' +
                ", subjectType='" + subjectType + '\'' +
                ", initialized='" + initialized + '\'' +
                ", photo='" + photo + '\'' +
                ", deviceToken='" + deviceToken + '\'' +
                ", mTurkCode='" + mTurkCode + '\'' +
                ", mTurkWorkerId='" + mTurkWorkerId + '\'' +
                ", mTurk='" + mTurk + '\'' +
                ", mTurkAssignmentId='" + mTurkAssignmentId + '\'' +
                '}';
    }

    /**
     * gender, ageGroup and skinTone start as null and are compared null-safely. Any other field
     * read back as null from the parcel or database still throws here.
     */
    public boolean equals(Object obj) {
        // Covers every field except tcAccepted, so subjects that differ only in their accepted
        // project still compare equal.
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        Subject subject = (Subject) obj;

        if (glasses != subject.glasses) return false;
        if (facialHair != subject.facialHair) return false;
        if (initialized != subject.initialized) return false;
        if (!id.equals(subject.id)) return false;
        if (!email.equals(subject.email)) return false;
        if (!firstName.equals(subject.firstName)) return false;
        if (!lastName.equals(subject.lastName)) return false;
        if (!TextUtils.equals(gender, subject.gender)) return false;
        if (!TextUtils.equals(ageGroup, subject.ageGroup)) return false;
        if (!TextUtils.equals(skinTone, subject.skinTone)) return false;
        if (!accent.equals(subject.accent)) return false;
        if (!subjectType.equals(subject.subjectType)) return false;
        if (!deviceToken.equals(subject.deviceToken)) return false;
        if (!mTurkWorkerId.equals(subject.mTurkWorkerId)) return false;
        if (!mTurkCode.equals(subject.mTurkCode)) return false;
        if (mTurk != subject.mTurk) return false;
        if (!mTurkAssignmentId.equals(subject.mTurkAssignmentId)) return false;

        return photo.equals(subject.photo);
    }

    /**
     * Mixes a subset of the fields equals compares, leaving out mTurkAssignmentId and tcAccepted;
     * since every field used here is also compared in equals, equal subjects always hash alike,
     * while subjects differing only in mTurkAssignmentId share a hash. Each step multiplies by 31
     * and adds the next field's hash, booleans counting as 1 or 0.
     */
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + email.hashCode();
        result = 31 * result + firstName.hashCode();
        result = 31 * result + lastName.hashCode();
        // A null gender, ageGroup or skinTone hashes as 0.
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        result = 31 * result + (ageGroup != null ? ageGroup.hashCode() : 0);
        result = 31 * result + (skinTone != null ? skinTone.hashCode() : 0);
        result = 31 * result + (glasses ? 1 : 0);
        result = 31 * result + accent.hashCode();
        result = 31 * result + (facialHair ? 1 : 0);
        result = 31 * result + subjectType.hashCode();
        result = 31 * result + (initialized ? 1 : 0);
        result = 31 * result + photo.hashCode();
        result = 31 * result + deviceToken.hashCode();
        result = 31 * result + mTurkWorkerId.hashCode();
        result = 31 * result + mTurkCode.hashCode();
        result = 31 * result + (mTurk ? 1 : 0);
        return result;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 18 strings in the order the parcel constructor reads them, turning each boolean into
     * "true" or "false" text rather than a byte; tcAccepted is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.email);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.gender);
        dest.writeString(this.ageGroup);
        dest.writeString(this.skinTone);
        dest.writeString(Boolean.toString(this.glasses));
        dest.writeString(this.accent);
        dest.writeString(Boolean.toString(this.facialHair));
        dest.writeString(this.subjectType);
        dest.writeString(Boolean.toString(this.initialized));
        dest.writeString(this.photo);
        dest.writeString(this.deviceToken);
        dest.writeString(this.mTurkCode);
        dest.writeString(this.mTurkWorkerId);
        dest.writeString(Boolean.toString(this.mTurk));
        dest.writeString(this.mTurkAssignmentId);
    }

    /**
     * Supplies id as the entity's string identifier for ModelEntityInterface.
     */
    @Override
    public String getStringId() {
        return this.id;
    }
}
