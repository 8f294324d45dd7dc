/*
 * Lombok-generated data holder with a builder, carrying one virtual cluster's ids, name, status
 * and API URL.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.cde;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class CdeVirtualClusterView {
    private Long id;
    private Long cdeServiceId;
    private String vcId;
    private String name;
    private String status;
    private String vcApiUrl;
}
