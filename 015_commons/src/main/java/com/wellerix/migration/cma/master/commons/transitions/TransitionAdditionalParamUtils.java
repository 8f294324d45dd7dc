/*
 * Resolves label selections carried in additional request properties into plan or cluster labels,
 * rejecting any name that matches no existing label. For plans, the createRMPolicies entry is
 * converted with Jackson into CreateRMPolicyRequest objects, whose selected names and ids are
 * looked up through PlanLabelProvider. For clusters, the selectedLabels entry is a comma-separated
 * string resolved through ClusterLabelProvider. Both name lookups follow one rule: the provider
 * result is compared with the requested names, and a ValidationException lists the ones it lacks.
 */
package com.wellerix.migration.cma.master.commons.transitions;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.plans.PlanLabelProvider;
import com.wellerix.migration.cma.master.commons.replicationmanager.CreateRMPolicyRequest;
import com.wellerix.migration.cma.master.commons.sources.labels.ClusterLabelProvider;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import jakarta.validation.constraints.NotNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

@Validated
@RequiredArgsConstructor
@Component
public class TransitionAdditionalParamUtils {
    /**
     * Created here rather than injected, with JavaTimeModule registered so java.time fields in
     * policy requests can be converted.
     */
    private final ObjectMapper objectMapper = new ObjectMapper().registerModule(new JavaTimeModule());
    private final PlanLabelProvider planLabelProvider;
    private final ClusterLabelProvider clusterLabelProvider;

    /**
     * Returns an empty mutable set when the properties are null or hold no non-null
     * createRMPolicies value. Otherwise each policy contributes labels found by name, which are
     * validated so an unknown name throws, and labels found by id, which are not validated here.
     * The set merges labels repeated across policies or found both ways, per PlanLabel equality.
     */
    public Set<PlanLabel> getPlanLabelsFromCreateRmPolicies(@NotNull Long planId, Map<String, Object> additionalRequestProperties) {
        Set<PlanLabel> planLabels = new HashSet<>();
        if (additionalRequestProperties == null) {
            return planLabels;
        }
        if (additionalRequestProperties.containsKey(TransitionAdditionalParamService.CREATE_RM_POLICIES)) {
            Object CreateRmPoliciesValue = additionalRequestProperties.get(TransitionAdditionalParamService.CREATE_RM_POLICIES);
            if (CreateRmPoliciesValue != null) {
                // The anonymous TypeReference takes List<CreateRMPolicyRequest> from the
                // assignment target, so Jackson builds typed requests instead of plain maps.
                List<CreateRMPolicyRequest> policyRequestList = objectMapper.convertValue(
                        CreateRmPoliciesValue,
                        new TypeReference<>() {
                        }
                );
                planLabels.addAll(policyRequestList.stream().flatMap(createRMPolicyRequest ->
                        Stream.concat(
                                getValidLabelsByName(planId, createRMPolicyRequest.getSelectedLabelNames()).stream(),
                                planLabelProvider.getLabelByIdList(planId, createRMPolicyRequest.getSelectedLabelIds()).stream())
                ).collect(Collectors.toSet()));
            }
        }
        return planLabels;
    }

    /**
     * Matching is exact and case-sensitive through List.contains. Every requested name absent from
     * the provider result is listed in the exception, joined by comma and space. E.g. requesting
     * a, b, c when only a exists throws Invalid label(s) selected: b, c.
     */
    public List<PlanLabel> getValidLabelsByName(@NotNull Long planId, @NotNull List<String> selectedLabelNames) {
        List<PlanLabel> planLabels = planLabelProvider.getLabelByNameList(planId, selectedLabelNames);
        List<String> validLabelNames = planLabels.stream().map(Label::getName).toList();
        String invalidLabelNames = selectedLabelNames.stream()
                .filter(name -> !validLabelNames.contains(name))
                .collect(Collectors.joining(", "));
        if (StringUtils.isNotEmpty(invalidLabelNames)) {
            throw new ValidationException("Invalid label(s) selected: %s".formatted(invalidLabelNames));
        }
        return planLabels;
    }

    public List<ClusterLabel> getClusterLabels(@NotNull ManagedClusterPK managedClusterId,
            @NotNull Map<String, Object> additionalRequestProperties) {
        // A missing or null selectedLabels gives an empty list, and so does a blank string.
        // Otherwise toString() is split on commas without trimming, so in a, b the second name is
        // looked up with its leading space.
        return Optional.ofNullable(additionalRequestProperties.get(TransitionAdditionalParamService.SELECTED_LABELS))
                .map(selectedLabels -> {
                    String selectedLabelsString = selectedLabels.toString();
                    if (StringUtils.isBlank(selectedLabelsString)) {
                        return Collections.<ClusterLabel>emptyList();
                    }
                    String[] selectedLabelNames = selectedLabelsString.split(",");
                    return getValidLabelsByName(managedClusterId, List.of(selectedLabelNames));
                }).orElse(Collections.emptyList());
    }

    /**
     * Cluster version of the name check with the same rule, except the missing names are joined by
     * a comma with no space.
     */
    public List<ClusterLabel> getValidLabelsByName(@NotNull ManagedClusterPK managedClusterId,
            @NotNull List<String> selectedLabelNames) {
        List<ClusterLabel> clusterLabels = clusterLabelProvider.getLabelByNameList(managedClusterId, selectedLabelNames);
        List<String> validLabelNames = clusterLabels.stream().map(Label::getName).toList();
        List<String> invalidLabelNames = selectedLabelNames.stream()
                .filter(name -> !validLabelNames.contains(name))
                .toList();
        if (CollectionUtils.isNotEmpty(invalidLabelNames)) {
            throw new ValidationException("Invalid label(s) selected: %s".formatted(String.join(",", invalidLabelNames)));
        }
        return clusterLabels;
    }

}
