/*
 * Runs StorageDataProvider once against a faked device and prints its four sizes instead of
 * asserting them. ShadowStatFs supplies block counts for the system directory, the data directory
 * and a temporary folder. That folder is registered with the activity's StorageManager as a
 * mounted, removable volume. The provider is then built with the activity, initialized, and read.
 */
package com.belrolin.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the device's storage (Robolectric's StatFs and StorageManager) and the engine's part,
 * which creates the provider with its activity and reads the four sizes.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageDataProviderExample {
    @Test
    public void run() throws Exception {
        // 4096-byte blocks: system 1000 (200 available), data 5000 (1500 available), SD card 8000 (6000 available).
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000, 300, 200);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 5000, 1600, 1500);
        File sdCard = Files.createTempDirectory("sdcard").toFile();
        ShadowStatFs.registerStats(sdCard, 8000, 6000, 6000);

        // setup() drives the activity to resumed. Its STORAGE_SERVICE is Robolectric's
        // StorageManager, whose shadow accepts extra volumes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        // The folder is added as a mounted, removable volume, the kind StorageDataProviderTest
        // expects the provider to report as extended storage.
        shadowOf(storageManager).addStorageVolume(
                new StorageVolumeBuilder("sdcard", sdCard, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).build());

        StorageDataProvider provider = new StorageDataProvider(activity);
        // Before initialize the getters return -1, as StorageDataProviderTest checks, so
        // initialize must come first.
        provider.initialize();
        // By the test's rules this prints an internal total of (1000+5000)*4096 = 24,576,000 and
        // an internal free of (200+1500)*4096 = 6,963,200. The removable total is 8000*4096 =
        // 32,768,000 and the removable free is 6000*4096 = 24,576,000.
        System.out.println("StorageDataProviderExample: internal total " + provider.getStorageTotalSize()
                + ", internal free " + provider.getStorageFreeSize()
                + ", removable total " + provider.getExtendedStorageTotalSize()
                + ", removable free " + provider.getExtendedStorageFreeSize());
    }
}
