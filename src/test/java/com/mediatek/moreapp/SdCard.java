/*
 * Test helper for the SD card folders that the app reads, and for starting the app. put writes
 * files under Util.SDCARD. clean removes that tree, and /sdcard too if it did not exist before.
 * launch checks that the manifest's launch intent resolves to AppManager and then starts it.
 */
package com.mediatek.moreapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** The machine's /sdcard, which Robolectric hands to the app as is, and the launcher's start. */
final class SdCard {
    private static final File SDCARD = new File("/sdcard");
    /**
     * Read once when the class loads, before any test writes, so clean removes /sdcard only when
     * it was created by the tests.
     */
    private static final boolean HAD_SDCARD = SDCARD.exists();

    static File put(String folder, String name, byte[] content) throws IOException {
        File dir = new File(Util.SDCARD + folder);
        dir.mkdirs();
        File file = new File(dir, name);
        // Replaces any file of the same name that a test wrote earlier.
        Files.write(file.toPath(), content);
        return file;
    }

    /** Removes what the tests and the app put under /sdcard. */
    static void clean() {
        delete(new File(Util.SDCARD));
        if (!HAD_SDCARD) {
            SDCARD.delete();
        }
    }

    private static void delete(File file) {
        // null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Runs after the children are gone, because File.delete fails on a non-empty directory.
        file.delete();
    }

    /** Starts the app as a launcher does, with the intent that the manifest resolves to AppManager. */
    static AppManager launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager's launch intent, so a manifest change that moves the launcher fails
        // at the assert below.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        assertEquals(AppManager.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(AppManager.class, intent).setup().get();
    }
}
