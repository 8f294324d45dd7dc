/*
 * Pairs a boxed numeric id, which may be null, with a peer name as a Lombok bean with a builder.
 * Unknown JSON fields are skipped on deserialization.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiRemoteCommand {

    private Long id;

    private String peerName;
}
