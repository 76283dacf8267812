package com.qualevik.dmds.models;

/**
 * Document types the scanner can look for. EdgeDetection finds any document outline without
 * reading it and cannot be combined with the other types.
 */
public enum DocTypeEnum {
    EdgeDetection,
    Passport,
    Eudl,
    Usdl,
    MalaysianIKad,
    GermanOldID,
    SerbianFrontID,
    SerbianBackID,
    GermanFrontID,
    GermanBackID,
    AustrianFrontID,
    AustrianBackID,
    SlovakFrontID,
    SlovakBackID,
    SlovenianFrontID,
    SlovenianBackID,
    CzechFrontID,
    CzechBackID,
    CroatianFrontID,
    CroatianBackID,
    SingaporeFrontID,
    /**
     * The parser builds the SingaporeBackID recognizer for this constant and for any constant it
     * has no case for.
     */
    SingaporeBackID
}
