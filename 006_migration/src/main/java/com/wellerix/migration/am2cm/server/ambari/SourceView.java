/*
 * Lombok-generated data holder for the sources endpoint: the source's key parts plus its display
 * name.
 */
package com.wellerix.migration.am2cm.server.ambari;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SourceView {
    private Long sourceServerId;
    private String sourceClusterId;
    private String name;
}
