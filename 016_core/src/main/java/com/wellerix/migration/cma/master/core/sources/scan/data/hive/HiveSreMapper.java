/*
 * Static conversions from SRE definition entities to their views, copying only the code and the
 * name.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveSreDef;

import java.util.List;
import java.util.stream.Collectors;

public class HiveSreMapper {

    /**
     * Maps each element in order into a new list; a null list throws on stream().
     */
    public static List<HiveSreDefView> toHiveSreDefView(List<HiveSreDef> hiveSreDefs) {
        return hiveSreDefs.stream()
                .map(HiveSreMapper::toHiveSreDefView)
                .collect(Collectors.toList());
    }

    /**
     * description is not set here, so it stays null in every view this mapper builds.
     */
    public static HiveSreDefView toHiveSreDefView(HiveSreDef hiveSreDef) {
        return HiveSreDefView.builder()
                .sreCode(hiveSreDef.getSreCode())
                .name(hiveSreDef.getName())
                .build();
    }
}
