/*
 * Holds one target server's connection, admin-account, database and host settings as a mutable
 * data object; Lombok generates accessors, equality, a builder and both empty and all-fields
 * constructors.
 */
package com.wellerix.migration.cma.core.targets.servers;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data@Builder@NoArgsConstructor@AllArgsConstructor
public class TargetServerView {

    private Long id;

    private String serverUrl;
    private String cmHost;
    /**
     * Being a primitive int, the port is zero whenever a builder or the no-args constructor leaves
     * it unset.
     */
    private int cmPort;
    private String cmProtocol;
    private String cmAdminUser;
    private String cmAdminPwd;
    private String cmDbType;
    private String cmDbHost;
    private String cmDbName;
    private String cmDbUser;

    /**
     * The six deprecated flags remain in generated accessors, builder and equality, defaulting to
     * false.
     */
    @Deprecated
    private boolean installCm;
    @Deprecated
    private boolean validateCm;
    @Deprecated
    private boolean configureSsh;
    @Deprecated
    private boolean specifyPort;
    @Deprecated
    private boolean specifyHosts;
    @Deprecated
    private boolean specifyServerUrl;
    private String targetHostnames;

    private TransitionTypes transitionTypeId;
    private String serverType;

}
