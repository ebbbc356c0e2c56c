package com.bravatec.redis.redisson.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@Data
public class RedissonConfig {

    private static final Logger log = LoggerFactory.getLogger(RedissonConfig.class);

    private final String REDISSON_PREFIX = "redis://";

    private final RedisProperties redisProperties;

    public RedissonConfig(RedisProperties redisProperties) {
        this.redisProperties = redisProperties;
    }

    @Bean
    public RedissonClient redissonClient() {

        Config config = new Config();
        // Built in both modes, but in cluster mode it is only used in the error log, so that
        // message shows host:port and not the cluster nodes.
        String url = REDISSON_PREFIX + redisProperties.getHost() + ":" + redisProperties.getPort();
        // A non-null cluster section alone selects cluster mode, and the database index is then
        // not applied.
        if (redisProperties.getCluster() != null) {
            List<String> clusterNodes = new ArrayList<>();
            for (String node : redisProperties.getCluster().getNodes()) {
                clusterNodes.add(REDISSON_PREFIX + node);
            }
            config.useClusterServers()
                    .setScanInterval(2000) // cluster state scan interval in milliseconds
                    .addNodeAddress(clusterNodes.toArray(new String[clusterNodes.size()]))
                    .setPassword(redisProperties.getPassword());
        } else {
            config.useSingleServer()
                    .setAddress(url)
                    .setPassword(redisProperties.getPassword())
                    .setDatabase(redisProperties.getDatabase());
        }

        RedissonClient redissonClient;
        try {
            redissonClient = Redisson.create(config);
        } catch (Exception e) {
            // Keeps the failure from leaving the method, so callers of the bean must allow for
            // null.
            redissonClient = null;
            log.error("RedissonClient init redis url:[{}], Exception:", url, e);
        }
        return redissonClient;
    }

}
