/*
 * Creates Ehcache-backed JCache caches and exposes them to Spring's caching annotations through a
 * JCacheCacheManager. Two Ehcache configurations are built first: entries expire under one and
 * never expire under the other. Seven named caches are then created from them on the provider's
 * shared CacheManager. When basic_cache already exists on that manager, creation is skipped and
 * the existing caches are wrapped instead.
 */
package com.lorvotix.cloud.extension.security.config;

import java.time.Duration;

import javax.cache.CacheManager;
import javax.cache.Caching;

import org.ehcache.config.CacheConfiguration;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.EntryUnit;
import org.ehcache.config.units.MemoryUnit;
import org.ehcache.expiry.ExpiryPolicy;
import org.ehcache.jsr107.Eh107Configuration;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.jcache.JCacheCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @description: ehCache 3.x 配置
 */
@EnableCaching
@Configuration
public class EhCacheConfig {

    /**
     * The provider class is named explicitly so that Caching resolves this provider even when
     * other JCache providers are on the classpath.
     */
    private static final String CACHE_PROVIDER = "org.ehcache.jsr107.EhcacheCachingProvider";

    @Bean
    public JCacheCacheManager customJcacheManager() {

        // Entries live 60 minutes from creation or last update, however often they are read. The
        // cache built from this holds up to 100 entries on heap plus 10 MB off heap.
        CacheConfiguration<String, Object> basicCacheConfig =
                CacheConfigurationBuilder.newCacheConfigurationBuilder(
                        String.class,
                        Object.class,
                        // 堆存储100个元素
                        ResourcePoolsBuilder.newResourcePoolsBuilder()
                                .heap(100L, EntryUnit.ENTRIES).offheap(10L, MemoryUnit.MB))
                        // ttl 超时会被清理掉
                        .withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofMinutes(60))).build();

        // Six caches share this configuration, and each gets its own pools of the same size. With
        // no expiry, entries leave only when evicted for space or removed explicitly.
        CacheConfiguration<String, Object> systemCacheConfig =
                CacheConfigurationBuilder.newCacheConfigurationBuilder(
                        String.class,
                        Object.class,
                        ResourcePoolsBuilder.newResourcePoolsBuilder()
                                // 堆存储100个元素
                                .heap(100L, EntryUnit.ENTRIES).offheap(10L, MemoryUnit.MB))
                        // 不过期
                        .withExpiry(ExpiryPolicy.NO_EXPIRY).build();

        CacheManager cacheManager = Caching.getCachingProvider(CACHE_PROVIDER).getCacheManager();
        // The provider's CacheManager is one per JVM: a second context (tests) reuses its caches.
        if (cacheManager.getCache("basic_cache") != null) {
            // Only basic_cache is checked because all seven caches are created together, and
            // createCache throws CacheException for a name that already exists.
            return new JCacheCacheManager(cacheManager);
        }
        // 业务缓存
        cacheManager.createCache("basic_cache", Eh107Configuration.fromEhcacheCacheConfiguration(basicCacheConfig));
        // 系统资源缓存
        cacheManager.createCache("system_resource_cache", Eh107Configuration.fromEhcacheCacheConfiguration(systemCacheConfig));
        // 系统菜单缓存
        cacheManager.createCache("system_menu_cache", Eh107Configuration.fromEhcacheCacheConfiguration(systemCacheConfig));
        // 系统角色缓存
        cacheManager.createCache("system_role_cache", Eh107Configuration.fromEhcacheCacheConfiguration(systemCacheConfig));
        // 用户token
        cacheManager.createCache("system_token_cache", Eh107Configuration.fromEhcacheCacheConfiguration(systemCacheConfig));
        // 系统字典缓存
        cacheManager.createCache("system_cache", Eh107Configuration.fromEhcacheCacheConfiguration(systemCacheConfig));
        // 应用版本缓存
        cacheManager.createCache("appVersion", Eh107Configuration.fromEhcacheCacheConfiguration(systemCacheConfig));

        // Names used in @Cacheable and related annotations must match the seven cache names
        // created above.
        return new JCacheCacheManager(cacheManager);
    }

}
