package com.wellerix.utils.hms.mirror.domain.core;

import com.wellerix.utils.hms.mirror.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A table on one side: its definition (the lines of SHOW CREATE TABLE), its partitions (spec such as
 * yr=2024/region=us to location), the SQL built for this side, and the errors and issues found.
 */
@Data
public class EnvironmentTable {
    private String name;
    private boolean exists;
    private List<String> definition = new ArrayList<>();
    private Map<String, String> partitions = new LinkedHashMap<>();
    private List<Pair> sql = new ArrayList<>();
    private List<String> errors = new ArrayList<>();
    private List<String> issues = new ArrayList<>();
}
