/*
 * Request object for creating a target server, carrying target type, server URL, username,
 * password and creation definition type; Lombok generates accessors, equals/hashCode, toString, a
 * builder and no-arg and all-args constructors.
 */
package com.wellerix.migration.cma.core.targets.servers;

import com.wellerix.migration.cma.commons.domain.targets.TargetServerCreationDefinitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CreateTargetServer {
    /**
     * The two deprecated fields stay in the builder, constructors and accessors, so callers can
     * still set them.
     */
    @Deprecated
    private TransitionTypes transitionTypeId;

    @Deprecated
    private Long sourceServerId;

    private TargetTypeId targetTypeId;
    private String serverUrl;

    private String username;
    private String password;

    private TargetServerCreationDefinitionType targetServerCreationDefinitionType;
}
