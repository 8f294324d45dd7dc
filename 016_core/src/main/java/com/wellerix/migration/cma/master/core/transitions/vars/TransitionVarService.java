/*
 * Builds, reads and updates the per-transition variables that feed a transition's extra vars.
 * createTransitionVars expands a var definition, chosen by the source cluster's current version,
 * into TransitionVar rows and links them to newly created UI field types.
 * updateTransitionVarValues copies values from generated extra-vars content back onto the stored
 * vars. saveUITransitionVars applies user edits, keeps password values as stored credentials and
 * writes the changed vars out through ExtraVarsManager. All three write paths pass the vars to the
 * history service, whose failures are only logged; values are converted through
 * TransitionVarUtils.
 */
package com.wellerix.migration.cma.master.core.transitions.vars;

import com.wellerix.migration.cma.master.commons.credentials.VaultConfigProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.transitions.FieldType;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUIFieldType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionVar;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionVarValue;
import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.master.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.master.commons.utils.VarUtils;
import com.wellerix.migration.cma.master.core.ansible.ExtraVarsGenerator;
import com.wellerix.migration.cma.master.core.ansible.ExtraVarsManager;
import com.wellerix.migration.cma.master.core.ansible.vars.TransitionVarDefinitionService;
import com.wellerix.migration.cma.master.core.ansible.vars.VarDefinition;
import com.wellerix.migration.cma.master.core.ansible.vars.VarDefinitions;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.sources.clusters.SourceClusterService;
import com.wellerix.migration.cma.master.core.transitions.fields.TransitionUIFieldTypeService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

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

  private final TransitionVarDefinitionService transitionVarDefinitionService;

  private final SourceClusterService sourceClusterService;

  private final ExtraVarsManager extraVarsManager;

  private final TransitionVarHistoryService transitionVarHistoryService;

  private final ExpressionEvaluatorService expressionEvaluatorService;

  private final CredentialService credentialService;

  private final VaultConfigProvider vaultConfigProvider;

  public TransitionVarService(TransitionVarRepository transitionVarRepository, TransitionUIFieldTypeService transitionUIFieldTypeService, TransitionVarDefinitionService transitionVarDefinitionService,
      SourceClusterService sourceClusterService, ExtraVarsManager extraVarsManager, TransitionVarHistoryService transitionVarHistoryService, ExpressionEvaluatorService expressionEvaluatorService, CredentialService credentialService, @Nullable VaultConfigProvider vaultConfigProvider) {
    this.transitionVarRepository = transitionVarRepository;
    this.transitionUIFieldTypeService = transitionUIFieldTypeService;
    this.transitionVarDefinitionService = transitionVarDefinitionService;
    this.sourceClusterService = sourceClusterService;
    this.extraVarsManager = extraVarsManager;
    this.transitionVarHistoryService = transitionVarHistoryService;
    this.expressionEvaluatorService = expressionEvaluatorService;
    this.credentialService = credentialService;
    this.vaultConfigProvider = vaultConfigProvider;
  }

  /**
   * Each var that passes its service-level and var-level when-expressions becomes one
   * TransitionVar whose value and default value both start as the same converted object; the list
   * is archived and then saved.
   */
  @Transactional
  public List<TransitionVar> createTransitionVars(String varsDefinitionPath, Transition transition,
      Set<String> clusterServices) {
    Long transitionId = transition.getId();
    Cluster sourceCluster =
      sourceClusterService.getCluster(transition.getSourceServerId(), transition.getSourceClusterId());
    VarDefinitions varDefinitions =
      transitionVarDefinitionService.getVarDefinition(varsDefinitionPath, sourceCluster.getCurrentVersion());
    // Collectors.toMap throws IllegalStateException if two created field types share a name, so
    // field type names must be unique within one definition.
    Map<String, TransitionUIFieldType> uiFieldTypeMap = transitionUIFieldTypeService.create(transitionId, varDefinitions)
      .stream().collect(Collectors.toMap(TransitionUIFieldType::getFieldTypeName, Function.identity()));
    // A service is kept when its when-expression is blank or evaluates to Boolean true; any other
    // result, including a non-Boolean one, drops all of its vars.
    List<TransitionVar> transitionVars = Optional.ofNullable(varDefinitions.getExtraVars()).orElse(Collections.emptyList())
      .stream()
      .filter(serviceVarDefinition -> StringUtils.isBlank(serviceVarDefinition.getWhenExpr())
                                      || Objects.equals(true,
        expressionEvaluatorService.evaluate(serviceVarDefinition.getWhenExpr())))
      .map(serviceDefinition -> ImmutablePair.<String, VarDefinitions.ServiceVarDefinition>of(
        serviceDefinition.getServiceName(), serviceDefinition))
      .flatMap(entry -> {
        String serviceName = entry.getLeft();
        VarDefinitions.ServiceVarDefinition serviceVarDefinition = entry.getRight();
        return serviceVarDefinition.getVars().entrySet().stream()
          .filter(varEntry -> varEntry.getValue().getWhenExpr() == null
                              || Objects.equals(true,
            expressionEvaluatorService.evaluate(varEntry.getValue().getWhenExpr())))
          .map(varEntry -> {
            String varName = varEntry.getKey();
            String fieldTypeName = null;
            // The UI field name is looked up by the definition's var key; vars without an entry
            // keep a null fieldTypeName and are later left out of the UI lists.
            if (!CollectionUtils.isEmpty(serviceVarDefinition.getUiFields())) {
              fieldTypeName = serviceVarDefinition.getUiFields().get(varName);
            }
            VarDefinition varDefinition = varEntry.getValue();
            Object varMappingValue = varDefinition.getValue();
            TransitionUIFieldType uiFieldType = null;
            if (fieldTypeName != null) {
              // Assumes every UI field name in the definition has a field type created above,
              // since the result is dereferenced on the next line.
              uiFieldType = uiFieldTypeMap.get(fieldTypeName);
              if (uiFieldType.getFieldType() == FieldType.PASSWORD) {
                if (vaultConfigProvider != null && vaultConfigProvider.isVaultEnabled()) {
                  // With vault enabled, password vars are stored under a prefixed name while
                  // defVarName keeps the definition key; for example, db_pass is stored as
                  // secret_path_db_pass.
                  varName = "secret_path_" + varName;
                }
              }
            }
            // Var mappings and null become NULL_ANSIBLE_VAR_VALUE, and the mapping text itself is
            // kept separately in the mapping field.
            TransitionVarValue transitionVarValue = TransitionVarUtils.toTransitionVarValue(varMappingValue);
            return TransitionVar.builder()
              .transitionId(transitionId)
              .name(varName)
              .defVarName(varEntry.getKey())
              .mapping(VarUtils.isVarMapping(varMappingValue) ? varMappingValue.toString() : null)
              .value(transitionVarValue)
              .defaultValue(transitionVarValue)
              .serviceName(serviceName)
              .fieldTypeName(fieldTypeName)
              .uiFieldType(uiFieldType)
              .build();
          });
      }).toList();
    // Archiving here runs on the built, unsaved list, whereas the two update paths archive the
    // list returned by saveAll.
    archiveTransitionVars(transitionId, transitionVars);
    return transitionVarRepository.saveAll(transitionVars);
  }

  /**
   * Archiving is best-effort: any exception is logged and swallowed so that the caller goes on to
   * save or write.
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

  /**
   * Vars without a fieldTypeName are stored for extra vars but are not offered for editing in the
   * UI.
   */
  private List<TransitionVar> getUITransitionVars(Long transitionId) {
    return getTransitionVarsInternal(transitionId).stream()
      .filter(transitionVar -> !StringUtils.isBlank(transitionVar.getFieldTypeName()))
      .toList();
  }

  @Transactional
  public List<TransitionVar> getTransitionVars(Long transitionId) {
    return getTransitionVarsInternal(transitionId);
  }

  /**
   * Only vars in the "TRANSITION_VAR" group are read, so vars stored under other group names are
   * never touched by this service.
   */
  private List<TransitionVar> getTransitionVarsInternal(Long transitionId) {
    return transitionVarRepository.getTransitionVarByTransitionIdAndGroupName(transitionId,
      "TRANSITION_VAR");
  }

  /**
   * Only vars whose stored name is a key in the extra-vars properties are updated; both value and
   * default value are overwritten with the new value.
   */
  @Transactional
  public void updateTransitionVarValues(Transition transition, ExtraVarsGenerator.ExtraVarsContent extraVarsContent) {
    Map<String, Object> extraVars = extraVarsContent.getProperties();
    List<TransitionVar> transitionVars =
      getTransitionVarsInternal(transition.getId()).stream().filter(transitionVar -> extraVars.containsKey(transitionVar.getName())).toList();
    transitionVars.forEach(transitionVar -> {
      // Vars without a linked UI field type are reloaded from the repository before being changed;
      // vars that have one are updated as loaded.
      if (transitionVar.getUiFieldType() == null) {
        transitionVarRepository.refresh(transitionVar);
      }
      Object varValue = extraVars.get(transitionVar.getName());
      // A non-blank password value is not stored as plain text but replaced by a reference to the
      // credential already recorded for this var, so such a credential must exist; a null or blank
      // password value is stored as given.
      if (transitionVar.getUiFieldType() != null
          && transitionVar.getUiFieldType().getFieldType() == FieldType.PASSWORD
          && varValue != null && StringUtils.isNotBlank(varValue.toString())) {
        Credential credential =
          credentialService.getVarCredential(transition.getId(), transitionVar.getName());
        varValue = "cma::credentials::" + credential.getName();
      }
      transitionVar.setValue(TransitionVarUtils.toTransitionVarValue(varValue));
      transitionVar.setDefaultValue(TransitionVarUtils.toTransitionVarValue(varValue));
    });
    transitionVars = transitionVarRepository.saveAll(transitionVars);
    archiveTransitionVars(transition.getId(), transitionVars);
  }

  /**
   * Saves the plain value as the var's credential and returns the reference string stored in its
   * place.
   */
  private Object saveTransitionVarCredential(TransitionVar transitionVar, String varValue) {
    Credential credential =
      credentialService.saveVarCredential(transitionVar.getTransitionId(), transitionVar.getName(), varValue);
    return "cma::credentials::" + credential.getName();
  }

  @Transactional
  public List<TransitionVar> saveUITransitionVars(Transition transition, List<ExecutionVarView> executionVarViews) {
    // Duplicate view names make toMap throw, so each submitted var name must appear only once.
    Map<String, ExecutionVarView> varViewMap = executionVarViews.stream()
      .collect(Collectors.toMap(ExecutionVarView::getName, Function.identity()));
    Long transitionId = transition.getId();
    List<TransitionVar> transitionVars = getUITransitionVars(transitionId).stream()
        .filter(transitionVar -> varViewMap.containsKey(transitionVar.getName()))
        .filter(transitionVar -> {
          Object modifiedValue = varViewMap.get(transitionVar.getName()).getValue();
          // Values that DataMaskingUtils reports as masked for the field type are skipped, leaving
          // the stored value unchanged.
          if (DataMaskingUtils.isMaskedVarValue(transitionVar.getUiFieldType().getFieldType(),
            modifiedValue)) {
            return false;
          }
          // The stored value is decoded before the comparison, so its type matters: a stored
          // Integer 8080 equals a submitted Integer 8080 and is skipped, but does not equal a
          // submitted String "8080".
          Object existingValue = TransitionVarUtils.getRealValue(transitionVar.getValue());
          return !Objects.equals(existingValue, modifiedValue);
        })
      .toList();
    transitionVars.forEach(transitionVar -> {
      Object varValue = varViewMap.get(transitionVar.getName()).getValue();
      setTransitionVar(transitionVar, varValue);
    });
    List<TransitionVar> savedTransitionVars = transitionVarRepository.saveAll(transitionVars);
    archiveTransitionVars(transitionId, savedTransitionVars);
    // Only the changed vars are written to extra vars, not the whole set.
    writeExtraVars(transition, savedTransitionVars);

    return savedTransitionVars;
  }

  private void setTransitionVar(TransitionVar transitionVar, Object varValue) {
    // A non-blank password is replaced by a saved credential reference, while a null or blank one
    // deletes the var's credential and is stored as given.
    if (transitionVar.getUiFieldType().getFieldType() == FieldType.PASSWORD) {
      if (varValue != null && !StringUtils.isBlank(varValue.toString())) {
        varValue = saveTransitionVarCredential(transitionVar, varValue.toString());
        // If the stored value already holds the same reference, the var is left as it is.
        if (transitionVar.getValue() != null && Objects.equals(transitionVar.getValue().getVarValue(), varValue)) {
          return;
        }
      } else {
        credentialService.deleteVarCredential(transitionVar.getTransitionId(), transitionVar.getName());
      }
    }
    TransitionVarValue modifiedTransitionVarValue = TransitionVarUtils.toTransitionVarValue(varValue);
    TransitionVarValue transitionVarValue = transitionVar.getValue();
    // The NULL_ANSIBLE_VAR_VALUE constant is shared by many vars, so it is replaced rather than
    // mutated; a real value object is updated in place instead.
    if (transitionVarValue != null && !Objects.equals(transitionVarValue, TransitionVarUtils.NULL_ANSIBLE_VAR_VALUE)) {
      transitionVarValue.setVarValue(modifiedTransitionVarValue.getVarValue());
    } else {
      transitionVar.setValue(modifiedTransitionVarValue);
    }
    TransitionVarValue defaultValue = transitionVar.getDefaultValue();
    if (defaultValue != null && !Objects.equals(defaultValue, TransitionVarUtils.NULL_ANSIBLE_VAR_VALUE)) {
      defaultValue.setVarValue(modifiedTransitionVarValue.getVarValue());
    } else {
      transitionVar.setDefaultValue(modifiedTransitionVarValue);
    }
  }

  private void writeExtraVars(
    Transition transition,
    List<TransitionVar> modifiedTransitionVars) {
    // Builds the property map for extra vars from only the vars passed in, keyed by var name. A
    // cleared var is written with a null value.
    Map<String, Object> properties = new HashMap<>();
    modifiedTransitionVars.forEach(transitionVar -> {
          TransitionVarValue transitionVarValue =
            Optional.ofNullable(transitionVar.getValue()).orElse(new TransitionVarValue());
          // Credential references are resolved, and the credential's secret key is written instead
          // of the reference string.
          if (credentialService.isCredentialValue(transitionVarValue.getVarValue())) {
            Credential varCredential =
              credentialService.getVarCredentialFromValue(transitionVarValue.getVarValue());
            properties.put(transitionVar.getName(), varCredential.getSecretKey());
          } else {
            properties.put(transitionVar.getName(), TransitionVarUtils.getRealValue(transitionVarValue));
          }
        });
    extraVarsManager.write(transition, properties);
  }

}
