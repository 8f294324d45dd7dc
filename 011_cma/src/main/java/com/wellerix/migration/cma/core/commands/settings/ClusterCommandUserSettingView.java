/*
 * Mutable Lombok data object that carries one key/value user setting for a command type and
 * cluster type, buildable by builder or from JSON.
 */
package com.wellerix.migration.cma.core.commands.settings;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ClusterCommandUserSettingView {

    private String sourceCommandTypeId;

    /**
     * In JSON this field is read and written under the name "sourceTypeId", not "clusterTypeId".
     */
    @JsonProperty("sourceTypeId")
    private String clusterTypeId;

    private String key;

    private String value;
}
