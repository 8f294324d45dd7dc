package com.wellerix.migration.cma.agent.core.servers;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * REST view of a cluster manager server registered on the agent. The password is masked or read
 * from the server's credential by ServerMapper.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ServerView {
    private Long id;
    private String serverUrl;
    private String username;
    private String password;
    private String clusterTypeClassId;
}
