/*
 * Starts a Spring Boot context against Redis with different properties. The tests check that a
 * Redisson lock writes its key in the selected database or cluster, that an unreachable port
 * leaves no RedissonClient, that per-cache expiry settings reach Redis, and that the serializer
 * round-trips values and maps null to an empty array. Each test closes its context through
 * try-with-resources.
 */
package com.bravatec.redis;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.bravatec.redis.constant.RedisToolsConstant;
import com.bravatec.redis.util.RedisObjectSerializer;
import org.junit.jupiter.api.Test;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.core.StringRedisTemplate;

class RedisToolsTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableCaching
    static class App {
        @Bean
        Users users() {
            return new Users();
        }
    }

    public static class Users {
        /**
         * Counts real invocations, so a repeated result shows the cache answered rather than the
         * method.
         */
        int calls;

        @Cacheable("users")
        public String find(String id) {
            // The first call for a returns a1; a cached second call also returns a1, while a real
            // second call would give a2.
            return id + ++calls;
        }
    }

    static ConfigurableApplicationContext run(String... properties) {
        return new SpringApplicationBuilder(App.class).properties(properties).run();
    }

    static void assertLockWorks(ConfigurableApplicationContext context) {
        String key = String.format(RedisToolsConstant.REDISSON_LOCK, "job");
        StringRedisTemplate template = context.getBean(StringRedisTemplate.class);
        RLock lock = context.getBean(RedissonClient.class).getLock(key);
        // Holding the lock must create its key in Redis and releasing it must delete that key,
        // which ties the lock to the database the template reads.
        lock.lock();
        assertTrue(template.hasKey(key));
        lock.unlock();
        assertFalse(template.hasKey(key));
    }

    @Test
    void lockIsHeldInTheConfiguredDatabase() {
        try (var context = run("spring.data.redis.database=3")) {
            assertLockWorks(context);
        }
    }

    @Test
    void clusterNodesGiveAClusterClient() {
        try (var context = run("spring.data.redis.cluster.nodes=127.0.0.1:7000,127.0.0.1:7001,127.0.0.1:7002")) {
            assertTrue(context.getBean(RedissonClient.class).getConfig().isClusterConfig());
            assertLockWorks(context);
        }
    }

    @Test
    void unreachableRedisLeavesNoClient() {
        try (var context = run("spring.data.redis.port=6390")) {
            // The test expects the context to start without a RedissonClient bean when nothing
            // answers on this port.
            assertNull(context.getBeanProvider(RedissonClient.class).getIfAvailable());
        }
    }

    @Test
    void cachesExpireAsConfigured() {
        try (var context = run("aorta.cache-manager.configs[0].key=users", "aorta.cache-manager.configs[0].second=120",
                "aorta.cache-manager.configs[1].key=orders")) {
            StringRedisTemplate template = context.getBean(StringRedisTemplate.class);
            // Deleting leftovers from earlier runs makes the first find call a real miss and keeps
            // the expiry readings fresh.
            template.delete(List.of("users::a", "orders::a"));
            Users users = context.getBean(Users.class);
            assertEquals("a1", users.find("a"));
            assertEquals("a1", users.find("a"));
            context.getBean(CacheManager.class).getCache("orders").put("a", 1);
            // users was given 120 seconds, so more than 110 must remain; orders set no second and
            // is expected to expire after roughly 60 seconds.
            assertTrue(template.getExpire("users::a") > 110);
            assertTrue(Math.abs(template.getExpire("orders::a") - 60) < 10);
        }
    }

    @Test
    void serializerRoundTripsAndMapsNullToEmpty() {
        RedisObjectSerializer serializer = new RedisObjectSerializer();
        assertEquals(List.of("a", 1), serializer.deserialize(serializer.serialize(List.of("a", 1))));
        assertArrayEquals(new byte[0], serializer.serialize(null));
        assertNull(serializer.deserialize(new byte[0]));
    }
}
