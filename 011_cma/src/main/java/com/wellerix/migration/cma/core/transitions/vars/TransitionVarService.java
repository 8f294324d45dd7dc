/*
 * Builds, reads, updates and clones the per-transition variables that feed Ansible extra vars, and
 * persists them through TransitionVarRepository. Created, updated and UI-saved batches are also
 * recorded through the history service. createTransitionVars evaluates the var definitions into
 * TransitionVar rows, linking each row to a UI field type created in the same call.
 * saveUITransitionVars and updateTransitionVarValues later change those rows' values and replace
 * non-blank password values with credential references. The UI save path also writes the changed
 * values into the extra vars file, turning credential references into secret keys first.
 * TransitionVarUtils converts between raw Objects and the stored string-plus-type-name form that
 * is used in comparisons and writes.
 */
package com.wellerix.migration.cma.core.transitions.vars;

import com.wellerix.migration.cma.commons.credentials.VaultConfigProvider;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.transitions.FieldType;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUIFieldType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionVar;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionVarValue;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.commons.utils.VarUtils;
import com.wellerix.migration.cma.core.ansible.ExtraVarsGenerator;
import com.wellerix.migration.cma.core.ansible.ExtraVarsManager;
import com.wellerix.migration.cma.core.ansible.vars.TransitionVarDefinitionService;
import com.wellerix.migration.cma.core.ansible.vars.VarDefinition;
import com.wellerix.migration.cma.core.ansible.vars.VarDefinitions;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.sources.clusters.SourceClusterService;
import com.wellerix.migration.cma.core.transitions.fields.TransitionUIFieldTypeService;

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

/**
 * Service class for the variables of a Transition.
 */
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
    /**
     * Optional bean that may be null; when it is null, or Vault is disabled, password vars keep
     * their plain definition name at creation.
     */
    private final VaultConfigProvider vaultConfigProvider;

    public TransitionVarService(TransitionVarRepository transitionVarRepository,
                                TransitionUIFieldTypeService transitionUIFieldTypeService,
                                TransitionVarDefinitionService transitionVarDefinitionService,
                                SourceClusterService sourceClusterService,
                                ExtraVarsManager extraVarsManager,
                                TransitionVarHistoryService transitionVarHistoryService,
                                ExpressionEvaluatorService expressionEvaluatorService,
                                CredentialService credentialService,
                                @Nullable VaultConfigProvider vaultConfigProvider) {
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
     * Field types are created first so vars can link to them, then the var list is archived, then
     * saved. If field type creation returns two entries with the same name, Collectors.toMap
     * throws IllegalStateException.
     */
    @Transactional
    public List<TransitionVar> createTransitionVars(String varsDefinitionPath,
                                                    Transition transition,
                                                    Set<String> clusterServices) {
        Long transitionId = transition.getId();
        SourceCluster sourceCluster =
                sourceClusterService.getSourceCluster(transition.getSourceServerId(),
                        transition.getSourceClusterId());
        // Definitions are looked up by the given path together with the source cluster's current
        // version, so the cluster must be resolved first.
        VarDefinitions varDefinitions =
                transitionVarDefinitionService.getVarDefinition(varsDefinitionPath,
                        sourceCluster.getCurrentVersion());
        Map<String, TransitionUIFieldType> uiFieldTypeMap =
                transitionUIFieldTypeService.create(transitionId, varDefinitions)
                        .stream()
                        .collect(Collectors.toMap(TransitionUIFieldType::getFieldTypeName,
                                Function.identity()));

        // Get the list of transition vars
        List<TransitionVar> transitionVars = Optional.ofNullable(varDefinitions.getExtraVars())
                .orElse(Collections.emptyList())
                .stream()
                .filter(serviceVarDefinition -> StringUtils.isBlank(serviceVarDefinition.getWhenExpr())
                        || Objects.equals(Boolean.TRUE,
                        expressionEvaluatorService.evaluate(serviceVarDefinition.getWhenExpr())))
                .map(serviceServiceVarDefinition ->
                        new ImmutablePair<>(serviceServiceVarDefinition.getServiceName(),
                                serviceServiceVarDefinition))
                .flatMap(entry -> {
                    // Reached only for service definitions whose whenExpr is blank or evaluates to
                    // exactly Boolean.TRUE. A false, null or non-Boolean result drops all vars of
                    // that service, and a null extra vars list yields an empty result.
                    String serviceName = entry.getLeft();
                    VarDefinitions.ServiceVarDefinition serviceVarDefinition = entry.getRight();
                    // Each var gets its own whenExpr check. Unlike the service-level check, only a
                    // null expression skips evaluation here, so an empty string is still passed to
                    // the evaluator.
                    return serviceVarDefinition.getVars().entrySet()
                            .stream()
                            .filter(varEntry -> varEntry.getValue().getWhenExpr() == null || Objects.equals(Boolean.TRUE,
                                    expressionEvaluatorService.evaluate(varEntry.getValue().getWhenExpr())))
                            .map(varEntry -> {
                                String varName = varEntry.getKey();
                                String fieldTypeName = null;
                                // uiFields maps var names to field type names. A var missing from
                                // it, or a service without uiFields, keeps a null field type name,
                                // so getUITransitionVars will not return it.
                                if (!CollectionUtils.isEmpty(serviceVarDefinition.getUiFields())) {
                                    fieldTypeName = serviceVarDefinition.getUiFields().get(varName);
                                }
                                VarDefinition varDefinition = varEntry.getValue();
                                Object varMappingValue = varDefinition.getValue();
                                TransitionUIFieldType uiFieldType = null;
                                if (fieldTypeName != null) {
                                    uiFieldType = uiFieldTypeMap.get(fieldTypeName);
                                    /**
                                     * When Vault is enabled, password vars get the prefix
                                     * "secret_path_" in their name.
                                     */
                                    if (uiFieldType.getFieldType() == FieldType.PASSWORD
                                            && vaultConfigProvider != null
                                            && vaultConfigProvider.isVaultEnabled()) {
                                        // For example, a PASSWORD var "db_password" is stored
                                        // under the name "secret_path_db_password" when Vault is
                                        // enabled. defVarName still takes the unprefixed
                                        // definition key, so the two names differ only in this
                                        // case.
                                        varName = "secret_path_" + varName;
                                    }
                                }

                                // A var mapping value converts to the shared
                                // NULL_ANSIBLE_VAR_VALUE and is kept as its string in mapping
                                // instead. value and defaultValue start out as the very same
                                // instance.
                                TransitionVarValue transitionVarValue =
                                        TransitionVarUtils.toTransitionVarValue(varMappingValue);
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
                })
                .collect(Collectors.toList());
        // History is recorded with the not yet saved entities. An archive failure is only logged,
        // so the save below still runs.
        archiveTransitionVars(transitionId, transitionVars);
        // Save the new TransitionVars.
        return transitionVarRepository.saveAll(transitionVars);
    }

    /**
     * Catches every Exception and logs it with its stack trace, so a history failure does not
     * propagate to any of the three callers.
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
        // UI vars are the TRANSITION_VAR group rows with a non-blank field type name, which are
        // those linked to a UI field at creation.
        return getTransitionVars(transitionId)
                .stream()
                .filter(transitionVar -> !StringUtils.isBlank(transitionVar.getFieldTypeName()))
                .collect(Collectors.toList());
    }

    @Transactional
    public List<TransitionVar> getTransitionVars(Transition transition) {
        return getTransitionVars(transition.getId());
    }

    @Transactional
    public List<TransitionVar> getTransitionVars(Long transitionId) {
        // Only rows in the TRANSITION_VAR group are returned, and the UI, update and clone paths
        // all read through this method.
        return transitionVarRepository.getTransitionVarByTransitionIdAndGroupName(transitionId,
                "TRANSITION_VAR");
    }

    @Transactional
    public void updateTransitionVarValues(Transition transition,
                                          ExtraVarsGenerator.ExtraVarsContent extraVarsContent) {
        // Vars are matched by their stored name, which includes the secret_path_ prefix for Vault
        // password vars. Vars not named in extraVars are neither changed, saved nor archived.
        Map<String, Object> extraVars = extraVarsContent.getProperties();
        List<TransitionVar> transitionVars = transitionVarRepository.saveAll(
                getTransitionVars(transition)
                .stream()
                .filter(transitionVar -> extraVars.containsKey(transitionVar.getName()))
                .peek(transitionVar -> {

                    /** Reload the transitionVar when its UI field type is not loaded.
                     **/
                    if (transitionVar.getUiFieldType() == null) {
                        // Reloads the entity so its UI field type can be read. Without this, a var
                        // with an unloaded link would skip the password branch below and store its
                        // secret as plain text.
                        transitionVarRepository.refresh(transitionVar);
                    }
                    Object varValue = extraVars.get(transitionVar.getName());
                    // Only non-blank password values are replaced by the reference to the
                    // credential already stored for this transition and var name. A null or blank
                    // password is stored as given, and null converts to the empty constant.
                    if (transitionVar.getUiFieldType() != null
                        && transitionVar.getUiFieldType().getFieldType() == FieldType.PASSWORD
                        && varValue != null
                        && StringUtils.isNotBlank(varValue.toString())) {
                        Credential credential = credentialService
                                .getVarCredential(transition.getId(), transitionVar.getName());
                        varValue = "cma::credentials::" + credential.getName();
                    }

                    /**
                     * Update the transition var values in the existing transition
                     */
                    transitionVar.setValue(TransitionVarUtils.toTransitionVarValue(varValue));
                    // Each field gets its own converted object, so the extra vars content becomes
                    // both the current value and the new default.
                    transitionVar.setDefaultValue(TransitionVarUtils.toTransitionVarValue(varValue));
                })
                .collect(Collectors.toList()));
        // Archived after saving, with the saved entities.
        archiveTransitionVars(transition.getId(), transitionVars);
    }

    /**
     * Stores the raw password as a credential keyed by transition id and var name. It returns
     * "cma::credentials::" plus the credential name, and that reference is what gets persisted
     * instead of the secret.
     */
    private Object saveTransitionVarCredential(TransitionVar transitionVar, String varValue) {
        Credential credential = credentialService.saveVarCredential(transitionVar.getTransitionId(),
                transitionVar.getName(), varValue);
        return "cma::credentials::" + credential.getName();
    }

    @Transactional
    public List<TransitionVar> saveUITransitionVars(Transition transition,
                                                    List<TransitionVarView> transitionVarViews) {
        // Submitted views are keyed by name, so two views with the same name make Collectors.toMap
        // throw IllegalStateException.
        Map<String, TransitionVarView> varViewMap =
                transitionVarViews.stream()
                        .collect(Collectors.toMap(TransitionVarView::getName,
                                Function.identity()));

        final Long transitionId = transition.getId();
        // A UI var is modified, saved, archived and written to extra vars only when it appears in
        // the views, its submitted value is not a masked placeholder, and that value differs from
        // the stored one.
        List<TransitionVar> modifiedTransitionVars = transitionVarRepository.saveAll(
                getUITransitionVars(transitionId)
                        .stream()
                        .filter(var -> varViewMap.containsKey(var.getName()))
                        .filter(var -> {
                            Object modifiedValue = varViewMap.get(var.getName()).getValue();

                            /** If the var value was modified, check if the value is not a masked value to
                             *  avoid to override the real value of the TransitionVar.
                             *
                             **/
                            if (DataMaskingUtils
                                    .isMaskedVarValue(var.getUiFieldType().getFieldType(),
                                            modifiedValue)) {
                                return false;
                            }
                            // The stored JSON is deserialized with its recorded type before
                            // comparing. For example, varValue "8080" with type java.lang.Integer
                            // gives Integer 8080, so a submitted Integer 8080 counts as unchanged
                            // while the String "8080" counts as changed.
                            Object existingValue = TransitionVarUtils.getRealValue(var.getValue());
                            return !Objects.equals(existingValue, modifiedValue);
                        })
                        .peek(var -> {
                            Object varValue = varViewMap.get(var.getName()).getValue();

                            // For passwords, a cleared value deletes the stored credential and
                            // then stores the null or blank value itself. A non-blank value is
                            // saved as a credential and continues as its reference string.
                            if (var.getUiFieldType().getFieldType() == FieldType.PASSWORD) {
                                if (varValue == null || StringUtils.isBlank(varValue.toString())) {
                                    credentialService.deleteVarCredential(var.getTransitionId(), var.getName());
                                } else {
                                    varValue = saveTransitionVarCredential(var, varValue.toString());
                                    // When the stored reference already equals the new one, the
                                    // value fields stay as they are. The var still passed the
                                    // filter, so it is still saved, archived and written.
                                    if (var.getValue() != null && Objects.equals(var.getValue().getVarValue(), varValue)) {
                                        return;
                                    }
                                }
                            }
                            TransitionVarValue modifiedTransitionVarValue =
                                    TransitionVarUtils.toTransitionVarValue(varValue);
                            TransitionVarValue transitionVarValue = var.getValue();
                            // Values absent or equal to the shared empty constant are replaced
                            // rather than mutated. This keeps NULL_ANSIBLE_VAR_VALUE itself from
                            // ever being changed here.
                            if (transitionVarValue != null && !Objects.equals(transitionVarValue,
                                    TransitionVarUtils.NULL_ANSIBLE_VAR_VALUE)) {
                                transitionVarValue.setVarValue(modifiedTransitionVarValue.getVarValue());
                            } else {
                                var.setValue(modifiedTransitionVarValue);
                            }
                            // The default follows the same rule and always ends up with the
                            // submitted value. When value and default share one instance, as they
                            // do after creation, the call above has already updated it.
                            TransitionVarValue defaultValue = var.getDefaultValue();
                            if (defaultValue != null && !Objects.equals(defaultValue,
                                    TransitionVarUtils.NULL_ANSIBLE_VAR_VALUE)) {
                                defaultValue.setVarValue(modifiedTransitionVarValue.getVarValue());
                            } else {
                                var.setDefaultValue(modifiedTransitionVarValue);
                            }
                        })
                        .collect(Collectors.toList()));
        archiveTransitionVars(transitionId, modifiedTransitionVars);
        // Set the transition vars values in the extra vars file
        writeExtraVars(transition, modifiedTransitionVars);
        return modifiedTransitionVars;
    }

    private void writeExtraVars(Transition transition, List<TransitionVar> modifiedTransitionVars) {
        // A HashMap is used because cleared vars have null values
        Map<String, Object> properties = new HashMap<>();
        modifiedTransitionVars.forEach(transitionVar -> {
            // A missing value is treated as an empty one whose real value is null. The var is
            // therefore written with a null entry, which the HashMap allows, rather than left out.
            TransitionVarValue transitionVarValue = Optional.ofNullable(transitionVar.getValue())
                    .orElse(new TransitionVarValue());
            // Credential references are resolved to the credential's secret key, so the extra vars
            // get that key in place of the reference string.
            if (credentialService.isCredentialValue(transitionVarValue.getVarValue())) {
                Credential varCredential =
                        credentialService.getVarCredentialFromValue(transitionVarValue.getVarValue());
                properties.put(transitionVar.getName(), varCredential.getSecretKey());
            } else {
                properties.put(transitionVar.getName(), TransitionVarUtils.getRealValue(transitionVarValue));
            }
        });
        // Only the vars changed in this save are passed to the writer.
        extraVarsManager.write(transition, properties);
    }

    @Transactional
    public List<TransitionVar> cloneTransitionVars(Long oldTransitionId,
                                                   Long newTransitionId) {
        // UI field types are cloned before the vars, which keep the same names, including any
        // secret_path_ prefix. The copies carry fieldTypeName and groupName but no uiFieldType
        // link.
        transitionUIFieldTypeService.clone(oldTransitionId, newTransitionId);
        // saveAllAndFlush sends the inserts to the database at once rather than at commit. The
        // value and default objects are handed to the builder as they are.
        return transitionVarRepository.saveAllAndFlush(
                getTransitionVars(oldTransitionId)
                .stream()
                .map(transitionVar -> TransitionVar.builder()
                        .transitionId(newTransitionId)
                        .name(transitionVar.getName())
                        .defVarName(transitionVar.getDefVarName())
                        .mapping(transitionVar.getMapping())
                        .value(transitionVar.getValue())
                        .defaultValue(transitionVar.getDefaultValue())
                        .serviceName(transitionVar.getServiceName())
                        .fieldTypeName(transitionVar.getFieldTypeName())
                        .groupName(transitionVar.getGroupName())
                        .build())
                .collect(Collectors.toList())
        );
    }
}
