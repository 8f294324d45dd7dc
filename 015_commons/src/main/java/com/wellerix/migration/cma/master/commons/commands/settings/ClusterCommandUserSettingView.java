/*
 * A serializable key and value setting, tagged with a source command type id and a cluster type
 * id; Lombok generates accessors, equality, a builder and both constructors.
 */
package com.wellerix.migration.cma.master.commons.commands.settings;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterCommandUserSettingView implements Serializable {
    private String sourceCommandTypeId;
    private String clusterTypeId;
    private String key;
    private String value;
}
