/* Stand-in for the scanning SDK's camera operation callback (the SDK is not served). */
package com.microblink.hardware;

/**
 * Told whether an asynchronous camera operation (such as switching the torch) succeeded.
 */
public interface SuccessCallback {
    void onOperationDone(boolean success);
}
