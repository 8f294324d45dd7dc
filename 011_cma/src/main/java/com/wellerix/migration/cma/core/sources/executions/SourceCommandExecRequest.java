/*
 * Carries the inputs for starting a source command: the source key, the command type id and the
 * list of user settings. Lombok generates the accessors, the builder and both constructors.
 */
package com.wellerix.migration.cma.core.sources.executions;

import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.core.commands.settings.ClusterCommandUserSettingView;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SourceCommandExecRequest {
    private SourcePK sourceId;
    private String sourceCommandTypeId;
    private List<ClusterCommandUserSettingView> sourceCommandUserSettings;
}
