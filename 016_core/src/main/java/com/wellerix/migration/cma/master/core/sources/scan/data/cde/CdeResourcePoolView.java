/*
 * A pool view holding its database ID, its name and the views of its resources.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.cde;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class CdeResourcePoolView {
    private Long id;
    private String poolName;
    private List<CdeResourceView> resources;
}
