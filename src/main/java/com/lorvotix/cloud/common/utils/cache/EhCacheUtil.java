/*
 * Exposes the Spring-injected CacheManager through static helpers that look up a cache by name and
 * then store, read, evict or empty its entries. init copies the injected manager into a static
 * field, so the static methods work only after Spring has initialized this bean; before that the
 * field is null. When the named cache does not exist, each helper does nothing, and getCacheValue
 * returns null.
 */
package com.lorvotix.cloud.common.utils.cache;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Component;

@Component
public class EhCacheUtil {

    private static final Logger log = LoggerFactory.getLogger(EhCacheUtil.class);

    @Resource
    private CacheManager cacheManager;

    /**
     * Static copy of cacheManager that every static helper reads; it is assigned only in init.
     */
    static CacheManager manager;

    @PostConstruct
    public void init() {
        manager = cacheManager;
    }

    /**
     * 清除指定缓存名称下的所有缓存
     *
     * @param cacheName 缓存名称
     */
    public static void removeCache(String cacheName) {
        Cache cache = manager.getCache(cacheName);
        if (cache != null) {
            // Per Spring's Cache contract, invalidate expects all entries to be gone for the next
            // lookup, while clear in clearCacheValue may run deferred.
            cache.invalidate();
        }
    }

    public static void setCacheValue(String cacheName, String key, String value) {
        Cache cache = manager.getCache(cacheName);
        if (cache != null) {
            cache.put(key, value);
        }

    }

    public static Object getCacheValue(String cacheName, String key) {
        Cache cache = manager.getCache(cacheName);
        if (cache != null) {
            Cache.ValueWrapper valueWrapper = cache.get(key);
            if (valueWrapper != null) {
                // A stored null and a missing key both come back as null here.
                return valueWrapper.get();
            }
        }
        return null;
    }

    public static void deleteCacheValue(String cacheName, String key) {
        Cache cache = manager.getCache(cacheName);
        if (cache != null) {
            cache.evictIfPresent(key);
        }
    }

    public static void clearCacheValue(String cacheName) {
        Cache cache = manager.getCache(cacheName);
        if (cache != null) {
            cache.clear();
        }
    }

}
