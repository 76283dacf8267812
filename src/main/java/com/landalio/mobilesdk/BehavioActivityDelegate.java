/*
 * Holds the lifecycle logic shared by the activity bases. It starts BehavioTimings collection on
 * create, resume and restart, stops it on pause and stop, and tears BehavioTimings down on
 * destroy. Two flags make starting and stopping idempotent and limit focus restoration to once per
 * listening period. All of this is skipped while monitoring is disabled, except the destroy call.
 */
package com.landalio.mobilesdk;

import android.content.Context;

public class BehavioActivityDelegate implements IBehavioActivity {

    private final Context context;

    /**
     * Trace: onCreate sets the flag; onResume finds it set and only restores focus; onPause clears
     * both flags; onStop then does nothing; onRestart starts collection again and restores focus,
     * so the onResume that follows does nothing.
     */
    private Boolean keyListenerAdded = false;
    private boolean focusRequested = false;

    public BehavioActivityDelegate(Context context) {
        this.context = context;
    }


    @Override // com.landalio.mobilesdk.IBehavioActivity
    public void onCreate(IBehavioActivityExtension instance) {
        LogBridge.i(getLogTag(), "onCreate() activity: " + instance);

        if (instance != null) {
            // initActivity is the activity's own setup hook; a null instance skips it but
            // listening still starts.
            instance.initActivity();
        }

        startKeyListening();
    }


    @Override // com.landalio.mobilesdk.IBehavioActivity
    public void onDestroy() {

        LogBridge.i(getLogTag(), "onDestroy() ");

        // Not gated by monitoringEnabled, unlike the other callbacks.
        BehavioTimings.destroy(this.context);
    }


    @Override // com.landalio.mobilesdk.IBehavioActivity
    public void onPause() {

        LogBridge.i(getLogTag(), "onPause() ");

        stopKeyListening();
    }


    @Override // com.landalio.mobilesdk.IBehavioActivity
    public void onResume() {
        LogBridge.i(getLogTag(), "onResume() ");

        startKeyListening();

        requestFocusOnce();
    }


    @Override // com.landalio.mobilesdk.IBehavioActivity
    public void onStop() {
        LogBridge.i(getLogTag(), "onStop() ");

        stopKeyListening();
    }


    @Override // com.landalio.mobilesdk.IBehavioActivity
    public void onRestart() {
        LogBridge.i(getLogTag(), "onRestart() ");

        startKeyListening();

        requestFocusOnce();
    }


    private void startKeyListening() {

        if (!BehavioTimings.monitoringEnabled) return;

        synchronized (this.keyListenerAdded) {
            if (!this.keyListenerAdded) {

                LogBridge.i(getLogTag(), "addKeyDownListener() context: " + this.context);

                BehavioTimings.startCollection(this.context);
                this.keyListenerAdded = true;
            }
        }
    }


    private void stopKeyListening() {

        if (!BehavioTimings.monitoringEnabled) return;

        synchronized (this.keyListenerAdded) {
            if (this.keyListenerAdded) {

                LogBridge.i(getLogTag(), "removeKeyDownListener() ");

                BehavioTimings.stopCollection(this.context);
                this.keyListenerAdded = false;

                this.focusRequested = false;
            }
        }
    }


    // Requests focus once per listening period.
    private void requestFocusOnce() {

        if (!BehavioTimings.monitoringEnabled) return;

        synchronized (this.keyListenerAdded) {
            if (this.keyListenerAdded && !this.focusRequested) {

                LogBridge.i(getLogTag(), "doRequestFocus() ");

                BehavioTimings.restoreFocus();

                this.focusRequested = true;
            }
        }
    }


    /**
     * Subclasses may override this to change the tag used in every log line here.
     */
    protected String getLogTag() {
        return "BehavioActivity";
    }

}
