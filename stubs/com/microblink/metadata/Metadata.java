/* Stand-in for the scanning SDK's metadata base type (the SDK is not served). */
package com.microblink.metadata;

/**
 * Something the recognizer reports while scanning, besides the final results.
 */
public abstract class Metadata {
}
