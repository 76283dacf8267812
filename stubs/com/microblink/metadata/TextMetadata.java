/* Stand-in for the scanning SDK's TextMetadata (the SDK is not served). */
package com.microblink.metadata;

/**
 * A text message for the user.
 */
public class TextMetadata extends Metadata {

    private final String text;

    public TextMetadata(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
