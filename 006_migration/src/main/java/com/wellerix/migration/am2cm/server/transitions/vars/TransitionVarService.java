/*
 * Manages the variables stored for a transition under the group "TRANSITION_VAR". It builds them
 * from variable definitions chosen by the source cluster's current version, reads them back (all
 * of them, or only those with a UI field type name), overwrites their values from generated extra
 * vars or from edited UI views, and copies them to another transition. Every path except cloning
 * hands its list to the history archive, and a failure there is only logged. Values are stored as
 * serialized TransitionVarValue records converted through TransitionVarUtils, and saving UI edits
 * also writes the changed real values out through ExtraVarsManager.
 */
package com.wellerix.migration.am2cm.server.transitions.vars;

import com.wellerix.migration.am2cm.server.ambari.clusters.SourceClusterService;
import com.wellerix.migration.am2cm.server.ansible.ExtraVarsGenerator;
import com.wellerix.migration.am2cm.server.ansible.ExtraVarsManager;
import com.wellerix.migration.am2cm.server.ansible.vars.VarDefinitionService;
import com.wellerix.migration.am2cm.server.ansible.vars.VarDefinitions;
import com.wellerix.migration.am2cm.server.transitions.fields.TransitionUIFieldTypeService;
import com.wellerix.migration.cma.commons.ansible.vars.VarUtils;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUIFieldType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionVar;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionVarValue;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class TransitionVarService {

	private static final Logger LOGGER = LoggerFactory.getLogger(TransitionVarService.class);

	private final TransitionVarRepository transitionVarRepository;

	private final TransitionUIFieldTypeService transitionUIFieldTypeService;

	private final VarDefinitionService varDefinitionService;

	private final SourceClusterService sourceClusterService;

	private final ExtraVarsManager extraVarsManager;

	private final TransitionVarHistoryService transitionVarHistoryService;

	/**
	 * Evaluates each definition's whenExpr while vars are being created.
	 */
	private final ExpressionEvaluatorService expressionEvaluatorService;

	public TransitionVarService(TransitionVarRepository transitionVarRepository,
			TransitionUIFieldTypeService transitionUIFieldTypeService,
			VarDefinitionService varDefinitionService,
			SourceClusterService sourceClusterService,
			ExtraVarsManager extraVarsManager,
			TransitionVarHistoryService transitionVarHistoryService,
			ExpressionEvaluatorService expressionEvaluatorService) {
		this.transitionVarRepository = transitionVarRepository;
		this.transitionUIFieldTypeService = transitionUIFieldTypeService;
		this.varDefinitionService = varDefinitionService;
		this.sourceClusterService = sourceClusterService;
		this.extraVarsManager = extraVarsManager;
		this.transitionVarHistoryService = transitionVarHistoryService;
		this.expressionEvaluatorService = expressionEvaluatorService;
	}

	@Transactional
	public List<TransitionVar> createTransitionVars(String varsDefinitionPath, Transition transition, Set<String> clusterServices) {
		final Long transitionId = transition.getId();
		final SourceCluster sourceCluster = sourceClusterService.getSourceCluster(transition.getSourceServerId(), transition.getSourceClusterId());
		// The definitions depend on the source cluster's current version, so that cluster is
		// looked up before anything is built.
		final VarDefinitions varDefinitions = varDefinitionService.getVarDefinition(varsDefinitionPath, sourceCluster.getCurrentVersion());
		// UI field types are created for this transition first and keyed by name so each var can
		// be linked to its type; Collectors.toMap throws IllegalStateException if two share a
		// name.
		final Map<String, TransitionUIFieldType> uiFieldTypeMap = transitionUIFieldTypeService.create(transitionId, varDefinitions).stream()
				.collect(Collectors.toMap(TransitionUIFieldType::getFieldTypeName, Function.identity()));
		// A missing extra vars list yields no vars. A definition is kept only when whenExpr is
		// blank or evaluates to exactly Boolean.TRUE, so false, null or the string "true" all drop
		// it.
		final List<TransitionVar> transitionVars = Optional.ofNullable(varDefinitions.getExtraVars()).orElse(Collections.emptyList()).stream()
				.filter(varDefinition -> StringUtils.isBlank(varDefinition.getWhenExpr()) || Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(varDefinition.getWhenExpr())))
				.map(serviceVarDefinition -> new ImmutablePair<>(serviceVarDefinition.getServiceName(), serviceVarDefinition))
				.flatMap(entry -> {
					String serviceName = entry.getLeft();
					VarDefinitions.VarDefinition varDefinition = entry.getRight();
					return varDefinition.getVars().entrySet().stream()
							.map(varEntry -> {
								String varName = varEntry.getKey();
								// Stays null when the definition has no uiFields, and then
								// uiFieldTypeMap.get(null) also gives null; such vars are later
								// left out by getUITransitionVars.
								String fieldTypeName = null;
								if (!CollectionUtils.isEmpty(varDefinition.getUiFields())) {
									fieldTypeName = varDefinition.getUiFields().get(varName);
								}
								Object varMappingValue = varEntry.getValue();
								// A mapping value (or null) converts to NULL_ANSIBLE_VAR_VALUE,
								// and the raw mapping text is kept in the mapping column instead.
								TransitionVarValue transitionVarValue = TransitionVarUtils.toTransitionVarValue(varMappingValue);
								// Value and default start as the same TransitionVarValue instance.
								return TransitionVar.builder()
										.transitionId(transitionId)
										.name(varName)
										.mapping(VarUtils.isVarMapping(varMappingValue) ? varMappingValue.toString() : null)
										.value(transitionVarValue)
										.defaultValue(transitionVarValue)
										.serviceName(serviceName)
										.fieldTypeName(fieldTypeName)
										.uiFieldType(uiFieldTypeMap.get(fieldTypeName))
										.build();
							});
				})
				.collect(Collectors.toList());
		// Archiving runs before saveAll, and its failures are swallowed so they cannot stop the
		// creation.
		archiveTransitionVars(transitionId, transitionVars);
		return transitionVarRepository.saveAll(transitionVars);
	}

	/**
	 * Catches every exception from the history service and only logs it, so callers never see
	 * archive errors.
	 */
	private void archiveTransitionVars(Long transitionId, List<TransitionVar> transitionVars) {
		try {
			transitionVarHistoryService.archiveTransitionVars(transitionId, transitionVars);
		} catch (Exception ex) {
			LOGGER.error("An error occurred while archiving the transitionVars", ex);
		}
	}

	@Transactional
	public List<TransitionVar> getUITransitionVars(Transition transition) {
		return getUITransitionVars(transition.getId());
	}

	@Transactional
	public List<TransitionVar> getUITransitionVars(Long transitionId) {
		// A var counts as a UI var when its fieldTypeName is non-blank.
		return getTransitionVars(transitionId).stream()
				.filter(transitionVar -> !StringUtils.isBlank(transitionVar.getFieldTypeName()))
				.collect(Collectors.toList());
	}

	@Transactional
	public List<TransitionVar> getTransitionVars(Transition transition) {
		return getTransitionVars(transition.getId());
	}

	@Transactional
	public List<TransitionVar> getTransitionVars(Long transitionId) {
		return transitionVarRepository.getTransitionVarByTransitionIdAndGroupName(transitionId, "TRANSITION_VAR");
	}

	@Transactional
	public List<TransitionVar> updateTransitionVarValues(Transition transition, ExtraVarsGenerator.ExtraVarsContent extraVarsContent) {
		final Map<String, Object> extraVars = extraVarsContent.getProperties();
		// Only vars whose name is a key of the generated properties are touched. A key present
		// with a null value becomes NULL_ANSIBLE_VAR_VALUE, and the new value also becomes the
		// default.
		final List<TransitionVar> transitionVars = transitionVarRepository.saveAll(getTransitionVars(transition).stream()
				.filter(transitionVar -> extraVars.containsKey(transitionVar.getName()))
				.peek(transitionVar -> {
					Object varValue = extraVars.get(transitionVar.getName());
					transitionVar.setValue(TransitionVarUtils.toTransitionVarValue(varValue));
					transitionVar.setDefaultValue(TransitionVarUtils.toTransitionVarValue(varValue));
				}).collect(Collectors.toList()));
		archiveTransitionVars(transition.getId(), transitionVars);
		return transitionVars;
	}

	@Transactional
	public List<TransitionVar> saveUITransitionVars(Transition transition, List<TransitionVarView> transitionVarViews) {
		// View names must be unique, otherwise toMap throws IllegalStateException.
		final Map<String, TransitionVarView> varViewMap = transitionVarViews.stream()
				.collect(Collectors.toMap(TransitionVarView::getName, Function.identity()));
		final Long transitionId = transition.getId();
		final List<TransitionVar> modifiedTransitionVars = transitionVarRepository.saveAll(getUITransitionVars(transitionId).stream()
				.filter(var -> varViewMap.containsKey(var.getName()))
				.filter(var -> {
					Object existingValue = TransitionVarUtils.getRealValue(var.getValue());
					Object modifiedValue = varViewMap.get(var.getName()).getValue();
					return !Objects.equals(existingValue, modifiedValue);
				})
				.peek(var -> {
					Object varValue = varViewMap.get(var.getName()).getValue();
					TransitionVarValue modifiedTransitionVarValue = TransitionVarUtils.toTransitionVarValue(varValue);
					TransitionVarValue transitionVarValue = var.getValue();
					// An existing real record is updated in place, replacing only its varValue
					// string and keeping its stored varType. A record equal to
					// NULL_ANSIBLE_VAR_VALUE is replaced rather than mutated, because that
					// constant is one instance shared by every var.
					if (null != transitionVarValue && !Objects.equals(transitionVarValue, TransitionVarUtils.NULL_ANSIBLE_VAR_VALUE)) {
						transitionVarValue.setVarValue(modifiedTransitionVarValue.getVarValue());
					} else {
						var.setValue(modifiedTransitionVarValue);
					}
					// The default follows the same rule, so after a UI save the default matches
					// the edited value.
					TransitionVarValue defaultValue = var.getDefaultValue();
					if (null != defaultValue && !Objects.equals(defaultValue, TransitionVarUtils.NULL_ANSIBLE_VAR_VALUE)) {
						defaultValue.setVarValue(modifiedTransitionVarValue.getVarValue());
					} else {
						var.setDefaultValue(modifiedTransitionVarValue);
					}
				})
				.collect(Collectors.toList()));
		archiveTransitionVars(transitionId, modifiedTransitionVars);
		// Only the modified vars are written out, not the whole set.
		writeExtraVars(transition, modifiedTransitionVars);
		return modifiedTransitionVars;
	}

	private void writeExtraVars(Transition transition, List<TransitionVar> modifiedTransitionVars) {
		// A three-argument collect into a HashMap is used because getRealValue can return null,
		// and Collectors.toMap rejects null values with a NullPointerException.
		Map<String, Object> properties = modifiedTransitionVars.stream()
				.collect(HashMap::new, (map, transitionVar) -> map.put(transitionVar.getName(), TransitionVarUtils.getRealValue(transitionVar.getValue())), HashMap::putAll);
		extraVarsManager.write(transition, properties);
	}

	@Transactional
	public List<TransitionVar> cloneTransitionVars(Long oldTransitionId, Long newTransitionId) {
		// UI field types are cloned before the vars. The copies carry fieldTypeName and groupName,
		// but no uiFieldType is set on them.
		transitionUIFieldTypeService.clone(oldTransitionId, newTransitionId);
		// saveAllAndFlush pushes the copies to the database right away instead of waiting for the
		// commit.
		return transitionVarRepository.saveAllAndFlush(getTransitionVars(oldTransitionId).stream()
				.map(transitionVar -> TransitionVar.builder()
						.transitionId(newTransitionId)
						.name(transitionVar.getName())
						.mapping(transitionVar.getMapping())
						.value(transitionVar.getValue())
						.defaultValue(transitionVar.getDefaultValue())
						.serviceName(transitionVar.getServiceName())
						.fieldTypeName(transitionVar.getFieldTypeName())
						.groupName(transitionVar.getGroupName())
						.build())
				.collect(Collectors.toList()));
	}
}
