/*
 * Turns either a bare value or an object with value and when keys into a VarDefinition, so a bare
 * value is shorthand for a definition with no condition.
 */
package com.wellerix.migration.cma.master.core.ansible.vars;

import com.wellerix.migration.cma.master.commons.utils.JsonParserUtils;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

public class VarDefinitionDeserializer extends StdDeserializer<VarDefinition> {

    protected VarDefinitionDeserializer() {
        super(VarDefinition.class);
    }

    @Override
    public VarDefinition deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        Object value;
        String whenExpr = null;

        // An object is read whole into a map, and keys other than value and when are ignored.
        if (JsonToken.START_OBJECT.equals(jp.getCurrentToken())) {
            Map<String, Object> map = JsonParserUtils.parseMap(jp);

            value = map.get("value");
            // A non-string when, such as true, is kept as its text form "true", and a missing key
            // leaves the condition null.
            whenExpr = Optional.ofNullable(map.get("when")).map(Object::toString).orElse(null);
        } else {
            // Any other token is passed to the helper as the value itself, leaving the condition
            // null.
            value = JsonParserUtils.getValueByToken(jp);
        }

        return VarDefinition.builder()
                .value(value)
                .whenExpr(whenExpr)
                .build();
    }

}
