/*
 * Serializes Redis values with standard Java serialization through Spring's converters, so stored
 * objects must be Serializable.
 */
package com.bravatec.redis.util;

import org.springframework.core.convert.converter.Converter;
import org.springframework.core.serializer.support.DeserializingConverter;
import org.springframework.core.serializer.support.SerializingConverter;
import org.springframework.data.redis.serializer.RedisSerializer;

public class RedisObjectSerializer implements RedisSerializer<Object> {

    private  static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    private Converter<Object, byte[]> serializingConverter;

    private Converter<byte[], Object> deserializingConverter;

    public RedisObjectSerializer() {
        this.serializingConverter = new SerializingConverter();
        this.deserializingConverter = new DeserializingConverter();
    }

    @Override
    public byte[] serialize(Object obj) {
        // 序列化
        if (obj == null) {
            // Null is written as zero bytes, which deserialize maps back to null, so null values
            // round-trip.
            return EMPTY_BYTE_ARRAY;
        }
        return serializingConverter.convert(obj);
    }

    @Override
    public Object deserialize(byte[] data) {
        // 反序列化
        if (data == null || data.length == 0) {
            return  null;
        }
        // Non-empty data goes through Java deserialization, so the class must be on the reader's
        // classpath.
        return  deserializingConverter.convert(data);
    }
}
