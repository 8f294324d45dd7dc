/*
 * Stores and reads the per-execution user settings of cluster commands. Saving is triggered by a
 * SaveClusterCommandUserSettings event. Each submitted setting is matched to a definition for the
 * event's cluster class, command type and cluster type. Keys without a definition are logged and
 * skipped. Non-blank password-typed values are stored as credentials and replaced by a reference
 * string, then every kept row is written with one saveAll call. Reading a single source-side value
 * turns a credential reference back into its secret key, while getSettingKeys and getSettings
 * return the raw stored rows of an execution.
 */
package com.wellerix.migration.cma.master.core.commands.settings;

import com.wellerix.migration.cma.master.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandUserSettingProvider;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSetting;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSettingDef;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSettingPK;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;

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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ClusterCommandUserSettingService implements ClusterCommandUserSettingProvider
{
    private static final Logger LOGGER = LoggerFactory.getLogger( ClusterCommandUserSettingService.class );
    private final ClusterCommandUserSettingRepository clusterCommandUserSettingRepository;
    private final ClusterCommandUserSettingDefinitionService clusterCommandUserSettingDefinitionService;
    private final ClusterCommandExecutionService clusterCommandExecutionService;
    private final CredentialService credentialService;

    public ClusterCommandUserSettingService( ClusterCommandUserSettingRepository clusterCommandUserSettingRepository,
                                             ClusterCommandUserSettingDefinitionService clusterCommandUserSettingDefinitionService,
                                             ClusterCommandExecutionService clusterCommandExecutionService,
                                             CredentialService credentialService )
    {
        this.clusterCommandUserSettingRepository = clusterCommandUserSettingRepository;
        this.clusterCommandUserSettingDefinitionService = clusterCommandUserSettingDefinitionService;
        this.clusterCommandExecutionService = clusterCommandExecutionService;
        this.credentialService = credentialService;
    }

    /**
     * Loads the execution first because the setting's composite key also needs that execution's
     * command type and cluster type. The cluster class is fixed to SOURCE, so a key saved only
     * under another cluster class of the same execution is not found here and defaultValue is
     * returned.
     */
    @Override
    public Object getSourceCommandUserSettingValue( Long sourceCommandExecutionId, String key,
                                                    Object defaultValue )
    {
        final ClusterCommandExecution clusterCommandExecution =
                clusterCommandExecutionService.getCommandExecution( sourceCommandExecutionId );

        final Optional<ClusterCommandUserSetting> clusterCommandUserSetting =
                clusterCommandUserSettingRepository.findById( ClusterCommandUserSettingPK.builder()
                                                                                         .commandExecutionId(
                                                                                                 sourceCommandExecutionId )
                                                                                         .commandTypeId(
                                                                                                 clusterCommandExecution.getCommandType() )
                                                                                         .clusterTypeId( clusterCommandExecution.getClusterTypeId()
                                                                                                                                .name() )
                                                                                         .clusterClassId(
                                                                                                 ClusterClassId.SOURCE.name() )
                                                                                         .settingKey( key )
                                                                                         .build() );

        return getValue( clusterCommandUserSetting, defaultValue );
    }

    /**
     * An empty Optional yields defaultValue, which may itself be null. A present row yields its
     * stored value. When that value is recognised as a credential reference, the credential's
     * secret key is returned instead. If the credential cannot be found, the error is logged and
     * the reference string itself is returned, not the default.
     */
    private Object getValue( Optional<ClusterCommandUserSetting> clusterCommandUserSetting,
                             Object defaultValue )
    {
        if ( clusterCommandUserSetting.isPresent() ) {
            final ClusterCommandUserSetting commandUserSetting = clusterCommandUserSetting.get();
            String settingValue = commandUserSetting.getSettingValue();

            if ( credentialService.isCredentialValue( settingValue ) ) {
                final Credential realCredential = credentialService.getRealUserSettingCredentialFromValue( settingValue );

                if ( realCredential == null ) {
                    LOGGER.error( "Failed to get the value of the cluster command setting(id: {}) because the credential assigned to is missing!",
                                  commandUserSetting.getId() );
                } else {
                    settingValue = realCredential.getSecretKey();
                }
            }
            return settingValue;
        }
        return defaultValue;
    }

    /**
     * A null id returns an empty set without touching the repository. Collecting into a set means
     * a key stored under several cluster classes of one execution is listed once.
     */
    public Set<String> getSettingKeys( Long sourceCommandExecutionId )
    {
        if ( sourceCommandExecutionId == null ) {
            return Collections.emptySet();
        }

        return clusterCommandUserSettingRepository.findAllByCommandExecutionId( sourceCommandExecutionId )
                                                  .stream()
                                                  .map( ClusterCommandUserSetting::getSettingKey )
                                                  .collect( Collectors.toSet() );
    }

    /**
     * A null id gives an immutable empty map, while the normal path gives a mutable HashMap, so
     * callers should not rely on being able to modify the result.
     */
    public Map<String, String> getSettings( Long sourceCommandExecutionId )
    {
        if ( sourceCommandExecutionId == null ) {
            return Collections.emptyMap();
        }

        // Values are returned as stored, so password settings appear as credential references.
        // A key stored twice under one execution, for example for two cluster classes, keeps the
        // last value read. A null value is kept as null.
        return clusterCommandUserSettingRepository.findAllByCommandExecutionId( sourceCommandExecutionId )
                                                  .stream()
                                                  .collect( HashMap::new,
                                                            ( map, setting ) -> map.put( setting.getSettingKey(),
                                                                                         setting.getSettingValue() ),
                                                            Map::putAll );
    }

    /**
     * Runs when this event type is published through Spring and executes inside one transaction.
     * An exception thrown while looping, such as the ValidationException below, stops the method
     * before saveAll is reached.
     */
    @EventListener
    @Transactional
    public void saveClusterCommandUserSettings(
            final SaveClusterCommandUserSettings saveClusterCommandUserSettings )
    {
        final Long commandExecutionId = saveClusterCommandUserSettings.getClusterCommandExecutionId();
        final String clusterClassId = saveClusterCommandUserSettings.getClusterClassId()
                                                                    .name();
        final String clusterViewId = saveClusterCommandUserSettings.getClusterViewId();

        // Definitions are indexed by setting key for lookup per submitted view. If two returned
        // definitions share a key, Collectors.toMap throws IllegalStateException and nothing is
        // saved.
        final Map<String, ClusterCommandUserSettingDef> userSettingDefMap =
                clusterCommandUserSettingDefinitionService.getClusterCommandUserSettingDefs(
                                saveClusterCommandUserSettings.getClusterClassId()
                                                              .name(),
                                Optional.of( saveClusterCommandUserSettings.getClusterCommandTypeId() ),
                                Optional.of( saveClusterCommandUserSettings.getClusterTypeId() ) )
                                                          .stream()
                                                          .collect( Collectors.toMap(
                                                                  ClusterCommandUserSettingDef::getSettingKey,
                                                                  Function.identity() ) );

        final List<ClusterCommandUserSetting> clusterCommandUserSettings = new ArrayList<>();
        // A null settings list is treated as empty, in which case saveAll receives an empty list.
        final List<com.wellerix.migration.cma.master.commons.commands.settings.ClusterCommandUserSettingView> clusterCommandUserSettingViews = Optional
                .ofNullable( saveClusterCommandUserSettings.getClusterCommandUserSettings() )
                .orElse( Collections.emptyList() );

        for ( com.wellerix.migration.cma.master.commons.commands.settings.ClusterCommandUserSettingView commandUserSettingView : clusterCommandUserSettingViews ) {

            final ClusterCommandUserSettingDef clusterCommandUserSettingDef =
                    userSettingDefMap.get( commandUserSettingView.getKey() );
            String value = commandUserSettingView.getValue();

            // A key with no definition for this class, command type and cluster type is not
            // stored. The message is built with String.formatted, so it uses %s rather than logger
            // placeholders.
            if ( clusterCommandUserSettingDef == null ) {
                LOGGER.error(
                        "Command user setting key is not defined in the commands-settings-definition.yml. TypeId: '%s', key: '%s', value: '%s', is ignored".formatted(
                                saveClusterCommandUserSettings.getClusterCommandTypeId(),
                                commandUserSettingView.getKey(), value ) );
                continue;
            }

            // Only a non-blank value whose definition's display type is exactly "password" becomes
            // a credential; blank passwords and other display types are stored as given. For
            // example, a password-typed key with value "s3cr" is stored as "cma::credentials::"
            // followed by the new credential's name.
            if ( StringUtils.isNotBlank( value )
                    && Objects.equals( clusterCommandUserSettingDef.getDisplayType(), "password" ) ) {

                if ( DataMaskingUtils.isMaskedPassword( value ) ) {
                    // A masked password falls back to the definition's default value.
                    value = clusterCommandUserSettingDefinitionService.getDefaultValue( clusterCommandUserSettingDef );
                    // With no usable default there is no value to store, so the whole save fails
                    // instead of storing a blank password.
                    if ( StringUtils.isBlank( value ) ) {
                        throw new ValidationException(
                                "%s must be a valid value!!".formatted( commandUserSettingView.getKey() ) );
                    }
                }

                // Replace with credential for any password fields.
                value = saveClusterCommandUserSettingCredential( clusterViewId,
                                                                 commandExecutionId,
                                                                 commandUserSettingView.getKey(),
                                                                 value );
            }

            // The cluster class comes from the event, but the cluster type and command type come
            // from each view. This means a row's command type can differ from the one used to
            // select its definition.
            clusterCommandUserSettings.add( ClusterCommandUserSetting.builder()
                                                                     .commandExecutionId(
                                                                             commandExecutionId )
                                                                     .clusterClassId( clusterClassId )
                                                                     .clusterTypeId(
                                                                             commandUserSettingView.getClusterTypeId() )
                                                                     .commandTypeId(
                                                                             commandUserSettingView.getSourceCommandTypeId() )
                                                                     .settingKey(
                                                                             commandUserSettingView.getKey() )
                                                                     .settingValue(
                                                                             value )
                                                                     .build() );
        }

        // All kept rows are written in a single call after validation of every view has passed.
        clusterCommandUserSettingRepository.saveAll( clusterCommandUserSettings );
    }

    /**
     * Hands the plain value to CredentialService together with the view id, execution id and key.
     * It returns the reference "cma::credentials::" plus the credential's name, which is what gets
     * persisted in place of the secret.
     */
    private String saveClusterCommandUserSettingCredential( String viewId,
                                                            Long commandExecutionId,
                                                            String settingKey,
                                                            String settingValue )
    {

        final Credential credential = credentialService.saveUserSettingCredential( viewId,
                                                                                   commandExecutionId,
                                                                                   settingKey,
                                                                                   settingValue );

        return "cma::credentials::" + credential.getName();
    }
}
