/*
 * Builds a fixed list of app pages, one per folder under Util.SDCARD, each row showing an icon, a
 * title and the number of APK files found in that folder. onCreate calls loadData to fill
 * mDisplay, then binds MyAdapter, which reads mDisplay on each redraw. Picking a row sends an
 * intent carrying the row index as the page type. Folder names, titles and icons come from three
 * arrays read in parallel by the same index.
 */
package com.mediatek.moreapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class AppManager extends Activity {

    /**
     * One row of the page list: its title, the number of APK files in its folder and its icon
     * resource.
     */
    public static class ItemInfo {
        String Name;
        int apkCount;
        int drawableId;
    }

    private static final String TAG = "AppManager:";
    /**
     * Number of pages. The pagetype and manager string arrays and the drawable array are each read
     * at indexes 0 to PAGE_COUNT - 1, so each needs at least this many entries.
     */
    private static final int PAGE_COUNT = 7;
    
    private MyAdapter adapter;
    private Resources mRs;
    /**
     * Icons in page order, so drawable[i] belongs to folder[i] and to title textArray[i].
     */
    int drawable[] = { R.drawable.icon_indicator_game,
            R.drawable.icon_indicator_multimedia,
            R.drawable.icon_indicator_sns,
            R.drawable.icon_indicator_news,
            R.drawable.icon_indicator_productivity,
            R.drawable.icon_indicator_tools,
            R.drawable.icon_indicator_customization };

    private ArrayList<ItemInfo> mDisplay; 

    /**
     * Rebuilds mDisplay from scratch, one entry per page in index order. A missing folder is
     * created and counted as 0 APKs. If listing an existing folder fails, it returns false, and
     * the entries already added stay in mDisplay.
     */
    public boolean loadData() {
        
        mDisplay = new ArrayList<ItemInfo>();
        
        if (mDisplay == null) {
            return false;
        }
        String[] folder = getResources().getStringArray(R.array.pagetype);
        String[] textArray = getResources().getStringArray(R.array.manager);
        for (int i = 0; i < PAGE_COUNT; i++) {
            String filePath = Util.SDCARD + folder[i];
            int apkCount = 0;
            Log.i(TAG, "filePath:" + filePath);
            File dir = new File(filePath);
            if (!dir.exists()) {
                Log.i(TAG, filePath + "is not exists");
                dir.mkdirs();
            } else {
                // Util.apkFilter decides which names count; dir.list returns null when the
                // directory cannot be read.
                String[] apk  = dir.list(new Util.apkFilter());
                if (apk == null) {
                    return false;
                }
                apkCount = apk.length;
            }
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.apkCount = apkCount;
            itemInfo.Name = textArray[i];
            itemInfo.drawableId = drawable[i];
            mDisplay.add(itemInfo);
        }
    
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRs = getResources();
        setContentView(R.layout.main);
        
        ListView lv = (ListView) findViewById(R.id.lv_showapp);
        // On failure no adapter or click listener is set, so the list stays empty and the SD card
        // toast below is skipped.
        if (!loadData()) {
            return;
        }
        adapter = new MyAdapter(this);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index,
                    long id) {
                
                Intent intent = new Intent();
                // Rows are added in page order, so the row index is the page index;
                // MoreApp.getData reads this same pageType extra.
                intent.putExtra("pageType", index);
                intent.setAction("com.mediatek.intent.moreapp");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Log.i(TAG, "lvsetOnItemClickListener index:" + index);
            }
        });
        // The list is already built when this runs. A missing SD card only adds the toast, and
        // each page then shows whatever count loadData found.
        boolean enable = Util.IsSdcardAvailable();
        if (!enable) {
            Toast.makeText(this,
                    getResources().getString(R.string.toast_nosdcard),
                    Toast.LENGTH_SHORT).show();
        }
    }
    
    public void done(View v) {
        finish();
    }

    /**
     * The apkCount label is read through mRs when the adapter is constructed, so onCreate must set
     * mRs first.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private String apkCount = mRs.getString(R.string.tv_apkcount);
        
        public MyAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }
        
        public int getCount() {
            return mDisplay.size();
        }

        public Object getItem(int position) {
            // getItem and getItemId both return the position; getView reads rows from mDisplay
            // directly.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            Log.i(TAG, "getView entry position  =" + position);
            ViewHolder holder;
            long currTime = System.currentTimeMillis();
            // A new row is inflated once and keeps its views in a ViewHolder tag; a recycled row
            // reuses that holder.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.lv_main, null);
                holder.imageView = (ImageView) view.findViewById(R.id.app_icon);
                holder.tvName = (TextView) view.findViewById(R.id.app_name);
                holder.tvDesc = (TextView) view.findViewById(R.id.app_desc);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            long currTimemid = System.currentTimeMillis();
            Log.i(TAG, "getView entry position  =" + (currTimemid - currTime));
            ItemInfo apkInfo = mDisplay.get(position);
            if (apkInfo == null) {
                return view;
            }
            holder.imageView.setBackgroundResource(apkInfo.drawableId);
            holder.tvName.setText(apkInfo.Name);

            // The label and count are joined as text: with 3 APKs the row shows the apkCount label
            // followed by 3.
            holder.tvDesc.setText(apkCount + apkInfo.apkCount);
            long currTimeend = System.currentTimeMillis();
            Log.i(TAG, "getView entry position  =" + (currTimeend - currTimemid));
            return view;
        }

        public final class ViewHolder {
            public ImageView imageView;
            public TextView tvName;
            public TextView tvDesc;
        }
    }
}
