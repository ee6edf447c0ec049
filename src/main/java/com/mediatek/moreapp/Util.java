/*
 * Static helpers for an APK manager. They check whether external storage is mounted, filter `.apk`
 * file names, and parse an archive on disk into a `MoreApp.ApkInfo` holding its label, package
 * name and icon. Other helpers test whether a package is installed and send system intents to
 * install, uninstall or launch one. The install and uninstall helpers only hand an intent to the
 * given Context, so the system's own screens do the work and nothing here learns the user's
 * choice. The methods share no state beyond constants.
 */
package com.mediatek.moreapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class Util {
    /**
     * Fixed folder path ending in a slash, so a file name can be appended directly.
     */
    public static final String SDCARD = "/sdcard/apkmanager/";
    private static final String TAG = "MoreApp:";

    public static class apkFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            // Matching is by case-sensitive suffix only, so "game.APK" is rejected, and `dir` is
            // ignored.
            return filename.endsWith(".apk");
        }
    }

    public static void unInstallPkg(Context context, String packageName) {
        Log.i(TAG, "unInstallPkg packageName " + packageName);
        // ACTION_DELETE identifies its target through a "package:" scheme URI, and the system
        // shows its own confirmation.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        context.startActivity(uninstallIntent);
    }

    public static void installPkg(Context context, String filePath) {
        Log.i(TAG, "installPkg filePath " + filePath);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        Log.i("ccr", "onItemSelected" + filePath);
        context.startActivity(installIntent);
    }

    public static boolean launchApp(Context context, PackageManager packageManager, String packname) {
        try {
            Log.i(TAG, "launchApp " + packname);
            // For a package that is not installed this throws NameNotFoundException, which the
            // catch below turns into false.
            PackageInfo pi = packageManager.getPackageInfo(packname, 0);
            if (pi == null) {
                return false;
            }
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            Log.i("ccr   ", "openApp pi.packageName " + pi.packageName);
            List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);
            // When the package has no launcher activity the list is empty and next() throws
            // NoSuchElementException, also ending in false.
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                Log.i("ccr   ", "openApp packageName1 " + packageName + "  className" + className);
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageName, className);
                launchIntent.setComponent(cn);
                context.startActivity(launchIntent);
            }
            // True means a start was requested, not that the activity actually ran.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean checkInstall(PackageManager packageManager, String packname) {
        boolean result = false;
        Log.i(TAG, "checkInstall" + packname);
        try {
            // A missing package throws rather than returning null, so in practice the catch
            // supplies the false result.
            PackageInfo packageInfo = packageManager.getPackageInfo(packname, 0);
            if (packageInfo != null) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Parses an APK file on disk and reads its label and icon from the archive's own resources.
    public static MoreApp.ApkInfo getAPKInfo(Context appContext, String archiveFilePath) {
        MoreApp.ApkInfo apkinfo = new MoreApp.ApkInfo();
        apkinfo.filePath = archiveFilePath;
        PackageParser packageParser = new PackageParser();
        PackageParser.Package mPkgInfo = null;
        try {
            // Flags 0 request a plain parse; a parse failure is only printed, leaves mPkgInfo null
            // and makes the method return null below.
            mPkgInfo = packageParser.parsePackage(new File(apkinfo.filePath), 0);
        } catch (PackageParser.PackageParserException e) {
            e.printStackTrace();
        }
        // The file path is the fallback display name, kept if no label resolves.
        apkinfo.apkName = apkinfo.filePath;
        CharSequence label = null;
        if (mPkgInfo == null) {
            return null;
        }
        ApplicationInfo mAppInfo = mPkgInfo.applicationInfo;
        Resources pRes = appContext.getResources();
        // An AssetManager pointed at the archive lets Resources read the APK's own resource table,
        // while this app's display metrics and configuration make strings and densities resolve
        // for the current device.
        AssetManager assmgr = new AssetManager();
        assmgr.addAssetPath(apkinfo.filePath);
        Resources res = new Resources(assmgr, pRes.getDisplayMetrics(), pRes.getConfiguration());
        // Label order: resource label if labelRes is nonzero and found, then nonLocalizedLabel,
        // then the path set above.
        if (mAppInfo.labelRes != 0) {
            try {
                label = res.getText(mAppInfo.labelRes);
                Log.i(TAG, "linfo.labelRes != 0" + label);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        if (label == null && mAppInfo.nonLocalizedLabel != null) {
            label = mAppInfo.nonLocalizedLabel;
        }
        if (label != null) {
            apkinfo.apkName = label.toString();
        }
        apkinfo.packageName = mAppInfo.packageName;
        // An icon id of 0 means none, leaving apkinfo.icon unset.
        if (mAppInfo.icon != 0) {
            apkinfo.icon = res.getDrawable(mAppInfo.icon);
        }
        // Closed only after the label and drawable have been read from it.
        assmgr.close();
        Log.i(TAG, "label == " + label + "name == " + mAppInfo.name + "packageName == " + mAppInfo.packageName);
        return apkinfo;
    }

    public static boolean IsSdcardAvailable() {
        boolean result = true;
        Log.i(TAG, "Util:IsSdcardAvailable enter");
        // Only MEDIA_MOUNTED counts as available, so a read-only mount also yields false.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            result = false;
            Log.e(TAG, "Util:IsSdcardAvailable false");
        }
        return result;
    }
}
