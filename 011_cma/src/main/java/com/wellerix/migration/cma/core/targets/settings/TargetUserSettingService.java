/*
 * Keeps the user settings of each target, stored through the repository under target server id,
 * target cluster id and setting key. Initial settings are built from the type's definitions, kept
 * only when their enabled and when expressions pass, and filled from an expression, a cached cloud
 * storage credential or a default. Create and update store the submitted values and turn non-blank
 * password-type values into saved credentials, keeping only a "cma::credentials::" reference in
 * the setting. After a save, the bucket key settings of CDP_PC targets on a public cloud platform
 * are mirrored into the cloud storage credential cache. Updates are also pushed into every
 * transition of the target whose percent is not 100, rewriting its user settings and ansible data
 * through the shared Context.
 */
package com.wellerix.migration.cma.core.targets.settings;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSetting;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSettingDef;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSettingPK;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.el.ExpressionContext;
import com.wellerix.migration.cma.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.el.ExpressionUtils;
import com.wellerix.migration.cma.commons.plugins.PluginId;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;
import com.wellerix.migration.cma.commons.targets.TargetUserSettingProvider;
import com.wellerix.migration.cma.commons.utils.ClusterPlatformUtils;
import com.wellerix.migration.cma.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.ansible.AnsibleSandboxService;
import com.wellerix.migration.cma.core.ansible.UpdateAnsibleDataQuery;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.settings.UserSettingDefaultDataProvider;
import com.wellerix.migration.cma.core.targets.TargetMapper;
import com.wellerix.migration.cma.core.targets.clusters.TargetClusterService;
import com.wellerix.migration.cma.core.transitions.definitions.TransitionDefinition;
import com.wellerix.migration.cma.core.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.cma.core.transitions.settings.TransitionUserSettingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Primary
@Service
public class TargetUserSettingService implements TargetUserSettingProvider {
  /**
   * Root directory read from the AM2CM_ROOT property. It is used only when building the path
   * variable substitutor for a transition's ansible data update.
   */
  @Value("${AM2CM_ROOT}")
  private String am2cmRootDir;

  private final TargetUserSettingRepository targetUserSettingRepository;
  private final TargetUserSettingDefinitionService targetUserSettingDefinitionService;
  private final UserSettingDefaultDataProvider userSettingDefaultDataProvider;
  private final ExpressionEvaluatorService expressionEvaluatorService;
  private final ExpressionContextFactory expressionContextFactory;
  private final CredentialService credentialService;
  private final TargetClusterService targetClusterService;
  private final Context context;
  private final AnsibleSandboxService ansibleSandboxService;
  private final TransitionDefinitionService transitionDefinitionService;
  /**
   * Used to fetch TransitionUserSettingService at call time, once per transition, instead of
   * taking it through the constructor.
   */
  private final ApplicationContext applicationContext;

  public TargetUserSettingService(TargetUserSettingRepository targetUserSettingRepository,
                                  TargetUserSettingDefinitionService targetUserSettingDefinitionService,
                                  UserSettingDefaultDataProvider userSettingDefaultDataProvider,
                                  ExpressionEvaluatorService expressionEvaluatorService,
                                  ExpressionContextFactory expressionContextFactory,
                                  CredentialService credentialService,
                                  TargetClusterService targetClusterService,
                                  Context context,
                                  AnsibleSandboxService ansibleSandboxService,
                                  TransitionDefinitionService transitionDefinitionService,
                                  ApplicationContext applicationContext) {
    this.targetUserSettingRepository = targetUserSettingRepository;
    this.targetUserSettingDefinitionService = targetUserSettingDefinitionService;
    this.userSettingDefaultDataProvider = userSettingDefaultDataProvider;
    this.expressionEvaluatorService = expressionEvaluatorService;
    this.expressionContextFactory = expressionContextFactory;
    this.credentialService = credentialService;
    this.targetClusterService = targetClusterService;
    this.context = context;
    this.ansibleSandboxService = ansibleSandboxService;
    this.transitionDefinitionService = transitionDefinitionService;
    this.applicationContext = applicationContext;
  }

  /**
   * Returns every stored setting for the server and cluster pair as the repository gives them,
   * without checking them against the current definitions.
   */
  @Transactional
  public List<TargetUserSetting> getTargetUserSettings(Long targetServerId, String targetClusterId) {
    return targetUserSettingRepository.getByTargetServerIdAndTargetClusterId(targetServerId, targetClusterId);
  }


  /**
   * Builds settings in memory and does not save them. The builder sets no server or cluster id,
   * only the type, key, value, definition and display name. Each definition passes two filters: an
   * enabled expression that is the literal "true" (any case) or evaluates to Boolean.TRUE, and a
   * when expression that is blank or evaluates to Boolean.TRUE. Any other result, including null
   * or the string "true" returned by evaluation, drops the definition.
   */
  @Transactional
  public Set<TargetUserSetting> createInitialTargetUserSettings(TargetTypeId targetTypeId,
                                                                Long targetServerId,
                                                                String targetClusterId) {
    // The cluster is looked up first because the expression context and the credential lookup both
    // need it.
    TargetCluster targetCluster = targetClusterService.getTargetCluster(targetServerId, targetClusterId);
    ExpressionContext expressionContext = expressionContextFactory.create(targetCluster);
    // Holds entries only for CDP_PC targets that have a cached cloud storage credential. Otherwise
    // it is empty, so every lookup below returns null.
    Map<String, String> credentialValues = getCredentialsFromCache(targetTypeId, targetCluster.getTargetServer(),
            targetCluster.getClusterId());
    return targetUserSettingDefinitionService.getUserSettingDefinitions(targetTypeId).stream()
        .filter(userSettingDef -> {
          // handle settings that are always enabled
          return StringUtils.equalsIgnoreCase("true", userSettingDef.getEnabledExpr()) ||
              // handle dynamic enablement
              Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(userSettingDef.getEnabledExpr(), expressionContext));
        })
        .filter(userSettingDef  ->
            // handle settings that are always on
            StringUtils.isBlank(userSettingDef.getWhenExpr()) ||
                // handle dynamic "when" expressions
                Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(userSettingDef.getWhenExpr(), expressionContext))
        )
        .map( targetUserSettingDef -> {
          String settingKey = targetUserSettingDef.getSettingKey();
          String settingValue = targetUserSettingDef.getSettingValue();

          // An expression value wins outright: a setting whose value is an expression never reads
          // the credential map, even when a cached credential has the same key. For example, an
          // expression that evaluates to null moves on to the default step below.
          if(ExpressionUtils.isExpression(settingValue)) {
            // try to populate from expression
            Object expressionValue = expressionEvaluatorService.evaluate(settingValue, expressionContext);
            // Set the new value as the expression value (which may be null or a string)
            settingValue = expressionValue == null ? null : expressionValue.toString();
          } else {
            // try to populate from credential service
            String credentialValue = credentialValues.get(settingKey);
            // Set the new value from the credential (if there is one, otherwise use whatever was already assigned)
            if (credentialValue != null) {
              // A cached credential replaces the literal value from the definition. When there is
              // no credential, the definition's own value is kept.
              settingValue = credentialValue;
            }
          }

          // populate from default if previous stages resulted in null
          if (settingValue == null) {
            // settingValue is null inside this branch, so the provider gets only the key to work
            // with. If the provider also returns null, the setting is built with a null value.
            Object defaultValue = userSettingDefaultDataProvider.getUserSettingDefault(
                    settingKey, settingValue);
            settingValue = defaultValue != null ? defaultValue.toString() : null;
          }
          return TargetUserSetting.builder()
              .targetTypeId(targetTypeId)
              .settingKey(settingKey)
              .settingValue(settingValue)
              .targetUserSettingDef(targetUserSettingDef)
              .serviceDisplayName(getServiceDisplayName(targetUserSettingDef))
              .build();
        })
        .collect(Collectors.toSet());
  }

  /**
   * Turns the cached cloud storage credential into entries under the same keys the bucket settings
   * use. Only CDP_PC targets with a non-null credential produce entries.
   */
  private Map<String,String> getCredentialsFromCache(TargetTypeId targetTypeId, TargetServer targetServer, String targetClusterId) {
    Map<String,String> credentialMap = new HashMap<>();
    if(targetTypeId == TargetTypeId.CDP_PC) {
      Credential credential = credentialService.getCloudStorageCredential(targetServer, targetClusterId);
      if (credential != null){
        credentialMap.put("target_aws_s3_bucket_access_key", credential.getAccessKey());
        credentialMap.put("target_aws_s3_bucket_secret_key", credential.getSecretKey());
      }
    }
    return credentialMap;
  }

  /**
   * Uses the same two filters as createInitialTargetUserSettings to pick the definitions in force.
   * It then keys them by setting key, and Collectors.toMap throws IllegalStateException if two
   * enabled definitions share a key. Views whose key has no enabled definition are dropped
   * silently. The kept views are saved with saveAll and then mirrored into the credential cache.
   */
  @Transactional
  public List<TargetUserSetting> createTargetUserSettings(Target target, List<TargetUserSettingView> userSettingViews) {
    ExpressionContext expressionContext = expressionContextFactory.create(target.getTargetCluster());
    // First we fetch the user setting definitions for the target cluster
    Map<String, TargetUserSettingDef> userSettingDefMap = targetUserSettingDefinitionService.getUserSettingDefinitions(target.getTargetTypeId()).stream()
            .filter(userSettingDef -> {
              // handle settings that are always enabled
              return StringUtils.equalsIgnoreCase("true", userSettingDef.getEnabledExpr()) ||
                      // handle dynamic enablement
                      Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(userSettingDef.getEnabledExpr(), expressionContext));
            })
            .filter(userSettingDef  ->
                  // handle settings that are always on
                    StringUtils.isBlank(userSettingDef.getWhenExpr()) ||
                    // handle dynamic "when" expressions
                    Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(userSettingDef.getWhenExpr(), expressionContext))
            )
            .collect(Collectors.toMap(TargetUserSettingDef::getSettingKey, Function.identity()));

    // Now we know which user setting definition to use, we can map the user setting views to user settings (which are persistable)
    List<TargetUserSetting> targetUserSettings = targetUserSettingRepository.saveAll(userSettingViews.stream()
        .filter(targetUserSettingView -> userSettingDefMap.get(targetUserSettingView.getKey()) != null)
        .map(targetUserSettingView -> {
          TargetUserSettingDef targetUserSettingDef = userSettingDefMap.get(targetUserSettingView.getKey());
          // A service name supplied in the view wins. A blank one falls back to the name derived
          // from the definition.
          String serviceDisplayName = targetUserSettingView.getServiceName();

          if (StringUtils.isBlank(serviceDisplayName)) {
            serviceDisplayName = getServiceDisplayName(targetUserSettingDef);
          }

          String value = targetUserSettingView.getValue();

          // Only non-blank values of password-type settings become credentials, and the stored
          // value becomes the reference string. A blank password is stored as given.
          if (StringUtils.isNotBlank(value)  && Objects.equals(targetUserSettingDef.getDisplayType(), "password")) {
            value = saveUserSettingCredential(target, targetUserSettingView.getKey(), targetUserSettingView.getValue());
          }
          return TargetUserSetting.builder()
                  .targetServerId(target.getTargetServerId())
                  .targetClusterId(target.getTargetClusterId())
                  .targetTypeId(target.getTargetTypeId())
                  .settingKey(targetUserSettingView.getKey())
                  // Use the value from the creation instead
                  .settingValue(value)
                  // Use the display name from creation instead
                  .serviceDisplayName(serviceDisplayName)
                  // Link to the def as well
                  .targetUserSettingDef(targetUserSettingDef)
                  .build();
        })
            .filter(Objects::nonNull)
        .collect(Collectors.toList()));
    // Uses the saved rows, so the cache sees the credential references rather than the plain
    // passwords.
    addCredentialsToCache(target, targetUserSettings);
    return targetUserSettings;
  }

  /**
   * Saves the value as a credential and returns "cma::credentials::" plus the credential's name.
   * That prefix is what moveExistingTargetUserSettingsToCredentials checks to tell converted
   * values apart.
   */
  private String saveUserSettingCredential(Target target, String settingKey, String settingValue) {
    Credential credential = credentialService.saveUserSettingCredential(target, settingKey, settingValue);
    return "cma::credentials::" + credential.getName();
  }

  /**
   * Transactional entry point that always refreshes the credential cache.
   */
  @Transactional
  public List<TargetUserSetting> updateTargetUserSettings(Target target, List<TargetUserSettingView> userSettingViews) {
    return updateTargetUserSettings(target, userSettingViews, true);
  }

  public List<TargetUserSetting> updateTargetUserSettings(Target target, List<TargetUserSettingView> userSettingViews, boolean updateCache) {
    if (CollectionUtils.isEmpty(userSettingViews)) {
      return Collections.emptyList();
    }

    List<TargetUserSetting> modifiedUserSettings = new ArrayList<>();
    Map<TargetUserSettingPK, String> targetUserSettingValues = userSettingViews.stream().collect(
            Collectors.toMap(userSettingView -> TargetUserSettingPK.builder()
                    .targetServerId(target.getTargetServerId())
                    .targetClusterId(target.getTargetClusterId())
                    .settingKey(userSettingView.getKey())
                    .build(), TargetUserSettingView::getValue));

    for (Map.Entry<TargetUserSettingPK, String> entry : targetUserSettingValues.entrySet()) {
      // Keys with no stored row are skipped, so updating never creates a setting.
      TargetUserSetting userSetting = targetUserSettingRepository.findById(entry.getKey()).orElse(null);
      if (userSetting != null) {
        String settingValue = entry.getValue();
        //if user setting is a password type setting
        if (Objects.equals(userSetting.getTargetUserSettingDef().getDisplayType(), "password")) {
          //and is still masked, we know it was not modified so continue to next
          if (DataMaskingUtils.isMaskedPassword(settingValue)) {
           continue;
          }else { //otherwise we have to convert the password to a credential for saving
            //check if updated password is actually blank, then delete credential
            if (StringUtils.isBlank(settingValue)) {
              credentialService.deleteUserSettingCredential(target, userSetting.getSettingKey());
            } else {
              settingValue = saveUserSettingCredential(target, userSetting.getSettingKey(), settingValue);
            }
          }
        }
        // Only values that differ are written, flushed at once and reported. If a re-saved
        // password credential keeps the same name, the reference string matches the stored one. In
        // that case the row is not rewritten and the key is not reported as changed, even though
        // the credential itself was saved.
        if (!StringUtils.equals(userSetting.getSettingValue(),settingValue)){
          userSetting.setSettingValue(settingValue);
          modifiedUserSettings.add(userSetting);
          targetUserSettingRepository.saveAndFlush(userSetting);
        }
      }
    }

    // Reloads every stored setting for the target, not just the modified ones, because the cache
    // step needs both bucket keys together.
    if (updateCache) {
      List<TargetUserSetting> targetUserSettings = targetUserSettingRepository.getByTargetServerIdAndTargetClusterId(target.getTargetServerId(), target.getTargetClusterId());
      addCredentialsToCache(target, targetUserSettings);
    }

    // Runs even when nothing changed. In that case each open transition gets an empty list of
    // changed keys.
    propagateChangesToExistingTransitions(target, modifiedUserSettings);

    return modifiedUserSettings;
  }


  /**
   * Writes the target into the shared Context first, then the transition and source fields for
   * each transition in turn. Each ansible update therefore runs with the Context set for that
   * transition, and nothing resets these fields when the method returns.
   */
  private void propagateChangesToExistingTransitions(Target target, List<TargetUserSetting> modifiedUserSettings) {

      context.getTargetContext().setTarget(target);
      context.getTargetContext().setTargetTypeId(target.getTargetTypeId());
      List<String> changedBuiltInVars = modifiedUserSettings.stream()
              .map(TargetUserSetting::getSettingKey)
              .collect(Collectors.toList());

      for (Transition transition : target.getTransitions()) {
          // Transitions at percent 100 are left alone. All others get the new setting values
          // copied in and their ansible data rebuilt.
          if(transition.getPercent() != 100) {
              TransitionUserSettingService transitionUserSettingService = applicationContext.getBean(TransitionUserSettingService.class);
              transitionUserSettingService.updateUserSettingsByTargetUserSettings(transition.getId(), modifiedUserSettings);

              // Update the ansible data with the new user settings
              context.getTransitionContext().setTransition(transition);
              context.getTransitionContext().setTransitionTypeId(transition.getTransitionType().getId());
              context.getTransitionContext().setTransitionAdditionalParam(transition.getAdditionalParam());
              context.getTransitionContext().setPluginId(new PluginId(transition.getTransitionType().getTransitionPluginId()));
              context.getSourceContext().setSource(transition.getSource());
              context.getSourceContext().setSourceTypeId(transition.getSource().getSourceTypeId());

              // Looks up the definition by the source cluster's current version, its source
              // version and the transition type. It supplies the vars and inventory definition
              // paths for the ansible update.
              TransitionDefinition transitionDefinition = transitionDefinitionService
                      .getTransitionDefinition(transition.getSource().getSourceCluster().getCurrentVersion(),
                              transition.getSource().getSourceCluster().getSourceVersion(),
                              transition.getTransitionType());
              TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();

              // Passes the changed setting keys as the changed built-in vars. sshChanged is false
              // because this path carries only setting changes.
              ansibleSandboxService.updateAnsibleDataAfterConfigChange(UpdateAnsibleDataQuery.builder()
                      .sourceServer(transition.getSourceServer())
                      .sourceClusterId(transition.getSourceClusterId())
                      .source(transition.getSource())
                      .targetServer(transition.getTargetServer())
                      .targetClusterId(transition.getTargetClusterId())
                      .target(transition.getTarget())
                      .transition(transition)
                      .source(transition.getSource())
                      .target(transition.getTarget())
                      .pathVariableSubstitutor(PathUtils.getPathVariableSubstitutor(am2cmRootDir,
                              transition.getId(), transitionPlugin.getDataDir(), transitionPlugin.getScriptDir()))
                      .varsDefinitionPath(transitionDefinition.getVarsDefinitionPath())
                      .inventoryDefinitionPath(transitionDefinition.getInventoryDefinitionPath())

                      .changedBuiltInVars(changedBuiltInVars)
                      .sshChanged(false)
                      .build());
          }
      }
  }


  /**
   * Acts only for CDP_PC targets whose cluster is on a public cloud platform. Null values are
   * filtered out first because Collectors.toMap rejects them, and a missing key reads as "". When
   * credentialService recognizes the secret as a credential reference, it is replaced by the real
   * credential's secret key, or by "" if no credential is found. For example, access "AK" with a
   * secret reference whose credential holds "S" caches ("AK", "S"), while an empty secret deletes
   * the cached entry.
   */
  private void addCredentialsToCache(Target target, List<TargetUserSetting> targetUserSettings) {
    if (target.getTargetTypeId() == TargetTypeId.CDP_PC &&
            ClusterPlatformUtils.isPublicCloudPlatform(target.getTargetCluster())) {
      Map<String,String> targetSettingMap = targetUserSettings.stream()
              .filter(targetUserSetting -> Objects.nonNull(targetUserSetting.getSettingValue()))
              .collect(Collectors.toMap(TargetUserSetting::getSettingKey, TargetUserSetting::getSettingValue));
      Object bucketAccessKey = targetSettingMap.getOrDefault("target_aws_s3_bucket_access_key", "");
      Object bucketSecretKey = targetSettingMap.getOrDefault("target_aws_s3_bucket_secret_key", "");
      if (credentialService.isCredentialValue(bucketSecretKey.toString())) {
        Credential realCredential = credentialService
                .getRealUserSettingCredentialFromValue(bucketSecretKey.toString());
        bucketSecretKey = realCredential != null ? realCredential.getSecretKey() : "";
      }
      if (StringUtils.isBlank(bucketSecretKey.toString())) {
        //there is no secret key. delete it from cache
        credentialService.deleteCloudStorageCredential(target.getTargetServer(), target.getTargetClusterId());
      } else {
        credentialService.addCloudStorageCredential(target.getTargetServer(),
                target.getTargetClusterId(),
                Optional.ofNullable(bucketAccessKey).orElse("").toString(), //bucket access key may not exist. account for null
                Optional.ofNullable(bucketSecretKey).orElse("").toString());  //bucket secret key may not exist. account for null
      }
    }

  }

  /**
   * A blank service name gives "Cluster". Otherwise underscore-separated words become upper camel
   * case, so "HIVE_SERVER" gives "HiveServer".
   */
  private static String getServiceDisplayName(TargetUserSettingDef targetUserSettingDef) {
    return StringUtils.isBlank(targetUserSettingDef.getServiceName()) ? "Cluster" :
            CaseUtils.toCamelCase(targetUserSettingDef.getServiceName(), true,
                    new char[]{'_'});
  }

  /**
   * Returns null both when no row exists and when the stored value is null, so callers cannot tell
   * the two cases apart.
   */
  @Override
  @Transactional(readOnly = true)
  public Object getTargetUserSettingValue(Long targetServerId, String targetClusterId, String key) {
    TargetUserSetting targetUserSetting = getTargetUserSetting(targetServerId, targetClusterId, key);
    return targetUserSetting == null ? null : targetUserSetting.getSettingValue();
  }

  /**
   * The default is used only when the row is absent; a stored null value is still returned as
   * null.
   */
  @Override
  @Transactional(readOnly = true)
  public Object getTargetUserSettingValue(Long targetServerId, String targetClusterId, String key, Object defaultValue) {
    TargetUserSetting targetUserSetting = getTargetUserSetting(targetServerId, targetClusterId, key);
    return targetUserSetting == null ? defaultValue : targetUserSetting.getSettingValue();
  }

  /**
   * Looks up one row by server id, cluster id and key. The callers above treat a null result as
   * "not found".
   */
  @Transactional
  public TargetUserSetting getTargetUserSetting(Long targetServerId, String targetClusterId, String key) {
    return targetUserSettingRepository.getByTargetServerIdAndTargetClusterIdAndSettingKey(targetServerId, targetClusterId, key);
  }

  /**
   * Collects the keys of the stored rows for the pair into a set, whatever their values.
   */
  @Override
  public Set<String> getSettingKeys(Long targetServerId, String targetClusterId) {
    return targetUserSettingRepository.getByTargetServerIdAndTargetClusterId(targetServerId, targetClusterId)
            .stream()
            .map(TargetUserSetting::getSettingKey)
            .collect(Collectors.toSet());
  }

  /**
   * Converts password-type settings that are stored in plain form into credentials, across all
   * targets. The updates pass false for updateCache, so the cloud storage cache is left as it is.
   */
  @Transactional
  public void moveExistingTargetUserSettingsToCredentials() {
    // Loads every stored setting across all targets before filtering.
    List<TargetUserSetting> targetUserSettings = targetUserSettingRepository.findAll();
    // Keeps only password-type settings whose value is non-null and lacks the "cma::credentials::"
    // prefix. It groups them by target and sends each group through updateTargetUserSettings,
    // whose password branch saves each value as a credential and stores the reference.
    if (CollectionUtils.isNotEmpty(targetUserSettings)) {
      //filter password type settings
      List<TargetUserSetting> passwordUserSettings = targetUserSettings
              .stream()
              .filter(us -> "password".equals(us.getTargetUserSettingDef().getDisplayType()) &&
                      us.getSettingValue() != null &&
                      !us.getSettingValue().startsWith("cma::credentials::"))
              .collect(Collectors.toList());
      //if there are passwords and they are not actually saved into credentials yet
      if (CollectionUtils.isNotEmpty(passwordUserSettings)) {
        //group into target to settings map
        Map<Target, List<TargetUserSetting>> targetToSettingsMap =
                passwordUserSettings.stream().collect(Collectors.groupingBy(TargetUserSetting::getTarget));
        //iterate through map and update the target settings for each target (updating them will save them into
        //credentials. This will not update the cache)
        targetToSettingsMap.forEach(
                (target, settings) -> updateTargetUserSettings(target,
                        TargetMapper.toTargetUserSettingViews(credentialService, settings, false), false)
        );
      }
    }
  }
}
