/*
 * JSON payload for the info endpoint; Lombok generates the accessors, builder, constructors and
 * toString.
 */
package com.wellerix.migration.am2cm.server.info;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class InfoView {
  String appName;
  String appShortName;
  String appVersion;
}
