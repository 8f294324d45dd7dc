/*
 * Converts a Jackson token stream into plain Java values: Integer, Double, String, Boolean,
 * HashMap and ArrayList, nested by recursion between getValueByToken, parseMap and parseList. The
 * parser must be positioned on a value's first token. On return it rests on that value's last
 * token, the scalar itself or END_OBJECT/END_ARRAY, so the caller's next nextToken moves past the
 * value.
 */
package com.wellerix.migration.cma.master.commons.utils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonParserUtils {

    private JsonParserUtils() {
    }

    public static Object getValueByToken(JsonParser parser) throws IOException {
        return getValueByToken(parser, parser.getCurrentToken());
    }

    public static Object getValueByToken(JsonParser parser, JsonToken token) throws IOException {
        switch (token) {
            case VALUE_NUMBER_INT:
                // Number value.
                return parser.getIntValue();
            case VALUE_NUMBER_FLOAT:
                // Number value.
                return parser.getDoubleValue();
            case VALUE_STRING:
                // String value.
                return parser.getText();
            case VALUE_TRUE:
                // Boolean value.
                return true;
            case VALUE_FALSE:
                // Boolean value.
                return false;
            case START_OBJECT:
                // Start of an object.
                return parseMap(parser);
            case START_ARRAY:
                // Start of an array.
                return parseList(parser);
            default:
                // Any other token, e.g. null value.
                return parser.getValueAsString();
        }
    }

    public static Map<String, Object> parseMap(JsonParser parser) throws IOException {
        Map<String, Object> map = new HashMap<>();
        JsonToken token = parser.getCurrentToken();

        // If the parser is not on START_OBJECT, the map comes back empty and the parser does not
        // move.
        if (!JsonToken.START_OBJECT.equals(token)) {
            return map;
        }

        // Each pass lands on a FIELD_NAME, and the nextToken below steps onto its value. Nested
        // values are fully consumed by the recursive call, so the next pass sees the following
        // field or END_OBJECT.
        while (!parser.isClosed() && (token = parser.nextToken()) != null && JsonToken.END_OBJECT != token) {
            String name = parser.getCurrentName();
            token = parser.nextToken();

            Object value = getValueByToken(parser, token);

            // Keys are lowercased, so a later key overwrites an earlier one when they differ only
            // in case. For example, {"Name":1,"name":2} gives {name=2}.
            map.put(name.toLowerCase(), value);
        }

        return map;
    }

    private static List<Object> parseList(JsonParser parser) throws IOException {
        List<Object> list = new ArrayList<>();
        JsonToken token;
        // Expects the parser on START_ARRAY. Each element's first token is passed straight to
        // getValueByToken.
        while ((token = parser.nextToken()) != null && JsonToken.END_ARRAY != token) {
            list.add(getValueByToken(parser, token));
        }
        return list;
    }
}
