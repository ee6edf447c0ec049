/*
 * Robolectric tests of how the page reacts to package-added and package-removed events. deliver
 * builds the receiver named in the manifest and calls it as the system would. It then runs the
 * controller looper, waits for any new threads and idles the main looper, failing if any thread
 * threw. MoveRecorder replaces movePackage so the test can see which packages the page asked to
 * move.
 */
package com.mediatek.moreapp;

import android.app.ApplicationPackageManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MoveRecorder shadow applies to every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PackageIntentReceiverTest.MoveRecorder.class)
public class PackageIntentReceiverTest {
    /** Records the packages that the page moves; Robolectric's own movePackage does nothing. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class MoveRecorder extends ShadowApplicationPackageManager {
        /**
         * Static and so shared by all tests, which is why putFiles clears it first.
         */
        static final List<String> moved = new ArrayList<>();

        @Override
        @Implementation
        protected int movePackage(String packageName, @ClassName("android.os.storage.VolumeInfo") Object volume) {
            moved.add(packageName);
            // Reports success without moving anything.
            return 0;
        }
    }

    /**
     * Filled by the default handler that putFiles installs, so an exception on a background thread
     * fails deliver instead of going unseen.
     */
    private final List<Throwable> uncaught = new ArrayList<>();
    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void putFiles() throws Exception {
        MoveRecorder.moved.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String name : new String[] { "moreapp", "labelled", "literal" }) {
            SdCard.put("game", name + ".apk", MoreAppTest.apk(name));
        }
        // Saved so that tearDown can restore it and other test classes keep their handler.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        SdCard.clean();
    }

    /** Delivers a package event to the manifest's receiver as the system does, and waits for it. */
    private void deliver(String action, String packageName) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The receiver is the first one declared in the manifest, so the test follows whatever
        // class the manifest names.
        String receiver = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers[0].name;
        // The receiver's work runs on the looper of MoreApp's controller handler, which is idled
        // below.
        Looper controller = MoreApp.getControllerHandler().getLooper();
        // A snapshot of the live threads, so that threads started by the event can be found and
        // joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ((BroadcastReceiver) Class.forName(receiver).getDeclaredConstructor().newInstance())
                .onReceive(context, new Intent(action, Uri.parse("package:" + packageName)));
        shadowOf(controller).idle();
        // Until the page's own thread runs, the adapter must count what the list was last told;
        // ListView throws at its next layout otherwise.
        ListView list = MoreApp.getMoreAppInstance().findViewById(R.id.lv_showapp);
        assertEquals(list.getCount(), list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Each new thread is given up to 10 s. The main looper is then idled again to apply what
        // those threads posted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Comparing with an empty list shows any collected exceptions in the failure message.
        assertEquals(new ArrayList<Throwable>(), uncaught);
    }

    private static int shown(MoreApp page) {
        return ((ListView) page.findViewById(R.id.lv_showapp)).getCount();
    }

    @Test
    public void addedAndRemovedPackagesMoveBetweenTheLists() throws Exception {
        MoreApp page = MoreAppTest.open(0).get();
        // The added package is moved once through movePackage. It leaves the not-installed list,
        // which drops to 1, and the installed list grows to 2.
        deliver(Intent.ACTION_PACKAGE_ADDED, "org.example.labelled");
        assertEquals(List.of("org.example.labelled"), MoveRecorder.moved);
        assertEquals(1, shown(page));
        page.findViewById(R.id.btn_install).performClick();
        assertEquals(2, shown(page));

        // Removal puts it back: 1 installed, 2 not installed.
        deliver(Intent.ACTION_PACKAGE_REMOVED, "org.example.labelled");
        assertEquals(1, shown(page));
        page.findViewById(R.id.btn_uninstall).performClick();
        assertEquals(2, shown(page));
    }

    @Test
    public void anUnknownPackageChangesNothing() throws Exception {
        MoreApp page = MoreAppTest.open(0).get();
        // No file on the card matches this package, so neither event moves anything or changes
        // either list.
        deliver(Intent.ACTION_PACKAGE_ADDED, "org.example.unknown");
        deliver(Intent.ACTION_PACKAGE_REMOVED, "org.example.unknown");
        assertEquals(new ArrayList<String>(), MoveRecorder.moved);
        assertEquals(2, shown(page));
        page.findViewById(R.id.btn_install).performClick();
        assertEquals(1, shown(page));
    }
}
