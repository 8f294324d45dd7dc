/*
 * Carries the agent's name, short name and version as the info endpoint's JSON body, with
 * Lombok-generated accessors and builder.
 */
package com.wellerix.migration.cma.agent.server.info;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * View object for CMA Agent information.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AgentInfoView {
    String appName;
    String appShortName;
    String appVersion;
}
