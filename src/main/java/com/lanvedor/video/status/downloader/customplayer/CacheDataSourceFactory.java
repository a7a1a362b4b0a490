/*
 * Supplies ExoPlayer data sources that read media through one disk cache shared by the whole
 * process. The cache lives in a "media" folder under the app's cache directory and is trimmed
 * least-recently-used. The constructor prepares the network factory with a user agent built from
 * the app name; createDataSource wraps that factory together with the shared cache.
 */
package com.lanvedor.video.status.downloader.customplayer;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.lanvedor.video.status.downloader.App;
import com.lanvedor.video.status.downloader.R;

import java.io.File;

public class CacheDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final DefaultDataSourceFactory defaultDatasourceFactory;
    private final long maxFileSize, maxCacheSize;
    /**
     * Static, so every factory shares it: the maxCacheSize of the first call fixes the eviction
     * limit, and a factory made with 50 MB after one made with 100 MB still gets the 100 MB cache.
     */
    private static SimpleCache simpleCache;

    public CacheDataSourceFactory(Context context, long maxCacheSize, long maxFileSize) {
        super();
        this.context = context;
        this.maxCacheSize = maxCacheSize;
        this.maxFileSize = maxFileSize;
        String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        defaultDatasourceFactory = new DefaultDataSourceFactory(this.context,
                bandwidthMeter,
                new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));
    }

    public static SimpleCache getSimpleCache(long maxCacheSize) {
        if (simpleCache == null) {
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(maxCacheSize);
            simpleCache = new SimpleCache(new File(App.getInstance().getCacheDir(), "media"), evictor);
        }
        return simpleCache;
    }

    @Override
    public DataSource createDataSource() {
        SimpleCache simpleCache = getSimpleCache(maxCacheSize);

        // The sink splits cached content into files of at most maxFileSize bytes.
        // FLAG_BLOCK_ON_CACHE makes a read wait while another reader writes the same span, and
        // FLAG_IGNORE_CACHE_ON_ERROR falls back to the network after a cache error.
        return new CacheDataSource(simpleCache, defaultDatasourceFactory.createDataSource(),
                new FileDataSource(), new CacheDataSink(simpleCache, maxFileSize),
                CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
    }
}
