/*
 * Shared constants: mode codes 1 and 2, and a lock-key pattern whose %s takes a name.
 */
package com.bravatec.redis.constant;

public class RedisToolsConstant {

    public static final int SINGLE = 1;
    public static final int CLUSTER = 2;
    public static final String REDISSON_LOCK = "aorta:redisson:lock:%s";

    private RedisToolsConstant() {
        throw new IllegalStateException("Utility class");
    }

}
