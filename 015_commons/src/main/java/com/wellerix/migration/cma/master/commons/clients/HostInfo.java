/*
 * Plain Lombok data holder pairing a hostname with an IP, with equality over both fields.
 */
package com.wellerix.migration.cma.master.commons.clients;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Representation of a host.
 */

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HostInfo {
    private String hostname;
    private String ip;
}
