package com.wellerix.migration.cma.commons.clients;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A cluster as a cluster manager lists it: its name (the id used in calls) and the name shown to
 * users.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterName {
    private String name;
    private String displayName;
}
