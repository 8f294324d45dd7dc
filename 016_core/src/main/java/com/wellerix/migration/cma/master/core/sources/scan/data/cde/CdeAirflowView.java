/*
 * Value holder for one Airflow DAG record with its schedule, operator and trigger lists, mapping
 * status, resource pools and labels; Lombok generates accessors, equality and a builder.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.cde;

import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelView;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelView;

import java.util.Collection;
import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class CdeAirflowView {
    private Long id;
    private Long cdeVirtualClusterId;
    private String name;
    private String dagId;
    private String cron;
    /**
     * A boxed Boolean, so a view built without setting this field holds null rather than false.
     */
    private Boolean active;
    private List<String> operators;
    private List<String> triggers;
    private List<String> triggeredBy;
    private String airflowVersion;
    private MappingStatus mappingStatus;
    private List<CdeResourcePoolView> resourcePools;

    private Collection<ClusterLabelView> clusterLabels;

    private Collection<PlanLabelView> planLabels;
}
