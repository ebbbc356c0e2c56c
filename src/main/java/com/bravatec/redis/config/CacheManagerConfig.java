/*
 * Builds the application's Redis-backed CacheManager, in which every cache stores values through
 * RedisObjectSerializer. Caches listed in CacheManagerProperties get their own expiry in seconds,
 * and all other caches keep the default settings.
 */
package com.bravatec.redis.config;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import com.bravatec.redis.properties.CacheManagerProperties;
import com.bravatec.redis.util.RedisObjectSerializer;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.cache.CacheAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.CacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.serializer.RedisSerializationContext.SerializationPair;

/**
 * Ordering before CacheAutoConfiguration registers this CacheManager bean first, so Spring Boot's
 * own cache manager setup backs off.
 */
@AutoConfiguration(before = CacheAutoConfiguration.class)
@EnableConfigurationProperties(CacheManagerProperties.class)
public class CacheManagerConfig {

    @Bean
    public CacheManager cacheManager(RedisConnectionFactory redisConnectionFactory, CacheManagerProperties cacheManagerProperties) {
        RedisCacheConfiguration defaults = RedisCacheConfiguration.defaultCacheConfig()
                .serializeValuesWith(SerializationPair.fromSerializer(new RedisObjectSerializer()));
        Map<String, RedisCacheConfiguration> cacheConfigs = new HashMap<>();
        if (cacheManagerProperties.getConfigs() != null) {
            for (CacheManagerProperties.CacheConfig cacheConfig : cacheManagerProperties.getConfigs()) {
                // entryTtl returns a new configuration, so defaults still has no expiry for
                // unlisted caches. A key listed twice keeps its last entry. For example, key users
                // with second 120 expires its entries after two minutes.
                cacheConfigs.put(cacheConfig.getKey(), defaults.entryTtl(Duration.ofSeconds(cacheConfig.getSecond())));
            }
        }
        return RedisCacheManager.builder(redisConnectionFactory)
                .cacheDefaults(defaults)
                .withInitialCacheConfigurations(cacheConfigs)
                .build();
    }

}
