/*
 * Stand-in for the device's SD card volume. Robolectric's StorageManager has no volumes, so this
 * shadow, named in robolectric.properties, reports one public volume as the primary physical one,
 * the volume that MoreApp.updatePackageList moves an added package to.
 */
package com.mediatek.moreapp.stubs;

import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

@Implements(StorageManager.class)
public class ShadowSdCardStorageManager extends ShadowStorageManager {

    @Implementation
    protected VolumeInfo getPrimaryPhysicalVolume() {
        // Always a new public volume with a fixed id and no disk. The real StorageManager searches
        // its volumes for the primary physical one and returns null when none exists.
        return new VolumeInfo("public:179,1", VolumeInfo.TYPE_PUBLIC, null, null);
    }
}
