package com.wellerix.migration.cma.master.core.sources.scan.data.cde;

import lombok.Builder;
import lombok.Data;

/**
 * One resource of a CDE resource pool, with the place it was saved on the agent.
 */
@Data
@Builder
public class CdeResourceView {
    private Long id;
    private String name;
    private Long size;
    private String pathToResourceOnAgent;
}
