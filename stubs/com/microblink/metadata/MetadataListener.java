/* Stand-in for the scanning SDK's metadata listener (the SDK is not served). */
package com.microblink.metadata;

/**
 * Receives the metadata that MetadataSettings allowed.
 */
public interface MetadataListener {
    void onMetadataAvailable(Metadata metadata);
}
