/*
 * Turns a recognizer result and its captured images into a DMDSResult and hands it to a listener.
 * getScanningResult saves the recognition result, options and face analyzer in fields and builds a
 * result with a padded processed bitmap. It then tries back-side parsing, then face analysis if
 * the options call for it, and otherwise front-side parsing. On the face path the parser registers
 * itself with the analyzer, and faceImageResults finishes the work with the fields saved earlier,
 * so a new scan before that callback overwrites them. A stage that fails hands null to the
 * listener, while parseFailureResult builds a result without any parsing.
 */
package com.qualevik.dmds.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.qualevik.dmds.managers.DMDSFaceImageResultListener;
import com.qualevik.dmds.managers.DMDSResultParserListener;
import com.qualevik.dmds.managers.FaceAnalyzer;
import com.qualevik.dmds.models.DMDSDocument;
import com.qualevik.dmds.models.DMDSFace;
import com.qualevik.dmds.models.DMDSOptions;
import com.qualevik.dmds.models.DMDSQuadrangle;
import com.qualevik.dmds.models.DMDSResult;
import com.qualevik.dmds.models.DocTypeEnum;
import com.microblink.detectors.DetectorResult;
import com.microblink.detectors.document.DocumentDetectorResult;
import com.microblink.image.Image;
import com.microblink.recognizers.BaseRecognitionResult;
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
import com.microblink.recognizers.detector.DetectorRecognitionResult;

import java.util.ArrayList;
import java.util.List;

import static com.qualevik.dmds.models.DocTypeEnum.*;

public class DMDSResultParser implements DMDSFaceImageResultListener {
    /**
     * Maps each typed recognizer result to extracted text; parseBackSide and parseFrontSide call
     * it, and destroy sets it to null.
     */
    private DMDSResultCreator resultCreator;
    private DMDSResultParserListener listener;
    /**
     * Result for the scan in progress: getScanningResult sets it, and faceImageResults reads it
     * and may replace it with null before notifying.
     */
    private DMDSResult result;
    private BaseRecognitionResult recognitionResult;
    private static String TAG = DMDSResultParser.class.getSimpleName();
    /**
     * Copied from the options on each scan; faceImageResults accepts a face only when its quality
     * score is greater than or equal to this value.
     */
    private double qualityThreshold;
    private DMDSOptions options;
    private FaceAnalyzer faceProcessor;
    /**
     * Back-side types that turn off face detection when edge detection is selected with other
     * types; the constructor adds eight of them.
     */
    private List<DocTypeEnum> backIdTypes;

    /**
     * faceProcessor stays null until getScanningResult supplies one; a null listener is allowed,
     * and notifyListener then drops every result.
     */
    public DMDSResultParser(DMDSResultParserListener listener) {
        resultCreator = new DMDSResultCreator();
        faceProcessor = null;
        backIdTypes = new ArrayList<>();
        backIdTypes.add(SerbianBackID);
        backIdTypes.add(GermanBackID);
        backIdTypes.add(AustrianBackID);
        backIdTypes.add(SlovakBackID);
        backIdTypes.add(SlovenianBackID);
        backIdTypes.add(CzechBackID);
        backIdTypes.add(CroatianBackID);
        backIdTypes.add(SingaporeBackID);

        this.listener = listener;
    }

    /**
     * Both images are required: if either is null this returns null, and getScanningResult then
     * reports null at once. The processed bitmap is padded through DMDSUtilities before it is
     * stored, while the unprocessed bitmap is stored as converted.
     */
    private DMDSResult createResult(Image processedImage, Image unprocessedImage, double qualityScore, DMDSQuadrangle processedCoordinates) {
        DMDSResult result = new DMDSResult();
        result.setDocument(new DMDSDocument());
        result.setFace(null);

        if (processedImage != null && unprocessedImage != null) {
            result.getDocument().setProcessedImage(DMDSUtilities.padImageForServerProcessing(processedImage.convertToBitmap()));
            result.getDocument().setUnprocessedImage(unprocessedImage.convertToBitmap());
            result.getDocument().setQualityScore(qualityScore);
            result.getDocument().setProcessedDocumentCoordinates(processedCoordinates);
            return result;
        } else {
            // We won't have an image to process.
            // Without an image document processing can't continue.
            return null;
        }
    }

    private void notifyListener(DMDSResult result) {
        if (listener != null) {
            // notify the result
            listener.parserResult(result);
        }
    }

    /**
     * Returns false when the face detection option is off. When it is on, it returns false only if
     * EdgeDetection is selected with at least one other type and one of the selected types is a
     * back-side type. For example, [EdgeDetection, GermanBackID] gives false, [EdgeDetection]
     * alone gives true, and [Passport, GermanBackID] gives true because EdgeDetection is absent.
     */
    private boolean shouldDetectFace() {
        if (options.isFaceDetection()) {
            // More than a single document has been selected
            // The selected documents will be processed and identified
            List<DocTypeEnum> selectedDocumentTypes = options.getDocumentTypes();
            if (containsDocType(DocTypeEnum.EdgeDetection, selectedDocumentTypes) && selectedDocumentTypes.size() > 1) {
                for (DocTypeEnum selectedDocument : options.getDocumentTypes()) {
                    for (DocTypeEnum backType : backIdTypes) {
                        if (backType.hashCode() == selectedDocument.hashCode()) return false;
                    }
                }
            }
            return true;
        } else {
            // Face detection is not required
            return false;
        }
    }

    /**
     * All four corners must lie in rect. Android's Rect.contains counts the left and top edges as
     * inside and the right and bottom edges as outside, and it returns false for an empty rect.
     */
    private boolean isQuadrangleInside(DMDSQuadrangle quad, Rect rect) {
        return rect.contains(quad.getUpperLeft().x, quad.getUpperLeft().y) &&
                rect.contains(quad.getUpperRight().x, quad.getUpperRight().y) &&
                rect.contains(quad.getLowerLeft().x, quad.getLowerLeft().y) &&
                rect.contains(quad.getLowerRight().x, quad.getLowerRight().y);
    }

    /**
     * Identity comparison is enough for enum constants; an empty list gives false.
     */
    private boolean containsDocType(DocTypeEnum targetDocType, List<DocTypeEnum> documents) {
        for (DocTypeEnum doc : documents) {
            if (doc == targetDocType) return true;
        }
        return false;
    }

    /**
     * The first matching result type writes the extracted text and the type name into
     * resultDocument and returns true; any other type returns false and leaves the document
     * untouched. GermanOldIDRecognitionResult is handled here as well, so getScanningResult
     * reports it at once and skips face detection.
     */
    private boolean parseBackSide(BaseRecognitionResult baseResult, DMDSDocument resultDocument) {
        if (baseResult instanceof SerbianIDBackSideRecognitionResult) {
            SerbianIDBackSideRecognitionResult sBackResult = (SerbianIDBackSideRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(sBackResult));
            resultDocument.setDocumentType(SerbianBackID.toString());
        } else if (baseResult instanceof GermanIDBackSideRecognitionResult) {
            GermanIDBackSideRecognitionResult gBackResult = (GermanIDBackSideRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(gBackResult));
            resultDocument.setDocumentType(GermanBackID.toString());
        } else if (baseResult instanceof GermanOldIDRecognitionResult) {
            GermanOldIDRecognitionResult goldRes = (GermanOldIDRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(goldRes));
            resultDocument.setDocumentType(GermanOldID.toString());
        } else if (baseResult instanceof AustrianIDBackSideRecognitionResult) {
            AustrianIDBackSideRecognitionResult autBackResult = (AustrianIDBackSideRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(autBackResult));
            resultDocument.setDocumentType(AustrianBackID.toString());
        } else if (baseResult instanceof SlovakIDBackSideRecognitionResult) {
            SlovakIDBackSideRecognitionResult svkBackResult = (SlovakIDBackSideRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(svkBackResult));
            resultDocument.setDocumentType(SlovakBackID.toString());
        } else if (baseResult instanceof SlovenianIDBackSideRecognitionResult) {
            SlovenianIDBackSideRecognitionResult svnBackResult = (SlovenianIDBackSideRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(svnBackResult));
            resultDocument.setDocumentType(SlovenianBackID.toString());
        } else if (baseResult instanceof CzechIDBackSideRecognitionResult) {
            CzechIDBackSideRecognitionResult czeBackResult = (CzechIDBackSideRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(czeBackResult));
            resultDocument.setDocumentType(CzechBackID.toString());
        } else if (baseResult instanceof CroatianIDBackSideRecognitionResult) {
            CroatianIDBackSideRecognitionResult croBackResult = (CroatianIDBackSideRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(croBackResult));
            resultDocument.setDocumentType(CroatianBackID.toString());
        } else if (baseResult instanceof SingaporeIDBackRecognitionResult) {
            SingaporeIDBackRecognitionResult sgpBackResult = (SingaporeIDBackRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(sgpBackResult));
            resultDocument.setDocumentType(SingaporeBackID.toString());
        } else {
            return false;
        }
        return true;
    }

    /**
     * MRTD results count only when Passport is among the selected types, and detector results only
     * when EdgeDetection is. Every other listed result type is accepted whatever the options say,
     * and an unmatched type returns false.
     */
    private boolean parseFrontSide(BaseRecognitionResult baseResult, DMDSOptions options, DMDSDocument resultDocument) {
        if (baseResult instanceof MRTDRecognitionResult && containsDocType(DocTypeEnum.Passport, options.getDocumentTypes())) {
            MRTDRecognitionResult mrtdRes = (MRTDRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(mrtdRes));
            resultDocument.setDocumentType(Passport.toString());
        } else if (baseResult instanceof EUDLRecognitionResult) {
            EUDLRecognitionResult eudlResult = (EUDLRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(eudlResult));
            resultDocument.setDocumentType(Eudl.toString());
        } else if (baseResult instanceof USDLScanResult) {
            USDLScanResult usdlResult = (USDLScanResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(usdlResult));
            resultDocument.setDocumentType(Usdl.toString());
        } else if (baseResult instanceof SerbianIDFrontSideRecognitionResult) {
            SerbianIDFrontSideRecognitionResult sFrontResult = (SerbianIDFrontSideRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(sFrontResult));
            resultDocument.setDocumentType(SerbianFrontID.toString());
        } else if (baseResult instanceof GermanIDFrontSideRecognitionResult) {
            GermanIDFrontSideRecognitionResult gFrontResult = (GermanIDFrontSideRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(gFrontResult));
            resultDocument.setDocumentType(GermanFrontID.toString());
        } else if (baseResult instanceof AustrianIDFrontSideRecognitionResult) {
            AustrianIDFrontSideRecognitionResult autFrontResult = (AustrianIDFrontSideRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(autFrontResult));
            resultDocument.setDocumentType(AustrianFrontID.toString());
        } else if (baseResult instanceof SlovakIDFrontSideRecognitionResult) {
            SlovakIDFrontSideRecognitionResult svkFrontResult = (SlovakIDFrontSideRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(svkFrontResult));
            resultDocument.setDocumentType(SlovakFrontID.toString());
        } else if (baseResult instanceof SlovenianIDFrontSideRecognitionResult) {
            SlovenianIDFrontSideRecognitionResult svnFrontResult = (SlovenianIDFrontSideRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(svnFrontResult));
            resultDocument.setDocumentType(SlovenianFrontID.toString());
        } else if (baseResult instanceof CzechIDFrontSideRecognitionResult) {
            CzechIDFrontSideRecognitionResult czeFrontResult = (CzechIDFrontSideRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(czeFrontResult));
            resultDocument.setDocumentType(CzechFrontID.toString());
        } else if (baseResult instanceof CroatianIDFrontSideRecognitionResult) {
            CroatianIDFrontSideRecognitionResult croFrontResult = (CroatianIDFrontSideRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(croFrontResult));
            resultDocument.setDocumentType(CroatianFrontID.toString());
        } else if (baseResult instanceof SingaporeIDFrontRecognitionResult) {
            SingaporeIDFrontRecognitionResult sgpFrontResult = (SingaporeIDFrontRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(sgpFrontResult));
            resultDocument.setDocumentType(SingaporeFrontID.toString());
        } else if (baseResult instanceof IKadRecognitionResult) {
            IKadRecognitionResult mysResult = (IKadRecognitionResult) baseResult;
            resultDocument.setTextExtracted(resultCreator.extractText(mysResult));
            resultDocument.setDocumentType(MalaysianIKad.toString());
        } else if (baseResult instanceof DetectorRecognitionResult && containsDocType(DocTypeEnum.EdgeDetection, options.getDocumentTypes())) {
            // The type is set before the bounds check, so a document that fails the check still
            // carries EdgeDetection; callers throw the result away on false.
            resultDocument.setDocumentType(EdgeDetection.toString());
            DetectorResult detectorResult = ((DetectorRecognitionResult) baseResult).getDetectorResult();
            // Convert the quadrangle
            DocumentDetectorResult documentDetectorResult = (detectorResult instanceof DocumentDetectorResult) ? (DocumentDetectorResult) detectorResult : null;
            if (documentDetectorResult != null) {
                DMDSQuadrangle dmdsQuadrilateral = DMDSPointParser.getInstance().quadrilateralToDmdsQuadrangle(documentDetectorResult);
                // Reads the unprocessed bitmap, which createResult always sets on a non-null
                // result.
                Rect rect = new Rect(0, 0, resultDocument.getUnprocessedImage().getWidth(), resultDocument.getUnprocessedImage().getHeight());
                // The image bounds are shrunk by 5px on each side for validation
                rect.inset(5, 5);
                if (isQuadrangleInside(dmdsQuadrilateral, rect)) {
                    resultDocument.setProcessedDocumentCoordinates(dmdsQuadrilateral);
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns false when there is no result or recognition result to work on. True only means the
     * padded processed bitmap was handed to the analyzer, not that a face was found. It needs
     * faceProcessor set, which getScanningResult does first.
     */
    private boolean processFaceImage() {
        if (result != null && recognitionResult != null) {
            Bitmap processedImage = result.getDocument().getProcessedImage();
            Log.d(TAG, "Start - face crop and quality");
            faceProcessor.analyze(processedImage);
            Log.d(TAG, "End - face crop and quality");
        } else {
            return false;
        }
        return true;
    }

    /**
     * Call this only once the parser is finished: parseBackSide and shouldDetectFace read the
     * fields cleared here, so later scans need a new instance. The listener reference is kept.
     */
    public void destroy() {
        recognitionResult = null;
        options = null;
        faceProcessor = null;
        backIdTypes.clear();
        backIdTypes = null;
        resultCreator = null;
    }

    @Override
    public void faceImageResults(DMDSFace dmdsFace) {
        if (dmdsFace != null && dmdsFace.getFaceImage() != null) {
            result.setFace(dmdsFace);
            // The stored face image is replaced by a copy rotated 270 degrees before the quality
            // check reads the score.
            result.getFace().setFaceImage(DMDSUtilities.rotateImage(result.getFace().getFaceImage(), 270));

            // The face must reach the quality threshold and the front side must be identified
            if (result.getFace().getQualityScore() >= qualityThreshold) {
                // Uses the recognition result and options saved by the scan that started the
                // analysis, so a scan in between would change what is parsed here.
                if (parseFrontSide(recognitionResult, options, result.getDocument())) {
                    // Ignore. Good data
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        } else {
            result = null;
        }
        notifyListener(result);
    }

    /**
     * options and faceProcessor are dereferenced directly and must be non-null. The listener is
     * notified once on each branch, except when face analysis starts, where notification waits for
     * faceImageResults.
     */
    public void getScanningResult(BaseRecognitionResult recognitionResult, Image processedImage, Image unprocessedImage, double qualityScore, DMDSQuadrangle processedCoordinates, DMDSOptions options, FaceAnalyzer faceProcessor) {
        this.recognitionResult = recognitionResult;
        // The minimum face quality score that faceImageResults accepts comes from the options.
        this.qualityThreshold = options.getFaceQualityScoreThreshold();
        this.options = options;
        this.faceProcessor = faceProcessor;
        // Registering before processFaceImage runs makes sure the analyzer's callback reaches
        // faceImageResults.
        this.faceProcessor.setListener(this);

        result = createResult(processedImage, unprocessedImage, qualityScore, processedCoordinates);
        if (result == null) {
            notifyListener(null);
        } else if (parseBackSide(recognitionResult, result.getDocument())) {
            // Backside has been identified.
            // The result will contain textual information.
            notifyListener(result);
        } else if (shouldDetectFace()) {
            // Back-side parsing comes first, so a back side never reaches face analysis, whatever
            // the options say.
            if (!processFaceImage()) {
                // An error occurred, notify failure
                notifyListener(null);
            }
        } else {
            // The front side can still be identified
            if (!parseFrontSide(recognitionResult, options, result.getDocument())) {
                result = null;
            }
            // When no front side was identified the listener gets null, as on the face path.
            notifyListener(result);
        }
    }

    public DMDSResult parseResult(BaseRecognitionResult recognitionResult, Image processedImage, Image unprocessedImage, double qualityScore, DMDSQuadrangle processedCoordinates) {
        return null;
    }

    /**
     * Unlike createResult, either image may be missing, the processed bitmap is stored without
     * padding and no text is extracted. No listener is told; the caller gets the result directly.
     */
    public DMDSResult parseFailureResult(BaseRecognitionResult recognitionResult, Image processedImage, Image unprocessedImage, double qualityScore) {
        DMDSResult result = new DMDSResult();
        result.setDocument(new DMDSDocument());
        result.setFace(null);

        if (processedImage != null) {
            result.getDocument().setProcessedImage(processedImage.convertToBitmap());
        }
        if (unprocessedImage != null) {
            result.getDocument().setUnprocessedImage(unprocessedImage.convertToBitmap());
        }
        // Stored even when neither image is present, so the caller always sees the score.
        result.getDocument().setQualityScore(qualityScore);
        return result;
    }
}
