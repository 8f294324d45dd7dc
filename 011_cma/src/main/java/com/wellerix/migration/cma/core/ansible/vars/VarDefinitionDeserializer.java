package com.wellerix.migration.cma.core.ansible.vars;

import com.wellerix.migration.cma.core.utils.JsonParserUtils;
import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The deserializer that supports value as value only or value and when expression, e.g.
 *
 * <pre>{@code
 *
 * var1:
 *   value: "some value"
 *   when: "{{ yarn_service_supported }}"
 *
 * var2: "default value"
 *
 * }</pre>
 */
public class VarDefinitionDeserializer extends StdDeserializer<VarDefinition> {

    private static final Logger LOGGER = LoggerFactory.getLogger(VarDefinitionDeserializer.class);

    protected VarDefinitionDeserializer() {
        super(VarDefinition.class);
    }

    /**
     * @param jp   the parser
     * @param ctxt the context of parser
     * @return a VarDefinition object
     * @throws IOException     if an I/O error occurs
     * @throws JacksonException if an unrecoverable parsing error occurs
     */
    @Override
    public VarDefinition deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JacksonException {

        Object value;
        String whenExpr = null;

        // A mapping is read as a value plus an optional when. Any other token becomes the value
        // itself, and whenExpr stays null.
        if (JsonToken.START_OBJECT.equals(jp.getCurrentToken())) {
            Map<String, Object> map = JsonParserUtils.parseMap(jp);
            // Keys other than value and when are read but dropped.
            value = map.get("value");

            // A non-string when, such as true, is kept as its string form "true". A missing or
            // null when stays null.
            whenExpr = Optional.ofNullable(map.get("when"))
                .map(Object::toString)
                .orElse(null);
        } else {
            value = JsonParserUtils.getValueByToken(jp);
        }

        return VarDefinition.builder()
            .value(value)
            .whenExpr(whenExpr)
            .build();
    }
}
