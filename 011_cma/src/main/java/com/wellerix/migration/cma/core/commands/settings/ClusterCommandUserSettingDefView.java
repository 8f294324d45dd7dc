/*
 * Plain data holder for one cluster-command user setting as sent to a client. Lombok generates the
 * builder, getters, setters, equality, toString and both constructors, and Jackson maps the fields
 * to JSON.
 */
package com.wellerix.migration.cma.core.commands.settings;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class ClusterCommandUserSettingDefView {

    private String sourceCommandTypeId;
    /**
     * In JSON this field is named sourceTypeId, which matches the resource's query parameter,
     * while Java code calls it clusterTypeId.
     */
    @JsonProperty("sourceTypeId")
    private String clusterTypeId;
    private String key;
    private String value;
    private String label;
    private String tooltip;
    private String tooltipType;
    private boolean editable;
    private boolean visible;
    private Integer orderNo;
    private Integer groupNo;
    private String serviceName;
    private String displayType;
    private Integer size;
    private String prefixes;
}
