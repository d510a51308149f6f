/*
 * Checks how StorageDataProvider adds up storage. Every test fakes the system and data directories
 * through ShadowStatFs. Volumes are added to the activity's StorageManager shadow with a chosen
 * mount state and removable flag. The internal sizes are expected to be the sum of the two
 * directories, counted from available rather than free blocks. The extended sizes come from the
 * first mounted removable volume, or are 0 when there is none. Every getter returns -1 until
 * initialize runs.
 */
package com.belrolin.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class StorageDataProviderTest {
    /**
     * The byte size of one ShadowStatFs block; expected sizes are block counts times this.
     */
    private static final long BLOCK = 4096;

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        // Arguments are total, free and available blocks. The provider's internal figures are
        // expected to add the root and data entries together.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000, 300, 200);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 5000, 1600, 1500);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The id doubles as the volume's description, and the volume belongs to the current user. The
     * removable flag decides whether the provider may count it as extended storage.
     */
    private void addVolume(String id, File path, String state, boolean removable) {
        StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storageManager).addStorageVolume(
                new StorageVolumeBuilder(id, path, id, Process.myUserHandle(), state).setIsRemovable(removable).build());
    }

    @Test
    public void readsInternalAndFirstMountedRemovableStorage() throws Exception {
        // An unmounted removable volume is listed before the mounted one, so the provider has to
        // skip it rather than take the first removable entry.
        File unmounted = folder.newFolder("unmounted");
        File sdCard = folder.newFolder("sdcard");
        ShadowStatFs.registerStats(unmounted, 100, 100, 100);
        ShadowStatFs.registerStats(sdCard, 8000, 6000, 5000);
        addVolume("unmounted", unmounted, Environment.MEDIA_UNMOUNTED, true);
        addVolume("sdcard", sdCard, Environment.MEDIA_MOUNTED, true);

        StorageDataProvider provider = new StorageDataProvider(activity);
        provider.initialize();

        // 6000 blocks * 4096 = 24,576,000 bytes. The extra volumes never add to the internal
        // total.
        assertEquals((1000 + 5000) * BLOCK, provider.getStorageTotalSize());
        // The available counts (200 and 1500) are used, not the free counts (300 and 1600): 1700 *
        // 4096 = 6,963,200.
        assertEquals((200 + 1500) * BLOCK, provider.getStorageFreeSize());
        assertEquals(8000 * BLOCK, provider.getExtendedStorageTotalSize());
        // Again the available count, 5000, not the free 6000: 5000 * 4096 = 20,480,000.
        assertEquals(5000 * BLOCK, provider.getExtendedStorageFreeSize());
    }

    @Test
    public void minusOneBeforeInitializeAndZeroWithoutRemovableVolume() throws Exception {
        // Only a non-removable volume exists. Its stats are neither added to the internal total
        // nor reported as extended storage.
        File internalOnly = folder.newFolder("emulated");
        ShadowStatFs.registerStats(internalOnly, 100, 100, 100);
        addVolume("emulated", internalOnly, Environment.MEDIA_MOUNTED, false);
        StorageDataProvider provider = new StorageDataProvider(activity);

        // Before initialize, all four getters report -1.
        assertEquals(-1, provider.getStorageTotalSize());
        assertEquals(-1, provider.getStorageFreeSize());
        assertEquals(-1, provider.getExtendedStorageTotalSize());
        assertEquals(-1, provider.getExtendedStorageFreeSize());

        provider.initialize();

        assertEquals((1000 + 5000) * BLOCK, provider.getStorageTotalSize());
        // With no mounted removable volume the extended sizes are 0, not -1.
        assertEquals(0, provider.getExtendedStorageTotalSize());
        assertEquals(0, provider.getExtendedStorageFreeSize());
    }
}
