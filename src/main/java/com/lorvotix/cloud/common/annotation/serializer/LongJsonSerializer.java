/*
 * Writes a Long as a JSON string, so 123 goes out as "123".
 */
package com.lorvotix.cloud.common.annotation.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Long 以字符串输出，避免前端精度丢失
 *
 */
public class LongJsonSerializer extends JsonSerializer<Long> {

    @Override
    public void serialize(Long value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // Jackson writes null property values itself and does not call this serializer for them.
        gen.writeString(value.toString());
    }
}
