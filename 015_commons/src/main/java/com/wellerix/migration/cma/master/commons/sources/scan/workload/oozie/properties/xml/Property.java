package com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.properties.xml;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One <property> element of a Hadoop-style configuration XML: its name, value and description.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Property {
  private String name;
  private String value;
  private String description;
}
