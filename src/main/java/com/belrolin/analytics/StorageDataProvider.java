/*
 * Reports internal and removable storage capacity in bytes. initialize must run before the
 * getters. It fills the four fields from StatFs queries: internal space is the sum of the system
 * root and data partitions, and removable space comes from the first qualifying volume found by
 * getExternalStoragePath. Until initialize runs, every getter returns -1. Afterwards a failed
 * internal query can leave -1 in place, while a missing or failing removable volume yields 0.
 */
package com.belrolin.analytics;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.util.List;

public class StorageDataProvider {

    /**
     * Log tag used only for the removable-storage failure message.
     */
    private static final String TAG = "AndroidUserData";

    //用外部Activity继续查询容量数据
    private final Activity currentActivity;

    //默认返回-1，已取得的容量单位为字节
    private long storageTotalSize = -1;
    private long storageFreeSize = -1;
    private long extendedStorageTotalSize = -1;
    private long extendedStorageFreeSize = -1;

    /**
     * The activity is needed only on Android R and later, to obtain the StorageManager.
     */
    StorageDataProvider(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void initialize() {
        // The two queries are independent, so their order does not change the results.
        initStorageSize();
        initExternalStorageSize();
    }

    public long getStorageTotalSize() {
        return storageTotalSize;
    }

    public long getStorageFreeSize() {
        return storageFreeSize;
    }

    public long getExtendedStorageTotalSize() {
        return extendedStorageTotalSize;
    }

    public long getExtendedStorageFreeSize() {
        return extendedStorageFreeSize;
    }

    private void initStorageSize() {
        // 获取内置存储容量
        try {
            // Both StatFs objects are built before any field is assigned, so an exception from
            // either constructor leaves both internal fields at -1.
            StatFs rootStatFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
            StatFs dataStatFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            long rootSize = getDirTotalCapacity(rootStatFs);
            long dataSize = getDirTotalCapacity(dataStatFs);
            // Sums the two partitions: for example, a 4 GiB root plus a 60 GiB data partition
            // reports 64 GiB total.
            storageTotalSize = rootSize + dataSize;

            long rootFreeSize = getDirFreeCapacity(rootStatFs);
            long dataFreeSize = getDirFreeCapacity(dataStatFs);
            storageFreeSize = rootFreeSize + dataFreeSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initExternalStorageSize() {
        // 获取外置存储容量
        long size = 0;
        // Both start at 0, so having no removable volume, a missing path or a StatFs failure all
        // report 0 rather than -1.
        long freeSize = 0;
        String sdCard = getExternalStoragePath();

        // An empty path is how getExternalStoragePath signals that no removable volume was found.
        if (!sdCard.isEmpty()) {
            File file = new File(sdCard);
            if (file.exists()) {
                try {
                    StatFs statFs = new StatFs(file.getPath());
                    size = getDirTotalCapacity(statFs);
                    freeSize = getDirFreeCapacity(statFs);
                } catch (Exception e) {
                    Log.i(TAG, "Failed to get total size of extended storage");
                    e.printStackTrace();
                }
            }
        }

        // Assigned unconditionally, so calling initialize again overwrites earlier values.
        extendedStorageTotalSize = size;
        extendedStorageFreeSize = freeSize;
    }


    /**
     * 计算总物理容量
     * @return 当前文件夹总容量/字节
     */
    private long getDirTotalCapacity(StatFs statFs) {
        // Both values are long: for example, 15,000,000 blocks of 4096 bytes gives 61,440,000,000
        // bytes, which is beyond int range.
        long blockCount = statFs.getBlockCountLong();
        long blockSize = statFs.getBlockSizeLong();

        return blockCount * blockSize;
    }

    /**
     * 计算剩余容量/字节
     * @return 当前文件夹剩余容量
     */
    private long getDirFreeCapacity(StatFs statFs) {
        // Available blocks count only space usable by applications, which can be less than all
        // free blocks.
        long availableBlockCount = statFs.getAvailableBlocksLong();
        long blockSize = statFs.getBlockSizeLong();

        return availableBlockCount * blockSize;
    }

    /**
     * 获取可移除的外部存储路径
     * @return 外置存储器的地址
     */
    private String getExternalStoragePath() {
        // 如果版本在R以上采用新版本获取方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On R and later, the first volume that is removable, mounted and has an existing
            // directory wins, and later volumes are not inspected.
            StorageManager manager = currentActivity.getSystemService(StorageManager.class);
            if (manager != null) {
                List<StorageVolume> volumes = manager.getStorageVolumes();
                for (StorageVolume volume : volumes) {
                    if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                        File file = volume.getDirectory();
                        if (file.exists()) {
                            return file.getAbsolutePath();
                        }
                    }
                }
            }
        } else { // 否则采用旧版本方式
            // Before R, each entry directly under /storage is tested. isExternalStorageRemovable
            // throws IllegalArgumentException for non-storage paths, and the catch skips those
            // entries.
            File storageDir = new File("/storage");
            if(storageDir.exists()) {
                File[] storages = storageDir.listFiles();
                if(storages != null) {
                    for(File file : storages) {
                        try {
                            if(file.exists() && Environment.isExternalStorageRemovable(file)) {
                                return file.getAbsolutePath();
                            }
                        } catch (IllegalArgumentException e) {
                            // Not a storage device path; skip it.
                        }
                    }
                }
            }
        }

        // An empty string means nothing qualified, and on R and later this includes a null
        // StorageManager.
        return "";
    }

}
