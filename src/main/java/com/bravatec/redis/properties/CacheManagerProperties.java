/*
 * Binds the entries under aorta.cache-manager into a list of key and seconds pairs, one per
 * configured cache, which Spring fills through the setters.
 */
package com.bravatec.redis.properties;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "aorta.cache-manager")
public class CacheManagerProperties {

    /**
     * Stays null when no configs are listed under the prefix.
     */
    private List<CacheConfig> configs;

    public void setConfigs(List<CacheConfig> configs) {
        this.configs = configs;
    }

    public List<CacheConfig> getConfigs() {
        return configs;
    }

    public static class CacheConfig{

        private String key;
        /**
         * Defaults to 60 when an entry gives no second, so an entry with only a key still has a
         * value.
         */
        private long second = 60;

        public void setKey(String key) {
            this.key = key;
        }

        public void setSecond(long second) {
            this.second = second;
        }

        public String getKey() {
            return key;
        }

        public long getSecond() {
            return second;
        }
    }

}
