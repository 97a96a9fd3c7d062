/*
 * Reads a JSON string or number into a Long, giving null for JSON null or blank text.
 */
package com.lorvotix.cloud.common.annotation.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * 字符串或数字读为 Long
 *
 */
public class LongJsonDeserializer extends JsonDeserializer<Long> {

    @Override
    public Long deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        String value = p.getValueAsString();
        // Example: " 42 " gives 42. Text such as "1.5" or "abc" makes Long.valueOf throw
        // NumberFormatException.
        return value == null || value.isBlank() ? null : Long.valueOf(value.trim());
    }
}
