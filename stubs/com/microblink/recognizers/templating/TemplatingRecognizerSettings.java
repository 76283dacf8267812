/* Stand-in for the scanning SDK's templating recognizer settings (the SDK is not served). */
package com.microblink.recognizers.templating;

import android.os.Parcel;

import com.microblink.detectors.DecodingInfo;
import com.microblink.recognizers.settings.RecognizerSettings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings of recognizers that read named sets of document regions with parsers.
 */
public abstract class TemplatingRecognizerSettings extends RecognizerSettings {

    private final Map<String, DecodingInfo[]> decodingInfoSets = new LinkedHashMap<>();

    /**
     * @param decodingInfos regions the parsers of set {@code name} read
     */
    protected void setParserDecodingInfos(DecodingInfo[] decodingInfos, String name) {
        decodingInfoSets.put(name, decodingInfos);
    }

    protected void removeParserDecodingInfoSet(String name) {
        decodingInfoSets.remove(name);
    }

    /**
     * Reads what writeToParcel wrote.
     */
    protected void initFromParcel(Parcel in) {
        for (int i = in.readInt(); i > 0; i--) {
            decodingInfoSets.put(in.readString(), in.createTypedArray(DecodingInfo.CREATOR));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(decodingInfoSets.size());
        for (Map.Entry<String, DecodingInfo[]> set : decodingInfoSets.entrySet()) {
            dest.writeString(set.getKey());
            dest.writeTypedArray(set.getValue(), flags);
        }
    }
}
