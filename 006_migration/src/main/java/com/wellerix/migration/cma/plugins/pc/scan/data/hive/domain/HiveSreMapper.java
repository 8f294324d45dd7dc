/*
 * Converts sre definitions into lightweight views, one element at a time or a whole list.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain;

import java.util.List;
import java.util.stream.Collectors;

public class HiveSreMapper {
    public static List<HiveSreDefView> toHiveSreDefView(List<HiveSreDef> hiveSreDefs) {
        // A null list fails on stream(); an empty list yields an empty list.
        return hiveSreDefs.stream().map(HiveSreMapper::toHiveSreDefView).collect(Collectors.toList());
    }

    public static HiveSreDefView toHiveSreDefView(HiveSreDef hiveSreDef) {
        // Only code and name are copied; report names and column labels are dropped.
        return HiveSreDefView.builder().sreCode(hiveSreDef.getSreCode()).name(hiveSreDef.getName()).build();
    }
}
