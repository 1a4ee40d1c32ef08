/*
 * Supplies image-pipeline memory cache limits scaled to the device's per-app memory class. Each
 * get() builds fresh MemoryCacheParams with a byte limit from computeCacheSize, a 256-image limit,
 * and Integer.MAX_VALUE for the remaining limits.
 */
package com.zaldavia.wallpapers.common;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class MemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    private static final int maxMemory = (int) Runtime.getRuntime().maxMemory();
    private static final int memoryCacheSize = maxMemory / 4;
    private final ActivityManager activityManager;

    public MemoryCacheParamsSupplier(ActivityManager activityManager) {
        super();
        this.activityManager = activityManager;

    }

    private int computeCacheSize() {
        // getMemoryClass is in megabytes; e.g. 48 gives 48 MB, which falls in the 32 to 64 MB band
        // and yields 6 MB, while 256 gives 256 MB / 10, about 25.6 MB.
        final int memoryClass = activityManager.getMemoryClass();
        int maxMemory = Math.min(memoryClass * ByteConstants.MB,
                Integer.MAX_VALUE);

        // Devices reporting under 32 MB get a fixed 4 MB cache.
        if (maxMemory < 32 * ByteConstants.MB) {
            return 4 * ByteConstants.MB;
        } else if (maxMemory < 64 * ByteConstants.MB) {
            return 6 * ByteConstants.MB;
        } else {
            return maxMemory / 10;
        }
    }

    public MemoryCacheParams createParams() {
        return new MemoryCacheParams(
                computeCacheSize(),        // 内存缓存中总图片的最大大小,以字节为单位。
                256,                    // 内存缓存中图片的最大数量。
                Integer.MAX_VALUE,        // 内存缓存中准备清除但尚未被删除的总图片的最大大小,以字节为单位。
                Integer.MAX_VALUE,                        // 内存缓存中准备清除的总图片的最大数量。
                Integer.MAX_VALUE                        // 内存缓存中单个图片的最大大小。
        );
    }

    @Override
    public MemoryCacheParams get() {
        return createParams();
    }

}
