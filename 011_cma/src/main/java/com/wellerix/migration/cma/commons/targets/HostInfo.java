/*
 * Mutable host name and IP pair; Lombok supplies accessors, equals, hashCode and a builder.
 */
package com.wellerix.migration.cma.commons.targets;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HostInfo {
  private String hostname;
  private String ip;
}
