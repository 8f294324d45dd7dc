/*
 * Plain data holder for a target server's connection, admin, database and SSH settings, boolean
 * option flags, target hostnames and transition type; Lombok generates its builder, accessors,
 * equality and both constructors.
 */
package com.wellerix.migration.am2cm.server.cm.servers;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TargetServerView
{
    private Long id;
    private String cmHost;
    /**
     * Primitive ports default to 0, not null, when left unset.
     */
    private int cmPort;
    private String cmProtocol;
    private String cmAdminUser;
    private String cmAdminPwd;
    private String cmDbType;
    private String cmDbHost;
    private String cmDbName;
    private String cmDbUser;
    private boolean installCm;
    private boolean validateCm;
    private boolean configureSsh;
    private boolean specifyPort;
    private boolean specifyHosts;
    private boolean specifyServerUrl;
    private String sshKey;
    private String sshUser;
    private int sshPort;
    private boolean autoConfigureSsh;
    private String targetHostnames;
    private TransitionTypes transitionTypeId;
    private String serverType;
}
