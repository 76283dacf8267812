/* Stand-in for the scanning SDK's ImageMetadata (the SDK is not served). */
package com.microblink.metadata;

import com.microblink.image.Image;

/**
 * An image the scan produced.
 */
public class ImageMetadata extends Metadata {

    private final Image image;

    public ImageMetadata(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }
}
