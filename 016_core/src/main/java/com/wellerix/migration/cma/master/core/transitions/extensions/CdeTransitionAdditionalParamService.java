/*
 * Builds the transition parameter object for the CDE plugin. create checks whether the plan's
 * latest version has any metadata mapping whose source role is CDE_AIRFLOW, logs the outcome with
 * the plan id, and returns a builder-made object that carries the caller's request properties plus
 * that result as cdeDataToMigrate. The one-argument create delegates with an empty map, so both
 * entry points run the same lookup.
 */
package com.wellerix.migration.cma.master.core.transitions.extensions;

import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionAdditionalParam;
import com.wellerix.migration.cma.master.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.master.commons.plugins.CdePluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;
import com.wellerix.migration.cma.master.commons.transitions.TransitionAdditionalParamService;
import com.wellerix.migration.cma.master.core.metadata.mapping.MetadataMappingService;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@CdePluginService
@Service
public class CdeTransitionAdditionalParamService extends BasePluginService
    implements TransitionAdditionalParamService, PluginService {

  private final MetadataMappingService metadataMappingService;

  public CdeTransitionAdditionalParamService(
    PluginDetailsProvider pluginDetailsProvider,
    MetadataMappingService metadataMappingService) {
    super(pluginDetailsProvider);

    this.metadataMappingService = metadataMappingService;
  }

  @Override
  public TransitionAdditionalParam create(final Plan plan, final Map<String, Object> additionalRequestProperties) {
    // Computed before building so the same value is both logged and stored as the flag.
    boolean hasCdeMappings = hasCdeAirflowMappings(plan);
    log.info("CDE to GitHub mappings found: {} for plan: {}", hasCdeMappings, plan.getId());

    return TransitionAdditionalParam.builder()
        .additionalRequestProperties(additionalRequestProperties)
        .cdeDataToMigrate(hasCdeMappings)
        .build();
  }

  @Override
  public TransitionAdditionalParam create(final Plan plan) {
    // Passes an empty immutable map rather than null, so callers without request properties still
    // get the mapping lookup and flag.
    return create(plan, Map.of());
  }

  private boolean hasCdeAirflowMappings(final Plan plan) {
    // The lookup uses the plan's latest version number only, so mappings saved under earlier
    // versions do not count; a single matching mapping is enough to make this true.
    return !metadataMappingService.findByPlanAndSourceRoleType(plan.getId(), plan.getLatestVersionNo(), MetadataMappingRoleType.CDE_AIRFLOW).isEmpty();
  }
}
