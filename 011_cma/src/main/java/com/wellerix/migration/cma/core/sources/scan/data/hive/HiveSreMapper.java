/*
 * Static helpers that turn SRE definitions into HiveSreDefView objects carrying only the code and
 * the name.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.domain.scan.data.HiveSreDef;

import java.util.List;
import java.util.stream.Collectors;

public class HiveSreMapper {


    /**
     * Keeps the input order; a null list throws NullPointerException.
     */
    public static List<HiveSreDefView> toHiveSreDefView(List<HiveSreDef> hiveSreDefs) {
        return hiveSreDefs.stream().map(HiveSreMapper::toHiveSreDefView).collect(Collectors.toList());
    }

    public static HiveSreDefView toHiveSreDefView(HiveSreDef hiveSreDef) {
        return HiveSreDefView.builder()
                .sreCode(hiveSreDef.getSreCode())
                .name(hiveSreDef.getName())
                .build();
    }
}
