package com.wellerix.migration.cma.commons.sources.scan.workload.oozie.properties.xml;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One &lt;property&gt; of a Hadoop configuration XML: its name and value.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Property {
    private String name;
    private String value;
}
