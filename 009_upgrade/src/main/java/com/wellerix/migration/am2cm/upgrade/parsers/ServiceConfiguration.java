package com.wellerix.migration.am2cm.upgrade.parsers;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * The config types of each service that the HDP configs summary reports on, e.g.
 * {"configTypesByService": {"HDFS": ["core-site", "hdfs-site"]}}.
 */
@Data
public class ServiceConfiguration implements JsonConfiguration {
    private Map<String, List<String>> configTypesByService;
}
