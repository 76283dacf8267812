/*
 * Stores the running Application instance in a static field during onCreate so other code can
 * reach it through getApplication. It also offers two connectivity checks through
 * ConnectivityManager.
 */
package com.qualevik.daonlab;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DaonLabApplication extends Application {

	private static DaonLabApplication application;
	
	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static DaonLabApplication getApplication() {
		return application;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null 
				&& connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting(); 
	}

	/**
	 * Checks only the Wi-Fi network and requires it to be connected, not merely connecting.
	 */
	public boolean isWiFiConnected() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (mWifi.isConnected());
	}
}
