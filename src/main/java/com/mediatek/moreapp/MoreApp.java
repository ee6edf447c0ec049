/*
 * Lists the APK files in one page folder under Util.SDCARD, split into installed and not-installed
 * entries, and lets the user launch, install or uninstall them. getData takes the page index from
 * the intent and starts a loader thread. That thread parses each APK and posts it to mainHandler
 * tagged with the index, and the handler appends it to mInStall or mUnInstall on the UI thread.
 * mDisplay points at whichever list the install and unInstall buttons select, and MyAdapter draws
 * it. Package broadcasts reach updatePackageList through the static instance, which moves an entry
 * between the lists.
 */
package com.mediatek.moreapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.IPackageMoveObserver;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class MoreApp extends Activity {

    private static final String TAG = "MoreApp:";
    private static final String PAGE_TYPE = "pageType";
    private static final String PAGE_TITLE = "title";

    /**
     * Both lists are created in onCreate and changed only on the UI thread, by MyHandler,
     * updatePackageList and onNewIntent; loadData only reads their sizes from the loader thread.
     */
    private ArrayList<ApkInfo> mInStall;
    private ArrayList<ApkInfo> mUnInstall;
    /**
     * Another reference to mInStall or mUnInstall, not a copy, so adding to the shown list changes
     * what the adapter counts and draws.
     */
    private ArrayList<ApkInfo> mDisplay;
    /**
     * Index into the pagetype and manager arrays. -1 means the intent had no page, and getData
     * then loads nothing.
     */
    private int mPageType = -1;
    /**
     * Set in each onCreate so PackageIntentReceiver reaches the most recently created page.
     */
    private static MoreApp mMoreApp = null;
    private TextView mTvTilte;

    /**
     * True while the installed list is shown. It is static, so all instances share it, and
     * onCreate resets it to false.
     */
    private static boolean mInstallMode = true;
    private Resources mRs;
    private MyAdapter adapter;
    private ListView lv;
    private Button mBtnInstall;
    private Button mBtnUnInstall;
    /**
     * Shared by all instances and created on first use by getControllerHandler.
     */
    private static Handler HANDLER_CONTROLLER = null;
    private Thread loaddata = null;

    private PackageManager mPm;
    
    static MoreApp getMoreAppInstance() {
        return mMoreApp;
    }
    
    static Handler getControllerHandler() {
        // The first call starts a low-priority HandlerThread. Later calls return the same Handler,
        // so everything posted to it runs one task at a time on that thread.
        if (HANDLER_CONTROLLER == null) {
            HandlerThread handlerThread = new HandlerThread("Broadcast");
            handlerThread.setPriority(Thread.MIN_PRIORITY);
            handlerThread.start();
            HANDLER_CONTROLLER = new Handler(handlerThread.getLooper());
        }
        return HANDLER_CONTROLLER;
    }
    
    /**
     * One parsed APK file. apkSize is in kilobytes and filePath is the absolute path, both set by
     * loadData, which also falls back to the file name when apkName is null.
     */
    public static class ApkInfo {
        Drawable icon;
        String packageName;
        String filePath;
        String apkName;
        int apkSize;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        mMoreApp = this;
        // Each page opens on the not-installed list. This must happen before MyAdapter is built
        // below, because its constructor picks mDisplay from this flag.
        mInstallMode = false;
        // The lists and mRs must exist before the adapter is constructed, since its constructor
        // keeps a reference to one list and reads a label through mRs.
        mUnInstall = new ArrayList<MoreApp.ApkInfo>();
        mInStall = new ArrayList<MoreApp.ApkInfo>();
        mRs = getResources();
        setContentView(R.layout.subitem);

        mBtnInstall = (Button) findViewById(R.id.btn_install);
        mBtnUnInstall = (Button) findViewById(R.id.btn_uninstall);
        // The selected background on the uninstall button matches mInstallMode being false.
        mBtnUnInstall.setBackgroundResource(R.drawable.btn_right_select);
        mBtnInstall.setBackgroundResource(R.drawable.btn_left);

        mTvTilte = (TextView) findViewById(R.id.tv_title);
        adapter = new MyAdapter(this);
        lv = (ListView) findViewById(R.id.lv_showapp);
        // The no-APK text stays hidden until MyHandler either fills it or clears it.
        TextView tv = (TextView)findViewById(R.id.tv_noapkfound);
        if (tv != null) {
            tv.setVisibility(View.GONE);
        }
        mPm = getPackageManager();
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index,
                    long id) {
                Log.i(TAG, "lvsetOnItemClickListener index:" + index);
                // Rows launch apps only in install mode, where index points into mInStall because
                // that is the list shown; in the other mode only the row button acts.
                if (mInstallMode) {
                    ApkInfo apkInfo = mInStall.get(index);
                    Util.launchApp(MoreApp.this, mPm, apkInfo.packageName);
                }
            }
        });
        
        lv.setAdapter(adapter);
        Intent intent = getIntent();
        getData(intent);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loaddata != null) {
            // Only the most recent loader thread is kept in loaddata, so this interrupts that one.
            loaddata.interrupt();
        }
    }
    
    private void doAction(int position) {
        // position indexes the list currently shown, and the branch below reads the same list that
        // mDisplay points to for the current mode.
        Log.i(TAG, "doAction position " + position);
        
        if (mInstallMode) {
            ApkInfo apkInfo = mInStall.get(position);
            if (apkInfo != null) {
                Util.unInstallPkg(this, apkInfo.packageName);
            }
        } else {
            ApkInfo apkInfo = mUnInstall.get(position);
            if (apkInfo != null) {
                // The APKINSTALL broadcast carries the page type and package name and is sent
                // before the file is handed to Util.installPkg.
                Log.i(TAG, "sendBroadcast packageName:" + apkInfo.packageName + " pageType:" + mPageType);
                Intent i = new Intent();
                i.putExtra(PAGE_TYPE, mPageType);
                i.putExtra("packageName", apkInfo.packageName);
                i.setAction("com.mediatek.intent.moreapp.APKINSTALL");
                sendBroadcast(i);                
                Util.installPkg(this, apkInfo.filePath);
            }
        }
    }
    
    class PackageInstallObserver extends IPackageInstallObserver.Stub {
        public void packageInstalled(String packageName, int returnCode) {
        }
    }

    class PackageMoveObserver extends IPackageMoveObserver.Stub {
        public void onCreated(int moveId, Bundle extras) throws RemoteException {
        }

        public void onStatusChanged(int moveId, int status, long estMillis)
                throws RemoteException {
        }
    }
    
    /**
     * Called on the UI thread. It moves the first entry with a matching package name between the
     * lists, and an unknown package changes nothing. The refresh is posted to mainHandler so the
     * adapter is notified on its thread.
     */
    public void updatePackageList(String action, final String pkgName) {
        Log.i(TAG, "updatePackageList action: " + action + " pkgName:" + pkgName);
        ApkInfo ai = null;
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // listed is set only when the added package was one of this page's not-installed
            // entries.
            boolean listed = false;
            int size = mUnInstall.size();
            for (int i = 0; i < size; i++) {
                ai = mUnInstall.get(i);
                if (ai.packageName.equals(pkgName)) {
                    // The remove at i is followed by break, so the loop never reads past the
                    // shortened list.
                    mUnInstall.remove(i);
                    mInStall.add(ai);
                    listed = true;
                    break;
                }
            }
            // For an added package of this page, movePackage runs on its own thread, and its result
            // is ignored.
            Thread moveThread = new Thread() {
                @Override
                public void run() {
                    // move the newly installed package to external media
                    mPm.movePackage(pkgName, getSystemService(StorageManager.class).getPrimaryPhysicalVolume());
                 }
            };
            if (listed) {
                moveThread.start();
            }
             
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // A removed package goes back to mUnInstall, so it appears again under this page's
            // not-installed entries.
            int size = mInStall.size();
            for (int i = 0; i < size; i++) {
                ai = mInStall.get(i);
                if (ai.packageName.equals(pkgName)) {
                    mInStall.remove(i);
                    mUnInstall.add(ai);
                    break;
                }
            }
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();    
            }            
        });
    }
    
    /**
     * Messages use what to pick the target list, obj for the ApkInfo and arg1 for the page type
     * the loader was started with.
     */
    public class MyHandler extends Handler {
        public static final int MSG_NOAPK = 0;
        public static final int MSG_UPDATE_INSTALL = 1;
        public static final int MSG_UPDATE_UNINSTALL = 2;

        @Override
        public void handleMessage(Message message) {
            // arg1 carries the page type that the message was sent for, so messages left from an
            // earlier page type are ignored.
            if (message.arg1 != mPageType) {
                return;
            }
            switch (message.what) {
                case MSG_NOAPK:
                    // The message is dropped if any entry arrived after loadData checked the lists.
                    if (mInStall.size() == 0 && mUnInstall.size() == 0) {
                        showNoApkFound(message.arg1);
                    }
                    break;
                case MSG_UPDATE_INSTALL:
                    // Appended on the UI thread. The adapter is notified only when this list is
                    // the one shown, since mDisplay then points to it.
                    mInStall.add((ApkInfo)message.obj);
                    if (mInstallMode) {
                        adapter.notifyDataSetChanged();
                    }
                    // Making the text view visible but empty removes any earlier no-APK message
                    // once an entry arrives.
                    TextView tv = (TextView)findViewById(R.id.tv_noapkfound);
                    if (tv != null) {
                        tv.setText("");
                        tv.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_UPDATE_UNINSTALL:
                    mUnInstall.add((ApkInfo)message.obj);
                    if (!mInstallMode) {
                        adapter.notifyDataSetChanged();
                    }
                    TextView tvUninstall = (TextView)findViewById(R.id.tv_noapkfound);
                    if (tvUninstall != null) {
                        tvUninstall.setText("");
                        tvUninstall.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so its Looper is the main one
     * and the loader thread can post to it.
     */
    private final MyHandler mainHandler = new MyHandler();
    
    /**
     * A type outside the pagetype array shows nothing. The chosen resource text, one for an
     * available SD card and one for a missing one, is used as a format string with the folder path
     * as its argument.
     */
    private void showNoApkFound(int type) {
        Log.i(TAG, "showNoApkFound: type " + type);
        String[] folder = getResources().getStringArray(R.array.pagetype);
        if (folder.length > type) {
            String filePath = Util.SDCARD + folder[type];
            TextView tv = (TextView)findViewById(R.id.tv_noapkfound);
            String noapk = null;
            if (Util.IsSdcardAvailable()) {
                noapk = getResources().getString(R.string.tv_noapkfound);
            } else {
                noapk = getResources().getString(R.string.tv_nosdcard);
            }
            String noapkPath = String.format(noapk, filePath);
            tv.setText(noapkPath);
            tv.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Runs on the loader thread. It returns false for a page index outside pagetype, for a missing
     * folder (which it creates, so it is empty), for a failed listing, and when both lists are
     * still empty. Each APK that Util.getAPKInfo parses is posted to mainHandler, and files it
     * cannot parse are skipped.
     */
    public boolean loadData(int type) {
        String[] folder = getResources().getStringArray(R.array.pagetype);
        if (folder.length <= type) {
            Log.i(TAG, "loadData textArray.length<=type : " + type);
            return false;
        }
        String filePath = Util.SDCARD + folder[type];        
        Log.i(TAG, "filePath:" + filePath);
        File dir = new File(filePath);
        if (!dir.exists()) {
            Log.i(TAG, filePath + "is not exists");
            dir.mkdirs();
            return false;
        }

        File[] apkList = dir.listFiles(new Util.apkFilter());
        if (apkList == null) {
            return false;
        }

        for (int i = 0; i < apkList.length; i++) {
            String apkPathString = apkList[i].getAbsolutePath();
            Log.i(TAG, apkList[i].getAbsolutePath());
            ApkInfo apkInfo = Util.getAPKInfo(this ,apkPathString);
            if (apkInfo != null) {
                if (apkInfo.apkName == null) {
                    apkInfo.apkName = apkList[i].getName();
                }
                apkInfo.filePath = apkPathString;
                // The cast applies to the byte length before the division, which truncates: a
                // 5000-byte file gives 5000 / 1024 = 4.
                apkInfo.apkSize = (int) apkList[i].length() / 1024;
                Message msg = null;
                // Each APK is sorted by whether its package is installed at load time; later
                // changes arrive through updatePackageList.
                if (Util.checkInstall(mPm, apkInfo.packageName)) {
                    msg = mainHandler.obtainMessage(MyHandler.MSG_UPDATE_INSTALL, apkInfo);
                } else {
                    msg = mainHandler.obtainMessage(MyHandler.MSG_UPDATE_UNINSTALL, apkInfo);                                    
                }
                // arg1 tags the message with the page it was loaded for, so MyHandler can drop it
                // if the page changed.
                msg.arg1 = type;
                mainHandler.sendMessage(msg);                    
            }
        }

        // The messages above are handled later on the UI thread, so the lists can still be empty
        // here. The MSG_NOAPK that a false result triggers is queued behind them on the same
        // handler.
        if (mInStall.size() == 0 && mUnInstall.size() == 0) {
            Log.i(TAG, "No apk found");
            return false;
        }

        return true;
    }

    public void install(View v) {
        Log.i(TAG, "install btn click");
        // Switching happens only from the other mode. mDisplay is pointed at mInStall, the list
        // scrolls to the top, and the button backgrounds swap to show install selected.
        if (!mInstallMode) {
            mDisplay = mInStall;
            adapter.notifyDataSetChanged();
            lv.setSelection(0);
            mInstallMode = true;
            mBtnInstall.setBackgroundResource(R.drawable.btn_left_select);
            mBtnUnInstall.setBackgroundResource(R.drawable.btn_right);
        }
    }
    
    public void unInstall(View v) {
        Log.i(TAG, "unInstall btn click");
        // Mirror of install: from install mode it shows mUnInstall and marks the uninstall button
        // as selected.
        if (mInstallMode) {
            mDisplay = mUnInstall;
            adapter.notifyDataSetChanged();
            lv.setSelection(0);
            mInstallMode = false;
            mBtnInstall.setBackgroundResource(R.drawable.btn_left);
            mBtnUnInstall.setBackgroundResource(R.drawable.btn_right_select);
        }      
    }
    
    public void done(View v) {
        finish();
    }
    
    public void getData(Intent intent) {
        // A missing page extra leaves mPageType at -1 and starts no loader. An index past the
        // manager array leaves sTitle null for the title.
        if (intent != null) {
            mPageType = intent.getIntExtra(PAGE_TYPE, -1);
            Log.i(TAG, "mPageType is" + mPageType);
            if (mPageType != -1) {
                String sTitle = null;
                String[] textArray = getResources().getStringArray(R.array.manager);
                if (textArray.length > mPageType) {
                    sTitle = textArray[mPageType];
                }        
                mTvTilte.setText(sTitle);
                
                // The loader reads mPageType when it runs. If loadData fails, it sends MSG_NOAPK
                // tagged with the page type so MyHandler can show the no-APK text.
                loaddata = new Thread() {
                    @Override
                    public void run() {
                        if (!loadData(mPageType)) {
                            Log.i(TAG, "loadData FALSE");
                            Message msg = mainHandler.obtainMessage(MyHandler.MSG_NOAPK, null);
                            msg.arg1 = mPageType;
                            mainHandler.sendMessage(msg);
                        }
                    }
                };
                
                if (loaddata != null) {
                    loaddata.start();
                }
            }
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent for later callers.
        setIntent(intent);
        TextView tv = (TextView)findViewById(R.id.tv_noapkfound);
        tv.setVisibility(View.INVISIBLE);
        
        if (mUnInstall == null || mInStall == null) {
            return;
        }
        // The lists are emptied and redrawn before getData loads the new page. Messages still
        // queued from an earlier loader carry the old page type in arg1, and MyHandler drops them.
        mInStall.clear();
        mUnInstall.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            getData(intent);
            Log.i(TAG, "onNewIntent");
        }
    }

    /**
     * Draws the entries of mDisplay. The row button shows the uninstall label in install mode and
     * the install label otherwise, and its click goes to doAction.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private String btnUnInstall;
        private String btnInstall;
        private String tvSize;
        
        public MyAdapter(Context c) {
            // Only the starting list is chosen here. install and unInstall later reassign the
            // outer mDisplay, which getCount and getView read on each call.
            mDisplay = mInstallMode ? mInStall : mUnInstall;
            btnUnInstall = getResources().getString(
                    R.string.BTN_UNINSTALL);
            btnInstall = getResources().getString(
                    R.string.BTN_INSTALL);            
            tvSize = mRs.getString(R.string.tv_desc);
            mInflater = LayoutInflater.from(c);
        }
        
        public int getCount() {
            return mDisplay.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            Log.i(TAG, "getView entry position  =" + position);
            ViewHolder holder;
            long currTime = System.currentTimeMillis();
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.lv_apkinfo, null);
                holder.imageView = (ImageView) view.findViewById(R.id.app_icon);
                holder.tvName = (TextView) view.findViewById(R.id.app_name);
                holder.tvDesc = (TextView) view.findViewById(R.id.app_desc);
                holder.btn = (Button) view.findViewById(R.id.app_action);
                
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            long currTimemid = System.currentTimeMillis();
            Log.i(TAG, "getView entry position  =" + (currTimemid - currTime));
            
            // The listener is set again on every bind because a recycled row view keeps the one
            // from the position it showed before.
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Log.i(TAG, "setOnClickListener: position" + position);
                  doAction(position);
                }
            });
            ApkInfo apkInfo = mDisplay.get(position);
            if (apkInfo == null) {
                return view;
            }
            // A null icon clears the image so a recycled row does not keep the previous entry's
            // icon.
            if (apkInfo.icon != null) {
                holder.imageView.setImageDrawable(apkInfo.icon);
            } else {
                holder.imageView.setImageDrawable(null);   
            }
            holder.tvName.setText(apkInfo.apkName);
            if (mInstallMode) {
                holder.btn.setText(btnUnInstall);
            } else {
                holder.btn.setText(btnInstall);
            }
            // For a 4 KB file this is the tv_desc text followed by 4 and Kb.
            holder.tvDesc.setText(tvSize + apkInfo.apkSize + "Kb");            
            long currTimeend = System.currentTimeMillis();
            Log.i(TAG, "getView entry position  =" + (currTimeend - currTimemid));
            return view;
        }

        public final class ViewHolder {
            public ImageView imageView;
            public TextView tvName;
            public TextView tvDesc;
            public Button btn;
        }
    }

}
