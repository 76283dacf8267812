/*
 * Builds settings objects of the scanning library from the document types a caller asks for. A
 * lazily created shared instance maps a list of types one by one through a private switch. Each
 * branch creates fresh settings and, for every type except Usdl, turns on the recognizer's full
 * document image. Edge detection has its own public method, which the switch also reuses, so both
 * paths build the same kind of detector.
 */
package com.qualevik.dmds.utils;

import com.qualevik.dmds.models.DocTypeEnum;
import com.microblink.detectors.document.DocumentDetectorSettings;
import com.microblink.recognizers.blinkbarcode.usdl.USDLRecognizerSettings;
import com.microblink.recognizers.blinkid.austria.back.AustrianIDBackSideRecognizerSettings;
import com.microblink.recognizers.blinkid.austria.front.AustrianIDFrontSideRecognizerSettings;
import com.microblink.recognizers.blinkid.croatia.back.CroatianIDBackSideRecognizerSettings;
import com.microblink.recognizers.blinkid.croatia.front.CroatianIDFrontSideRecognizerSettings;
import com.microblink.recognizers.blinkid.czechia.back.CzechIDBackSideRecognizerSettings;
import com.microblink.recognizers.blinkid.czechia.front.CzechIDFrontSideRecognizerSettings;
import com.microblink.recognizers.blinkid.eudl.EUDLRecognizerSettings;
import com.microblink.recognizers.blinkid.germany.back.GermanIDBackSideRecognizerSettings;
import com.microblink.recognizers.blinkid.germany.front.GermanIDFrontSideRecognizerSettings;
import com.microblink.recognizers.blinkid.germany.old.front.GermanOldIDRecognizerSettings;
import com.microblink.recognizers.blinkid.malaysia.IKadRecognizerSettings;
import com.microblink.recognizers.blinkid.mrtd.MRTDRecognizerSettings;
import com.microblink.recognizers.blinkid.serbia.back.SerbianIDBackSideRecognizerSettings;
import com.microblink.recognizers.blinkid.serbia.front.SerbianIDFrontSideRecognizerSettings;
import com.microblink.recognizers.blinkid.singapore.back.SingaporeIDBackRecognizerSettings;
import com.microblink.recognizers.blinkid.singapore.front.SingaporeIDFrontRecognizerSettings;
import com.microblink.recognizers.blinkid.slovakia.back.SlovakIDBackSideRecognizerSettings;
import com.microblink.recognizers.blinkid.slovakia.front.SlovakIDFrontSideRecognizerSettings;
import com.microblink.recognizers.blinkid.slovenia.back.SlovenianIDBackSideRecognizerSettings;
import com.microblink.recognizers.blinkid.slovenia.front.SlovenianIDFrontSideRecognizerSettings;
import com.microblink.recognizers.detector.DetectorRecognizerSettings;
import com.microblink.recognizers.settings.RecognizerSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the document types of the options into the recognizers that look for them. Every
 * recognizer is asked for the full document image, which becomes the scan's processed image.
 */
public class DMDSDocTypeParser {

    /**
     * Created on the first getInstance call. The parser keeps no other state, so one instance
     * serves every caller.
     */
    private static DMDSDocTypeParser instance;

    /**
     * synchronized makes concurrent first calls create only one instance.
     */
    public static synchronized DMDSDocTypeParser getInstance() {
        if (instance == null) {
            instance = new DMDSDocTypeParser();
        }
        return instance;
    }

    /**
     * @param documentTypes document types to look for
     * @return one recognizer per type, in the same order
     */
    public RecognizerSettings[] getRecognizerSettings(List<DocTypeEnum> documentTypes) {
        // An empty list gives an empty array. A type listed twice gives two separate recognizers.
        // A null entry throws NullPointerException from the switch on it.
        List<RecognizerSettings> settings = new ArrayList<>();
        for (DocTypeEnum documentType : documentTypes) {
            settings.add(getRecognizerSettings(documentType));
        }
        // Passing a zero-length array lets toArray allocate an array of exactly the list's size,
        // in the input order.
        return settings.toArray(new RecognizerSettings[0]);
    }

    /**
     * @return the recognizers of edge detection, which find any document outline
     */
    public RecognizerSettings[] getDetectionRecognizerSettings() {
        // Each call builds new settings objects, so no two calls share a detector.
        return new RecognizerSettings[] { new DetectorRecognizerSettings(new DocumentDetectorSettings()) };
    }

    /**
     * Every branch returns a new settings object, never null. The switch itself throws
     * NullPointerException for a null type.
     */
    private RecognizerSettings getRecognizerSettings(DocTypeEnum documentType) {
        switch (documentType) {
            case EdgeDetection:
                // Takes the single detector from a freshly built array, so the result matches what
                // getDetectionRecognizerSettings returns.
                return getDetectionRecognizerSettings()[0];
            case Passport:
                MRTDRecognizerSettings mrtd = new MRTDRecognizerSettings();
                // Turns the full document image on. The setter's name differs from one recognizer
                // class to the next (setShowFullDocument, setShowFullDocumentImage,
                // setReturnFullDocumentPhoto, setDisplayFullDocumentImage), so each branch calls
                // its own.
                mrtd.setShowFullDocument(true);
                return mrtd;
            case Eudl:
                EUDLRecognizerSettings eudl = new EUDLRecognizerSettings();
                eudl.setShowFullDocument(true);
                return eudl;
            case Usdl:
                // Built with default settings and no full document image call, unlike the other
                // document types.
                return new USDLRecognizerSettings();
            case MalaysianIKad:
                IKadRecognizerSettings iKad = new IKadRecognizerSettings();
                iKad.setShowFullDocumentImage(true);
                return iKad;
            case GermanOldID:
                GermanOldIDRecognizerSettings germanOld = new GermanOldIDRecognizerSettings();
                // The old German ID and each side of the newer card get their own recognizer
                // class. Choosing GermanOldID adds only this one recognizer, not the front or back
                // side ones.
                germanOld.setDisplayFullDocumentImage(true);
                return germanOld;
            case SerbianFrontID:
                SerbianIDFrontSideRecognizerSettings serbianFront = new SerbianIDFrontSideRecognizerSettings();
                serbianFront.setReturnFullDocumentPhoto(true);
                return serbianFront;
            case SerbianBackID:
                SerbianIDBackSideRecognizerSettings serbianBack = new SerbianIDBackSideRecognizerSettings();
                serbianBack.setDisplayFullDocumentImage(true);
                return serbianBack;
            case GermanFrontID:
                GermanIDFrontSideRecognizerSettings germanFront = new GermanIDFrontSideRecognizerSettings();
                germanFront.setDisplayFullDocumentImage(true);
                return germanFront;
            case GermanBackID:
                GermanIDBackSideRecognizerSettings germanBack = new GermanIDBackSideRecognizerSettings();
                germanBack.setDisplayFullDocumentImage(true);
                return germanBack;
            case AustrianFrontID:
                AustrianIDFrontSideRecognizerSettings austrianFront = new AustrianIDFrontSideRecognizerSettings();
                austrianFront.setDisplayFullDocumentImage(true);
                return austrianFront;
            case AustrianBackID:
                AustrianIDBackSideRecognizerSettings austrianBack = new AustrianIDBackSideRecognizerSettings();
                austrianBack.setDisplayFullDocumentImage(true);
                return austrianBack;
            case SlovakFrontID:
                SlovakIDFrontSideRecognizerSettings slovakFront = new SlovakIDFrontSideRecognizerSettings();
                slovakFront.setDisplayFullDocumentImage(true);
                return slovakFront;
            case SlovakBackID:
                SlovakIDBackSideRecognizerSettings slovakBack = new SlovakIDBackSideRecognizerSettings();
                slovakBack.setDisplayFullDocumentImage(true);
                return slovakBack;
            case SlovenianFrontID:
                SlovenianIDFrontSideRecognizerSettings slovenianFront = new SlovenianIDFrontSideRecognizerSettings();
                slovenianFront.setDisplayFullDocumentImage(true);
                return slovenianFront;
            case SlovenianBackID:
                SlovenianIDBackSideRecognizerSettings slovenianBack = new SlovenianIDBackSideRecognizerSettings();
                slovenianBack.setDisplayFullDocumentImage(true);
                return slovenianBack;
            case CzechFrontID:
                CzechIDFrontSideRecognizerSettings czechFront = new CzechIDFrontSideRecognizerSettings();
                czechFront.setDisplayFullDocumentImage(true);
                return czechFront;
            case CzechBackID:
                CzechIDBackSideRecognizerSettings czechBack = new CzechIDBackSideRecognizerSettings();
                czechBack.setDisplayFullDocumentImage(true);
                return czechBack;
            case CroatianFrontID:
                CroatianIDFrontSideRecognizerSettings croatianFront = new CroatianIDFrontSideRecognizerSettings();
                croatianFront.setDisplayFullDocumentImage(true);
                return croatianFront;
            case CroatianBackID:
                CroatianIDBackSideRecognizerSettings croatianBack = new CroatianIDBackSideRecognizerSettings();
                croatianBack.setDisplayFullDocumentImage(true);
                return croatianBack;
            case SingaporeFrontID:
                SingaporeIDFrontRecognizerSettings singaporeFront = new SingaporeIDFrontRecognizerSettings();
                singaporeFront.setDisplayFullDocumentImage(true);
                return singaporeFront;
            // Every other DocTypeEnum constant has its own case, so this default catches only
            // SingaporeBackID today. A constant added to the enum without a case here would also
            // land here and get a Singapore back side recognizer.
            default:
                SingaporeIDBackRecognizerSettings singaporeBack = new SingaporeIDBackRecognizerSettings();
                singaporeBack.setDisplayFullDocumentImage(true);
                return singaporeBack;
        }
    }
}
