/*
 * Role of an instance. getCmaInstanceType matches names ignoring case, so "agent" gives AGENT, and
 * it returns null rather than UNKNOWN when nothing matches.
 */
package com.wellerix.migration.cma.master.commons.domain.instances;

import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public enum CmaInstanceType {

    STANDALONE,

    MASTER,

    AGENT,

    UNKNOWN
    ;

    public static CmaInstanceType getCmaInstanceType(String type) {
        return Stream.of(values()).filter(cmaInstanceType -> StringUtils.equalsIgnoreCase(cmaInstanceType.name(), type)).findFirst().orElse(null);
    }
}
