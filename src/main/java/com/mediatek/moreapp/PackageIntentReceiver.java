/*
 * A package broadcast travels in three hops: onReceive, then a task on MoreApp's shared controller
 * thread, then the page's UI thread. The page instance is looked up before posting and again on
 * the controller thread.
 */
package com.mediatek.moreapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

/**
 * Passes ACTION_PACKAGE_ADDED and ACTION_PACKAGE_REMOVED to the current MoreApp through the shared
 * controller thread, which hands them on to the page's UI thread. Without an instance it does
 * nothing.
 */
public class PackageIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "PackageIntentReceiver:";
    
    @Override
    public void onReceive(Context context, final Intent intent) {
        Log.i(TAG, "PackageIntentReceiver onReceive Enter");
        MoreApp moreApp = MoreApp.getMoreAppInstance();        
        if (moreApp == null) {
            Log.i(TAG,
                    "PackageIntentReceiver onReceive:  before moreApp.getControllerHandler() moreApp == null");
            return;
        }
        // The controller handler is created on first use, so the first broadcast also starts its
        // thread.
        Handler controllerHandler = MoreApp.getControllerHandler();
        if (controllerHandler != null) {
            controllerHandler.post(new Runnable() {
                public void run() {
                    Log.i(TAG, "PackageIntentReceiver onReceive:Runnable");
                    final String actionStr = intent.getAction();
                    if (Intent.ACTION_PACKAGE_ADDED.equals(actionStr)
                            || Intent.ACTION_PACKAGE_REMOVED.equals(actionStr)) {
                        Uri data = intent.getData();
                        // For a package broadcast the data URI looks like package:com.example.app,
                        // and the scheme-specific part is the package name com.example.app.
                        final String pkgName = data.getEncodedSchemeSpecificPart();
                        // Looked up again because the instance may have changed between onReceive
                        // and this task running.
                        MoreApp moreApp = MoreApp.getMoreAppInstance();
                        if (moreApp == null) {
                            Log.i(TAG,
                                    "PackageIntentReceiver onReceive:moreApp == null");
                            return;
                        }
                        // The page's lists back its adapter, so they change on its UI thread only.
                        moreApp.runOnUiThread(new Runnable() {
                            public void run() {
                                moreApp.updatePackageList(actionStr, pkgName);
                            }
                        });
                        Log.i(TAG, "PackageIntentReceiver onReceive:" + actionStr + " pkgName:" + pkgName);
                    }
                }
            });
        }
    }
}
