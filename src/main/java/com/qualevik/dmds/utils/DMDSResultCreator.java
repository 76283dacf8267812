/*
 * Copies the fields of each scanning library recognition result into an ordered map from field
 * name to text. There is one public extractText overload per result type, and the compiler picks
 * it from the argument's static type. Passports and back sides start from the shared machine
 * readable zone fields of extractMrz and add their own, while the other results build a fresh map.
 * Two private put helpers drop null values and format dates through one shared formatter, so a
 * missing key means the result gave no value for that field.
 */
package com.qualevik.dmds.utils;

import com.microblink.recognizers.blinkbarcode.usdl.USDLScanResult;
import com.microblink.recognizers.blinkid.austria.back.AustrianIDBackSideRecognitionResult;
import com.microblink.recognizers.blinkid.austria.front.AustrianIDFrontSideRecognitionResult;
import com.microblink.recognizers.blinkid.croatia.back.CroatianIDBackSideRecognitionResult;
import com.microblink.recognizers.blinkid.croatia.front.CroatianIDFrontSideRecognitionResult;
import com.microblink.recognizers.blinkid.czechia.back.CzechIDBackSideRecognitionResult;
import com.microblink.recognizers.blinkid.czechia.front.CzechIDFrontSideRecognitionResult;
import com.microblink.recognizers.blinkid.eudl.EUDLRecognitionResult;
import com.microblink.recognizers.blinkid.germany.back.GermanIDBackSideRecognitionResult;
import com.microblink.recognizers.blinkid.germany.front.GermanIDFrontSideRecognitionResult;
import com.microblink.recognizers.blinkid.germany.old.front.GermanOldIDRecognitionResult;
import com.microblink.recognizers.blinkid.malaysia.IKadRecognitionResult;
import com.microblink.recognizers.blinkid.mrtd.MRTDRecognitionResult;
import com.microblink.recognizers.blinkid.serbia.back.SerbianIDBackSideRecognitionResult;
import com.microblink.recognizers.blinkid.serbia.front.SerbianIDFrontSideRecognitionResult;
import com.microblink.recognizers.blinkid.singapore.back.SingaporeIDBackRecognitionResult;
import com.microblink.recognizers.blinkid.singapore.front.SingaporeIDFrontRecognitionResult;
import com.microblink.recognizers.blinkid.slovakia.back.SlovakIDBackSideRecognitionResult;
import com.microblink.recognizers.blinkid.slovakia.front.SlovakIDFrontSideRecognitionResult;
import com.microblink.recognizers.blinkid.slovenia.back.SlovenianIDBackSideRecognitionResult;
import com.microblink.recognizers.blinkid.slovenia.front.SlovenianIDFrontSideRecognitionResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the fields of each recognition result into a map by field name. Fields the document did
 * not give are left out; dates are written as yyyy-MM-dd.
 */
public class DMDSResultCreator {

    /**
     * SimpleDateFormat keeps mutable state while it formats, so one DMDSResultCreator should not
     * format on two threads at once. Locale.US keeps digits and separators fixed. The device's
     * default time zone decides the calendar day, so a Date at 23:30 UTC can come out as the next
     * day east of UTC.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Skips null, so an absent field leaves no key rather than a null value. An empty string is
     * still stored.
     */
    private void put(Map<String, String> text, String name, String value) {
        if (value != null) {
            text.put(name, value);
        }
    }

    /**
     * Chosen over the String overload when the getter returns a Date. Example: a Date for 3 March
     * 1990 in the device's zone becomes "1990-03-03".
     */
    private void put(Map<String, String> text, String name, Date value) {
        if (value != null) {
            text.put(name, dateFormat.format(value));
        }
    }

    /**
     * The fields of the machine readable zone, which every MRZ-based side shares.
     */
    private Map<String, String> extractMrz(MRTDRecognitionResult result) {
        // LinkedHashMap keeps insertion order, so the map, and the parcelled result built from it,
        // lists fields in the order put here, with any fields a caller adds afterwards at the end.
        Map<String, String> text = new LinkedHashMap<>();
        put(text, "PrimaryId", result.getPrimaryId());
        put(text, "SecondaryId", result.getSecondaryId());
        put(text, "DocumentCode", result.getDocumentCode());
        put(text, "DocumentNumber", result.getDocumentNumber());
        put(text, "Issuer", result.getIssuer());
        put(text, "Nationality", result.getNationality());
        put(text, "Sex", result.getSex());
        put(text, "DateOfBirth", result.getDateOfBirth());
        put(text, "DateOfExpiry", result.getDateOfExpiry());
        put(text, "Opt1", result.getOpt1());
        put(text, "Opt2", result.getOpt2());
        put(text, "MRZText", result.getMRZText());
        return text;
    }

    /**
     * Passports get only the zone fields. The back side result types below are passed to
     * extractMrz, so they are MRTDRecognitionResult subtypes. A back side held in a variable of
     * type MRTDRecognitionResult therefore resolves to this overload and loses its extra fields.
     */
    public Map<String, String> extractText(MRTDRecognitionResult result) {
        return extractMrz(result);
    }

    public Map<String, String> extractText(EUDLRecognitionResult result) {
        Map<String, String> text = new LinkedHashMap<>();
        put(text, "FirstName", result.getFirstName());
        put(text, "LastName", result.getLastName());
        put(text, "DriverNumber", result.getDriverNumber());
        put(text, "Address", result.getAddress());
        put(text, "DateOfBirth", result.getDateOfBirth());
        // The expiry key here is DocumentExpiryDate, while most other documents use DateOfExpiry,
        // so readers of the map must know the document type.
        put(text, "DocumentExpiryDate", result.getDocumentExpiryDate());
        return text;
    }

    public Map<String, String> extractText(USDLScanResult result) {
        Map<String, String> text = new LinkedHashMap<>();
        put(text, "FirstName", result.getFirstName());
        put(text, "LastName", result.getLastName());
        // The licence number goes under LicenseNumber, not DocumentNumber.
        put(text, "LicenseNumber", result.getLicenseNumber());
        put(text, "Address", result.getAddress());
        put(text, "DateOfBirth", result.getDateOfBirth());
        put(text, "DateOfExpiry", result.getDateOfExpiry());
        return text;
    }

    public Map<String, String> extractText(SerbianIDFrontSideRecognitionResult result) {
        Map<String, String> text = new LinkedHashMap<>();
        put(text, "DocumentNumber", result.getDocumentNumber());
        put(text, "IssuingDate", result.getIssuingDate());
        put(text, "ValidUntil", result.getValidUntil());
        return text;
    }

    public Map<String, String> extractText(SerbianIDBackSideRecognitionResult result) {
        // The back side adds nothing beyond the zone fields. The front side overload also puts
        // DocumentNumber, so both sides can hold a document number under the same key.
        Map<String, String> text = extractMrz(result);
        return text;
    }

    public Map<String, String> extractText(GermanIDFrontSideRecognitionResult result) {
        Map<String, String> text = new LinkedHashMap<>();
        put(text, "FirstName", result.getFirstName());
        put(text, "LastName", result.getLastName());
        put(text, "IdentityCardNumber", result.getIdentityCardNumber());
        put(text, "Nationality", result.getNationality());
        put(text, "PlaceOfBirth", result.getPlaceOfBirth());
        put(text, "DateOfBirth", result.getDateOfBirth());
        put(text, "DateOfExpiry", result.getDateOfExpiry());
        return text;
    }

    public Map<String, String> extractText(GermanIDBackSideRecognitionResult result) {
        Map<String, String> text = extractMrz(result);
        // Keys added after extractMrz go to the end of the map. Reusing a zone key such as
        // Nationality would replace its value but keep its first position.
        put(text, "Authority", result.getAuthority());
        put(text, "EyeColour", result.getEyeColour());
        // Height skips the null check and is always stored as the text String.valueOf gives, for
        // example 175 becomes "175".
        text.put("Height", String.valueOf(result.getHeight()));
        put(text, "DateOfIssue", result.getDateOfIssue());
        put(text, "Address", result.getAddress());
        return text;
    }

    public Map<String, String> extractText(GermanOldIDRecognitionResult result) {
        Map<String, String> text = extractMrz(result);
        // The old German ID is read as one side, so its zone fields and its place of birth come
        // from one result.
        put(text, "PlaceOfBirth", result.getPlaceOfBirth());
        return text;
    }

    public Map<String, String> extractText(AustrianIDFrontSideRecognitionResult result) {
        Map<String, String> text = new LinkedHashMap<>();
        put(text, "FirstName", result.getFirstName());
        put(text, "LastName", result.getLastName());
        put(text, "IdentityCardNumber", result.getIdentityCardNumber());
        put(text, "Sex", result.getSex());
        put(text, "DateOfBirth", result.getDateOfBirth());
        return text;
    }

    public Map<String, String> extractText(AustrianIDBackSideRecognitionResult result) {
        Map<String, String> text = extractMrz(result);
        put(text, "IssuingAuthority", result.getIssuingAuthority());
        put(text, "PlaceOfBirth", result.getPlaceOfBirth());
        put(text, "PrincipalResidenceAtIssuance", result.getPrincipalResidenceAtIssuance());
        // As on the German back side, Height is stored without the null check, so the key is
        // present even when the other fields are missing.
        text.put("Height", String.valueOf(result.getHeight()));
        put(text, "DateOfIssuance", result.getDateOfIssuance());
        put(text, "EyeColour", result.getEyeColour());
        return text;
    }

    public Map<String, String> extractText(SlovakIDFrontSideRecognitionResult result) {
        Map<String, String> text = new LinkedHashMap<>();
        put(text, "FirstName", result.getFirstName());
        put(text, "LastName", result.getLastName());
        put(text, "IdentityCardNumber", result.getIdentityCardNumber());
        put(text, "Sex", result.getSex());
        put(text, "Nationality", result.getNationality());
        put(text, "IssuingAuthority", result.getIssuingAuthority());
        put(text, "PersonalNumber", result.getPersonalNumber());
        put(text, "DateOfBirth", result.getDateOfBirth());
        put(text, "DateOfIssue", result.getDateOfIssue());
        put(text, "DateOfExpiry", result.getDateOfExpiry());
        return text;
    }

    public Map<String, String> extractText(SlovakIDBackSideRecognitionResult result) {
        Map<String, String> text = extractMrz(result);
        put(text, "Address", result.getAddress());
        put(text, "PlaceOfBirth", result.getPlaceOfBirth());
        // SurnameAtBirth and SpecialRemarks appear only for this document type.
        put(text, "SurnameAtBirth", result.getSurnameAtBirth());
        put(text, "SpecialRemarks", result.getSpecialRemarks());
        return text;
    }

    public Map<String, String> extractText(SlovenianIDFrontSideRecognitionResult result) {
        Map<String, String> text = new LinkedHashMap<>();
        // The Slovenian front gives no name or card number here; those come from the back side's
        // zone fields.
        put(text, "Nationality", result.getNationality());
        put(text, "DateOfBirth", result.getDateOfBirth());
        put(text, "DateOfExpiry", result.getDateOfExpiry());
        return text;
    }

    public Map<String, String> extractText(SlovenianIDBackSideRecognitionResult result) {
        Map<String, String> text = extractMrz(result);
        put(text, "Authority", result.getAuthority());
        put(text, "Address", result.getAddress());
        put(text, "DateOfIssue", result.getDateOfIssue());
        return text;
    }

    public Map<String, String> extractText(CzechIDFrontSideRecognitionResult result) {
        Map<String, String> text = new LinkedHashMap<>();
        put(text, "FirstName", result.getFirstName());
        put(text, "LastName", result.getLastName());
        put(text, "IdentityCardNumber", result.getIdentityCardNumber());
        put(text, "Sex", result.getSex());
        put(text, "PlaceOfBirth", result.getPlaceOfBirth());
        put(text, "DateOfBirth", result.getDateOfBirth());
        put(text, "DateOfIssue", result.getDateOfIssue());
        put(text, "DateOfExpiry", result.getDateOfExpiry());
        return text;
    }

    public Map<String, String> extractText(CzechIDBackSideRecognitionResult result) {
        Map<String, String> text = extractMrz(result);
        put(text, "Authority", result.getAuthority());
        put(text, "Address", result.getAddress());
        // PersonalNumber also appears on the Slovak front, so which side supplies this key depends
        // on the country.
        put(text, "PersonalNumber", result.getPersonalNumber());
        return text;
    }

    public Map<String, String> extractText(CroatianIDFrontSideRecognitionResult result) {
        Map<String, String> text = new LinkedHashMap<>();
        put(text, "FirstName", result.getFirstName());
        put(text, "LastName", result.getLastName());
        put(text, "IdentityCardNumber", result.getIdentityCardNumber());
        put(text, "Sex", result.getSex());
        put(text, "Citizenship", result.getCitizenship());
        put(text, "DateOfBirth", result.getDateOfBirth());
        // Croatian dates use the DocumentDateOfExpiry and DocumentDateOfIssue keys, and
        // nationality comes as Citizenship.
        put(text, "DocumentDateOfExpiry", result.getDocumentDateOfExpiry());
        return text;
    }

    public Map<String, String> extractText(CroatianIDBackSideRecognitionResult result) {
        Map<String, String> text = extractMrz(result);
        put(text, "Address", result.getAddress());
        put(text, "IssuingAuthority", result.getIssuingAuthority());
        put(text, "DocumentDateOfIssue", result.getDocumentDateOfIssue());
        return text;
    }

    public Map<String, String> extractText(SingaporeIDFrontRecognitionResult result) {
        Map<String, String> text = new LinkedHashMap<>();
        // Singapore front and back both put CardNumber, so the two sides carry the same key.
        put(text, "CardNumber", result.getCardNumber());
        put(text, "Name", result.getName());
        put(text, "Race", result.getRace());
        put(text, "Sex", result.getSex());
        put(text, "CountryOfBirth", result.getCountryOfBirth());
        put(text, "DateOfBirth", result.getDateOfBirth());
        return text;
    }

    public Map<String, String> extractText(SingaporeIDBackRecognitionResult result) {
        Map<String, String> text = new LinkedHashMap<>();
        put(text, "CardNumber", result.getCardNumber());
        put(text, "BloodGroup", result.getBloodGroup());
        put(text, "Address", result.getAddress());
        put(text, "DocumentDateOfIssue", result.getDocumentDateOfIssue());
        return text;
    }

    public Map<String, String> extractText(IKadRecognitionResult result) {
        Map<String, String> text = new LinkedHashMap<>();
        // The iKad gives one FullName rather than first and last names, and its expiry goes under
        // ExpiryDate.
        put(text, "FullName", result.getFullName());
        put(text, "PassportNumber", result.getPassportNumber());
        put(text, "Nationality", result.getNationality());
        put(text, "Sex", result.getSex());
        put(text, "Sector", result.getSector());
        put(text, "Employer", result.getEmployer());
        put(text, "Address", result.getAddress());
        put(text, "DateOfBirth", result.getDateOfBirth());
        put(text, "ExpiryDate", result.getExpiryDate());
        return text;
    }
}
