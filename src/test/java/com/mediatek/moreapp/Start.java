/*
 * Runs the app as a launcher would, with the card mounted, and prints each category row's name and
 * apk count text. It asserts nothing; its output is the category list.
 */
package com.mediatek.moreapp;

import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in its host, as the README says: Robolectric launches the manifest's launcher
 * activity with the SD card mounted, and the category list it shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() {
        // Without a mounted card the page would toast instead of counting files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppManager activity = SdCard.launch();
        ListView list = activity.findViewById(R.id.lv_showapp);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Each row is built fresh from the adapter, giving the name and count text.
            System.out.println(((TextView) row.findViewById(R.id.app_name)).getText() + " - "
                    + ((TextView) row.findViewById(R.id.app_desc)).getText());
        }
    }
}
