/*
 * Robolectric tests of the category list activity. Each test sets the storage state, writes files
 * into the card's category folders through SdCard, and launches AppManager as a launcher would. It
 * then checks the rows, the toast, the started intent or the finishing state. tearDown wipes those
 * folders so that one test's files never reach another.
 */
package com.mediatek.moreapp;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    @After
    public void tearDown() {
        // Without this, apk files from this test would change the counts that later tests expect.
        SdCard.clean();
    }

    @Test
    public void listsEachCategoryWithItsIconNameAndApkCount() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdCard.put("game", "a.apk", new byte[1]);
        SdCard.put("game", "b.apk", new byte[1]);
        SdCard.put("game", "notes.txt", new byte[1]);
        SdCard.put("news", "c.apk", new byte[1]);
        AppManager activity = SdCard.launch();

        ListView list = activity.findViewById(R.id.lv_showapp);
        String[] names = activity.getResources().getStringArray(R.array.manager);
        String prefix = activity.getString(R.string.tv_apkcount);
        // The counts follow the order of R.array.manager. Index 0 is the game folder with two .apk
        // files; notes.txt is not counted. Index 3 is news with one.
        int[] counts = { 2, 0, 0, 1, 0, 0, 0 };
        assertEquals(7, list.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.app_name)).getText().toString());
            assertEquals(prefix + counts[i], ((TextView) row.findViewById(R.id.app_desc)).getText().toString());
            // activity.drawable holds icon resource ids in the same order as the names, so row i
            // must use entry i as its background.
            assertEquals(activity.drawable[i],
                    shadowOf(row.findViewById(R.id.app_icon).getBackground()).getCreatedFromResId());
        }
        // Missing folders are created.
        assertTrue(new File(Util.SDCARD + "sns").isDirectory());
        // With the card mounted, no no-card toast may appear.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void toastsWhenNoSdCardIsMounted() {
        // The state is never set to mounted here, so the no-card toast must be the latest one.
        AppManager activity = SdCard.launch();
        assertEquals(activity.getString(R.string.toast_nosdcard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowTapOpensThatCategoryInMoreApp() {
        AppManager activity = SdCard.launch();
        ListView list = activity.findViewById(R.id.lv_showapp);
        // Position 3 is passed as both position and id. The test expects that position, unchanged,
        // as the pageType extra.
        list.performItemClick(null, 3, 3);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mediatek.intent.moreapp", intent.getAction());
        assertEquals(3, intent.getIntExtra("pageType", -1));
        // The action alone must resolve through the manifest to MoreApp.
        assertEquals(MoreApp.class.getName(),
                activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void doneClosesTheList() {
        AppManager activity = SdCard.launch();
        assertFalse(activity.isFinishing());
        ((ViewGroup) activity.findViewById(R.id.titlebar)).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }
}
