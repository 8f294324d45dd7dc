/*
 * Carries the input for creating a server: the URL, username, password and source type class id
 * must be non-blank, while the cluster name may be omitted.
 */
package com.wellerix.migration.cma.agent.core.servers;

import jakarta.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CreateServer {
    @NotBlank
    private String serverUrl;

    @NotBlank
    private String username;

    @NotBlank
    private String password;

    @NotBlank
    private String sourceTypeClassId;

    private String clusterName;
}
