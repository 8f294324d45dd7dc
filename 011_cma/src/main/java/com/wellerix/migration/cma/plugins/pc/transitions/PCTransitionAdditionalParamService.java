/*
 * Works out which kinds of data and workload a transition will migrate from the labels its request
 * selects. create collects the labels from the request's extra properties. For each label, it asks
 * the RM policy service which HDFS locations, Hive tables and HBase tables are to be replicated
 * between the source and target clusters, and it checks the labels for ready Hive SQL files, Oozie
 * job definitions and Spark executions with properties. Labels come either from a createRMPolicies
 * list, giving names and ids per request, or from a comma-separated selectedLabels value. Unknown
 * names raise a ValidationException. The public getSelectedLabels rebuilds the same label set from
 * a saved transition's request properties.
 */
package com.wellerix.migration.cma.plugins.pc.transitions;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterPK;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionAdditionalParam;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.sources.labels.LabelProvider;
import com.wellerix.migration.cma.commons.transitions.TransitionAdditionalParamService;
import com.wellerix.migration.cma.plugins.pc.rm.CreateRMPolicyRequest;
import com.wellerix.migration.cma.plugins.pc.rm.RMPolicyService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PCTransitionAdditionalParamService extends BasePluginService implements TransitionAdditionalParamService, PluginService {

  /**
   * Keys in the request properties; createRMPolicies takes precedence when both are present.
   */
  private static final String CREATE_RM_POLICIES = "createRMPolicies";
  private static final String SELECTED_LABELS = "selectedLabels";

  /**
   * Its own mapper with Java time support, used only to turn the raw createRMPolicies value into
   * CreateRMPolicyRequest objects.
   */
  private final ObjectMapper objectMapper = new ObjectMapper().registerModule(new JavaTimeModule());
  private final LabelProvider labelProvider;
  private final RMPolicyService rmPolicyService;

  public PCTransitionAdditionalParamService(PluginDetailsProvider pluginDetailsProvider, LabelProvider labelProvider, RMPolicyService rmPolicyService) {
    super(pluginDetailsProvider);
    this.labelProvider = labelProvider;
    this.rmPolicyService = rmPolicyService;
  }

  @Override
  public TransitionAdditionalParam create(Source source, Target target, Map<String, Object> additionalRequestProperties) {
    // Null or empty properties skip all label work and go to the interface's default create.
    if (MapUtils.isNotEmpty(additionalRequestProperties)) {
      // Called outside the try, so a ValidationException for unknown label names reaches the
      // caller unchanged, while failures inside the try are rewrapped as ApiException.
      Set<Label> labels = getSelectedLabels(source.getSourceId(), additionalRequestProperties);

      try {
        boolean hasHdfsLocation = false;
        boolean hasHiveTable = false;
        boolean hasHBaseTable = false;
        SourceClusterPK sourceClusterPK = SourceClusterPK.builder()
            .sourceServerId(source.getSourceServerId())
            .clusterId(source.getSourceClusterId())
            .build();

        TargetClusterPK targetClusterPK = TargetClusterPK.builder()
            .targetServerId(target.getTargetServerId())
            .clusterId(target.getTargetClusterId())
            .build();

        // Each flag turns true once any label has at least one item the RM service keeps for this
        // source/target pair. The || skips further filter calls for a flag that is already true,
        // and the loop stops once all three flags are set.
        for (Label label : labels) {
          hasHdfsLocation = hasHdfsLocation || CollectionUtils.isNotEmpty(
              rmPolicyService.filterReplicatedHdfsLocations(sourceClusterPK, targetClusterPK, label.getHdfsLocations()));
          hasHiveTable = hasHiveTable || CollectionUtils.isNotEmpty(
              rmPolicyService.filterReplicatedHiveTables(sourceClusterPK, targetClusterPK, label.getHiveTables()));
          hasHBaseTable = hasHBaseTable || CollectionUtils.isNotEmpty(
              rmPolicyService.filterReplicatedHBaseTables(sourceClusterPK, targetClusterPK, label.getHBaseTables()));

          if (hasHdfsLocation && hasHiveTable && hasHBaseTable) {
            break;
          }
        }

        // Only Hive SQL files ready for transition count, while any Oozie job definition counts.
        // Spark executions count only when their properties are non-null.
        Optional<HiveSQLFile> hasHiveWorkload = labels.stream()
            .flatMap(label -> label.getHiveSQLFiles().stream())
            .filter(HiveSQLFile::isReadyForTransition)
            .findFirst();

        Optional<OozieJobDefinition> hasOozieWorkload = labels.stream()
            .flatMap(label -> label.getOozieJobDefinitions().stream())
            .findFirst();

        Optional<SparkAppExecution> hasSparkApp = labels.stream()
            .flatMap(label -> label.getSparkAppExecutions().stream())
            .filter(sf -> sf.getSparkAppExecutionProperties() != null)
            .findFirst();

        return TransitionAdditionalParam.builder()
            .additionalRequestProperties(additionalRequestProperties)
            .hdfsDataToMigrate(hasHdfsLocation)
            .hiveDataToMigrate(hasHiveTable)
            .hbaseDataToMigrate(hasHBaseTable)
            .hiveWorkloadToMigrate(hasHiveWorkload.isPresent())
            .oozieWorkloadToMigrate(hasOozieWorkload.isPresent())
            .sparkWorkloadToMigrate(hasSparkApp.isPresent())
            .build();
      } catch (Exception e) {
        // Any failure from the policy filters or the label getters becomes an ApiException
        // carrying the original message.
        throw new ApiException("Wrong policy creation properties!\n%s".formatted(e.getMessage()));
      }
    }

    return TransitionAdditionalParamService.super.create(source, target, additionalRequestProperties);
  }

  /**
   * Returns an empty set when the properties are null, when neither key is present, or when the
   * chosen key's value is null.
   */
  private Set<Label> getSelectedLabels(SourcePK sourceId, Map<String, Object> additionalRequestProperties) {
    Set<Label> labels = new HashSet<>();

    if (additionalRequestProperties == null) {
      return labels;
    }

    if (additionalRequestProperties.containsKey(CREATE_RM_POLICIES)) {
      Object createRmPoliciesValue = additionalRequestProperties.get(CREATE_RM_POLICIES);
      if (createRmPoliciesValue != null) {
        // convertValue maps the raw value, such as a list of maps parsed from JSON, to
        // CreateRMPolicyRequest objects; a value of the wrong shape makes Jackson throw
        // IllegalArgumentException.
        List<CreateRMPolicyRequest> policyRequestList = objectMapper.convertValue(createRmPoliciesValue, new TypeReference<>() {});

        // For each request, labels found by name (validated below) and labels found by id are
        // merged into the one set.
        labels.addAll(
          policyRequestList.stream()
            .flatMap(createRMPolicyRequest ->
              Stream.concat(
                getValidLabelsByName(sourceId, createRMPolicyRequest.getSelectedLabelNames()).stream(),
                labelProvider.getLabelByIdList(sourceId, createRMPolicyRequest.getSelectedLabelIds()).stream())
            )
            .collect(Collectors.toSet()));
      }
    } else if (additionalRequestProperties.containsKey(SELECTED_LABELS)) {
      Object selectedLabels = additionalRequestProperties.get(SELECTED_LABELS);
      if (selectedLabels != null) {
        // "a,b" becomes ["a", "b"]; names are not trimmed, so "a, b" looks up " b".
        String[] selectedLabelNames = selectedLabels.toString().split(",");
        labels.addAll(getValidLabelsByName(sourceId, List.of(selectedLabelNames)));
      }
    }

    return labels;
  }

  /**
   * Reuses the request-time selection for a saved transition inside a transaction, and returns an
   * empty set when the transition has no additional param.
   */
  @Transactional
  public Set<Label> getSelectedLabels(Transition transition) {
    if (transition.getAdditionalParam() == null) {
      return Collections.emptySet();
    }

    // Label lookups are scoped to a source, so the key is rebuilt from the transition's own source
    // ids.
    SourcePK sourceId = SourcePK.builder()
        .sourceClusterId(transition.getSourceClusterId())
        .sourceServerId(transition.getSourceServerId())
        .build();

    return getSelectedLabels(sourceId, transition.getAdditionalParam().getAdditionalRequestProperties());
  }

  /**
   * Looks up labels by name and throws a ValidationException listing each requested name that is
   * not among the returned labels' names. For example, requesting x and y when only x exists
   * reports "y".
   */
  private List<Label> getValidLabelsByName(SourcePK sourceId, List<String> selectedLabelNames) {
    List<Label> labels = labelProvider.getLabelByNameList(sourceId, selectedLabelNames);

    List<String> validLabelNames = labels.stream()
      .map(Label::getName)
      .collect(Collectors.toList());

    List<String> invalidLabelNames = selectedLabelNames.stream()
      .filter(name -> !validLabelNames.contains(name))
      .collect(Collectors.toList());

    if (CollectionUtils.isNotEmpty(invalidLabelNames)) {
      throw new ValidationException("Invalid label(s) selected: %s".formatted(String.join(",", invalidLabelNames)));
    }

    return labels;
  }

}
