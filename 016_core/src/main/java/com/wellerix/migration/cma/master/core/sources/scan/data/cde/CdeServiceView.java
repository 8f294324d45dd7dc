/*
 * A service view holding the database ID, the scanned service ID, the name, the status and the
 * environment.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.cde;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class CdeServiceView {
    private Long id;
    private String serviceId;
    private String name;
    private String status;
    private String environmentName;
}
