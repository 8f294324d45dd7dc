/*
 * A plain data holder serialized as the /info reply; Lombok generates accessors, equality, a
 * builder and both constructors.
 */
package com.wellerix.migration.cma.master.server.info;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InfoView {
    String appName;
    String appShortName;
    String appVersion;
}
