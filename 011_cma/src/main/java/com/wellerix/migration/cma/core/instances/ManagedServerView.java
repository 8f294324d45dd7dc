/*
 * Request body for registering the managed server: the HTTP login plus the SSH user, key and port.
 * A missing sshPort reads as 0 and a missing autoConfigureSsh as false.
 */
package com.wellerix.migration.cma.core.instances;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ManagedServerView {

    private String serverUrl;

    private String username;

    private String password;

    private String sshUser;

    private String sshKey;

    private int sshPort;

    private boolean autoConfigureSsh;
}
