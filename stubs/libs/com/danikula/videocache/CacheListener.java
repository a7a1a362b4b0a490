/*
 * Stand-in for AndroidVideoCache's CacheListener (com.danikula:videocache), which no registry here serves.
 * Own code written from the app's callers: the callback a player screen gets when cached data grows.
 */
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
