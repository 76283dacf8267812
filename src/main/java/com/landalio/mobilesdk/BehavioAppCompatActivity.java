/*
 * Applies the same lifecycle forwarding as the plain Activity base, but on AppCompatActivity. Each
 * callback reaches a BehavioActivityDelegate, with super first on create, resume and restart and
 * the delegate first on pause, stop and destroy.
 */
package com.landalio.mobilesdk;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BehavioAppCompatActivity extends AppCompatActivity implements IBehavioActivityExtension {

    /**
     * Constructed with the activity before onCreate; the delegate keeps it as the context for
     * every BehavioTimings call.
     */
    private final IBehavioActivity delegate = new BehavioActivityDelegate(this);


    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the subclass's initActivity, called from the delegate,
        // sees AppCompat setup already done.
        this.delegate.onCreate(this);
    }


    @Override // android.app.Activity
    protected void onDestroy() {
        this.delegate.onDestroy();
        super.onDestroy();
    }


    @Override // android.app.Activity
    protected void onPause() {
        this.delegate.onPause();
        super.onPause();
    }


    @Override // android.app.Activity
    protected void onResume() {
        LogBridge.i("BehavioAbstractActivity", "onResume() activity: " + this);
        super.onResume();
        this.delegate.onResume();
    }


    @Override // android.app.Activity
    protected void onStop() {
        LogBridge.i("BehavioAbstractActivity", "onStop() activity: " + this);
        this.delegate.onStop();
        super.onStop();
    }


    @Override // android.app.Activity
    protected void onRestart() {
        LogBridge.i("BehavioAbstractActivity", "onRestart() activity: " + this);
        super.onRestart();
        this.delegate.onRestart();
    }

}
