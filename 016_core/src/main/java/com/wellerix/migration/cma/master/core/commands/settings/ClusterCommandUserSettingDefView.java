package com.wellerix.migration.cma.master.core.commands.settings;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * View object for cluster command user setting definitions.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterCommandUserSettingDefView {

    private String sourceCommandTypeId;
    /**
     * The JSON field is named sourceTypeId, not clusterTypeId. Changing this annotation changes
     * the API field name.
     */
    @JsonProperty("sourceTypeId")
    private String clusterTypeId;
    private String key;
    private String value;
    private String label;
    private String tooltip;
    private String tooltipType;
    /**
     * Primitive flags default to false when absent from JSON or left unset by the builder.
     */
    private boolean editable;
    private boolean visible;
    // The order this should be displayed if multiple
    private Integer orderNo;
    // The group by this is showed if multiple
    private Integer groupNo;
    // The service this is associated with
    private String serviceName;
    private String displayType;
    // for ui render
    // The number of rows to show
    private Integer size;
    // for ui render
    // a comma separated list of prefixes to add
    private String prefixes;
    // for ui render
    // Comma separated value list of options
    private String options;

}
