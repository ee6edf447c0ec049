/*
 * Robolectric tests of the page for one category. putFiles fills the game folder with valid
 * archives, a broken one and a non-apk file. open starts the page through AppManager's row tap,
 * then waits for the page's loader thread and the main looper before anything is checked. The
 * tests cover which files appear in each list, and how the two buttons switch the list and swap
 * backgrounds. They also check the install, uninstall, launch and new-intent paths, and the empty
 * and no-card messages.
 */
package com.mediatek.moreapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreAppTest {
    /**
     * The package of this app itself. self.apk is built from it, so that archive counts as
     * installed.
     */
    private static final String APP = "com.mediatek.moreapp";
    private static final String LABELLED = "org.example.labelled";

    /**
     * Kept so that tests can compare the row's size text and the installer's file path with this
     * file.
     */
    private File labelled;

    @Before
    public void putFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdCard.put("game", "self.apk", apk("moreapp"));
        labelled = SdCard.put("game", "labelled.apk", apk("labelled"));
        SdCard.put("game", "literal.apk", apk("literal"));
        // Not a zip archive, so the page must skip it instead of listing or crashing on it.
        SdCard.put("game", "broken.apk", "no archive".getBytes());
        // Valid archive bytes under a .txt name. It is dropped by its extension alone, which the
        // two-row count proves.
        SdCard.put("game", "notes.txt", apk("literal"));
    }

    @After
    public void tearDown() {
        SdCard.clean();
    }

    static byte[] apk(String name) throws Exception {
        // The path is relative to the working directory, so the archives must be built into
        // target/apks before these tests run. A missing file throws here.
        return Files.readAllBytes(Paths.get("target/apks/" + name + ".apk"));
    }

    /** Opens category pageType as AppManager's row tap does, and waits for its loader thread. */
    static ActivityController<MoreApp> open(int pageType) throws Exception {
        // Tapping row pageType makes AppManager start the same intent a user tap would. That
        // intent is taken back from its shadow.
        AppManager list = SdCard.launch();
        ((ListView) list.findViewById(R.id.lv_showapp)).performItemClick(null, pageType, pageType);
        // setup() runs create, start and resume, which starts the loader thread read in loaded.
        ActivityController<MoreApp> page =
                Robolectric.buildActivity(MoreApp.class, shadowOf(list).getNextStartedActivity()).setup();
        loaded(page.get());
        return page;
    }

    static void loaded(MoreApp page) throws Exception {
        // The loader thread is kept in MoreApp's private field loaddata and can only be reached by
        // reflection.
        Field field = MoreApp.class.getDeclaredField("loaddata");
        field.setAccessible(true);
        ((Thread) field.get(page)).join(10000);
        // The join waits at most 10 s. Idling then runs what the thread posted to the main looper,
        // so the list shows its results. A timed-out join leaves the old counts in place.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(MoreApp page) {
        return page.findViewById(R.id.lv_showapp);
    }

    private static View row(MoreApp page, int position) {
        return list(page).getAdapter().getView(position, null, list(page));
    }

    private static String text(MoreApp page, int id) {
        // Searches the whole decor view, because the title and the no-apk text are not list rows.
        return text(page.getWindow().getDecorView(), id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(MoreApp page, int id) {
        // The drawable resource id a view's background came from, used to tell selected from
        // unselected buttons.
        return shadowOf(page.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsTheCategoryFilesNotInstalledFirst() throws Exception {
        MoreApp page = open(0).get();
        // The title is the category name at the same index as pageType.
        assertEquals(page.getResources().getStringArray(R.array.manager)[0], text(page, R.id.tv_title));
        // The broken archive and the .txt file are left out; the labels come from each archive.
        assertEquals(2, list(page).getAdapter().getCount());
        View first = row(page, 0);
        View second = row(page, 1);
        // Row order is not fixed by the test data, so the labelled row is picked by its label.
        View withIcon = text(first, R.id.app_name).equals("Labelled App") ? first : second;
        View literal = withIcon == first ? second : first;
        assertEquals("Literal App", text(literal, R.id.app_name));
        assertNotNull(((ImageView) withIcon.findViewById(R.id.app_icon)).getDrawable());
        assertNull(((ImageView) literal.findViewById(R.id.app_icon)).getDrawable());
        // Size is in whole KiB by integer division, for example 5000 bytes gives 4 and the text
        // "…4Kb".
        assertEquals(page.getString(R.string.tv_desc) + labelled.length() / 1024 + "Kb", text(withIcon, R.id.app_desc));
        assertEquals(page.getString(R.string.BTN_INSTALL), text(withIcon, R.id.app_action));

        // btn_install switches to the installed list. Its only row is this app, shown with its own
        // label and an uninstall action.
        page.findViewById(R.id.btn_install).performClick();
        assertEquals(1, list(page).getAdapter().getCount());
        assertEquals(page.getString(R.string.app_name), text(row(page, 0), R.id.app_name));
        assertEquals(page.getString(R.string.BTN_UNINSTALL), text(row(page, 0), R.id.app_action));
    }

    @Test
    public void buttonsSwitchListsAndSwapTheirLooks() throws Exception {
        MoreApp page = open(0).get();
        // The page opens on the not-installed list, which is marked by the right button's selected
        // background.
        assertEquals(R.drawable.btn_left, background(page, R.id.btn_install));
        assertEquals(R.drawable.btn_right_select, background(page, R.id.btn_uninstall));

        page.findViewById(R.id.btn_install).performClick();
        assertEquals(1, list(page).getAdapter().getCount());
        assertEquals(R.drawable.btn_left_select, background(page, R.id.btn_install));
        assertEquals(R.drawable.btn_right, background(page, R.id.btn_uninstall));

        page.findViewById(R.id.btn_uninstall).performClick();
        assertEquals(2, list(page).getAdapter().getCount());
        assertEquals(R.drawable.btn_left, background(page, R.id.btn_install));
        assertEquals(R.drawable.btn_right_select, background(page, R.id.btn_uninstall));
    }

    @Test
    public void installButtonAnnouncesThenStartsTheInstaller() throws Exception {
        MoreApp page = open(0).get();
        // Picks the labelled archive's row so that the expected package name is known.
        int position = text(row(page, 0), R.id.app_name).equals("Labelled App") ? 0 : 1;
        row(page, position).findViewById(R.id.app_action).performClick();

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The announcement must be the most recent broadcast.
        Intent announce = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.mediatek.intent.moreapp.APKINSTALL", announce.getAction());
        assertEquals(0, announce.getIntExtra("pageType", -1));
        assertEquals(LABELLED, announce.getStringExtra("packageName"));

        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets the file itself through a file URI with the package-archive MIME
        // type.
        assertEquals(Uri.parse("file://" + labelled.getAbsolutePath()), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void uninstallButtonStartsTheDeleteIntent() throws Exception {
        MoreApp page = open(0).get();
        // The installed list's only row is this app, so its action must delete APP.
        page.findViewById(R.id.btn_install).performClick();
        row(page, 0).findViewById(R.id.app_action).performClick();

        Intent delete = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:" + APP), delete.getData());
    }

    @Test
    public void tappingAnInstalledRowLaunchesTheApp() throws Exception {
        MoreApp page = open(0).get();
        page.findViewById(R.id.btn_install).performClick();
        // Tapping an installed row launches it, and this app's launcher activity is AppManager.
        list(page).performItemClick(row(page, 0), 0, 0);

        Intent launch = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals(AppManager.class.getName(), launch.getComponent().getClassName());
        // launchApp returns false for a package that is not installed.
        assertFalse(Util.launchApp(page, page.getPackageManager(), LABELLED));
    }

    @Test
    public void aNewIntentLoadsTheOtherCategory() throws Exception {
        // Folder for index 1, the category the new intent switches to.
        SdCard.put("multimedia", "literal.apk", apk("literal"));
        ActivityController<MoreApp> controller = open(0);
        MoreApp page = controller.get();
        // newIntent reuses the same page, which loads again on a new thread, so loaded is called a
        // second time.
        controller.newIntent(new Intent("com.mediatek.intent.moreapp").putExtra("pageType", 1));
        loaded(page);

        assertEquals(page.getResources().getStringArray(R.array.manager)[1], text(page, R.id.tv_title));
        assertEquals(1, list(page).getAdapter().getCount());
        assertEquals("Literal App", text(row(page, 0), R.id.app_name));
        page.findViewById(R.id.btn_install).performClick();
        // Nothing in this category is installed.
        assertEquals(0, list(page).getAdapter().getCount());
    }

    @Test
    public void emptyFolderOrMissingCardSaysSoWithThePath() throws Exception {
        // Index 2 is the sns folder. The app creates it empty, and the message names its path.
        MoreApp page = open(2).get();
        String path = Util.SDCARD + "sns";
        assertEquals(String.format(page.getString(R.string.tv_noapkfound), path), text(page, R.id.tv_noapkfound));

        // After the card is removed, a freshly opened page for index 3 shows the no-card text with
        // the news path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        page = open(3).get();
        path = Util.SDCARD + "news";
        assertEquals(String.format(page.getString(R.string.tv_nosdcard), path), text(page, R.id.tv_noapkfound));
    }

    @Test
    public void doneClosesThePage() throws Exception {
        MoreApp page = open(0).get();
        ((ViewGroup) page.findViewById(R.id.titlebar)).getChildAt(1).performClick();
        assertTrue(page.isFinishing());
    }
}
