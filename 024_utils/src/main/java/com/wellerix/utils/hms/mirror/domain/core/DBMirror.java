package com.wellerix.utils.hms.mirror.domain.core;

import com.wellerix.utils.hms.mirror.Pair;
import com.wellerix.utils.hms.mirror.domain.Environment;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A database on both sides: its properties per side (DB_NAME, LOCATION, OWNER_NAME, OWNER_TYPE) and
 * the SQL built for each side.
 */
@Data
public class DBMirror {
    private String key;
    private String name;
    private Map<Environment, Map<String, String>> properties = new EnumMap<>(Environment.class);
    private final Map<Environment, List<Pair>> sql = new EnumMap<>(Environment.class);

    /**
     * The SQL list of one side, created on first use so callers can add to it.
     */
    public List<Pair> getSql(Environment environment) {
        return sql.computeIfAbsent(environment, e -> new ArrayList<>());
    }
}
