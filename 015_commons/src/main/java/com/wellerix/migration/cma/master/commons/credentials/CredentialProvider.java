package com.wellerix.migration.cma.master.commons.credentials;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialType;
import com.wellerix.migration.cma.master.commons.settings.UserSettingId;
import com.wellerix.migration.cma.master.commons.settings.UserSettingType;

import jakarta.validation.constraints.NotNull;

/**
 * Saves and looks up credentials by several key shapes. As noted on getRealCredential, the getReal
 * methods return the credential with its password.
 */
public interface CredentialProvider {

    /**
     * Stored setting or variable values that begin with this prefix are credential references, not
     * plain text; see isCredentialValue.
     */
    String CMA_CREDENTIAL_PREFIX = "cma::credentials::";

    Credential getCredential(String id, CredentialType type);

    /*
     *  Returns the real credential with the password
     */
    Credential getRealCredential(String id, CredentialType type);


    Credential saveServerCredential(String idOrName, String username, String password);

    /**
     * Saves a new common credential with the provided username and password.
     *
     * @param name     The unique name for the common credential.
     * @param username The username associated with the credential.
     * @param password The password associated with the credential.
     * @return The persisted Credential.
     */
    Credential saveCommonCredential(String name, String username, String password);


    Credential getRealSudoPasswordCredential(String serverPkStr);


    /**
     * Saves a new ssh credential with the provided username and password.
     *
     * @param cmaIdStr The unique id for the ssh credential.
     * @param username The username associated with the credential.
     * @param password The password associated with the credential.
     * @return The persisted Credential.
     */
    Credential saveSshCredential(String cmaIdStr, String username, String password);


    Credential getSshCredential(String cmaId);


    Credential getRealSshCredential(String cmaId);

    /**
     * Saves a new credential for a user setting.
     *
     * @param userId      User id identifier
     * @param settingName user setting name
     * @return The saved credential
     */
    Credential saveUserSettingCredential(@NotNull Long userId, @NotNull String settingName, String value);

    /**
     * Saves a new credential for a user setting.
     *
     * @param userName    Application's user name
     * @param settingName user setting name
     * @return The saved credential
     */
    Credential saveUserSettingCredential(String userName, String settingName, String value);

    /**
     * Saves a new credential for a user setting.
     *
     * @param userId      User id identifier
     * @param settingName Setting name
     */
    Credential saveUserSettingCredential(String name, Long userId, String settingName, String value);


    /**
     * Saves a new credential for a user setting.
     * @param settingType Setting type
     * @param settingId Setting id identifier
     * @param parameterName Setting parameter name
     * @param value Setting value
     * @return The saved credential
     */
    Credential saveUserSettingCredential(
        UserSettingType settingType, @NotNull UserSettingId<?, ?> settingId, String parameterName, String value);

    /**
     * Deletes credential for the given user setting.
     * @param settingType Setting type
     * @param settingId Setting id identifier
     * @param parameterName Setting parameter name
     */
     void deleteUserSettingCredential(UserSettingType settingType,
                                           @NotNull UserSettingId<?, ?> settingId,
                                           String parameterName);

    /**
     * Returns real setting value with plain text (not a credential reference).
     * @param credentialReference Credential reference value
     * @return Plain text value
     */
    Credential getRealUserSettingCredentialFromValue(String credentialReference);


    /**
     * Saves a new variable credential
     *
     */
    Credential saveVarCredential(Long id, String varNameStr, String value);

    /**
     * Variable credentials are keyed by the pair of id and varNameStr, so save, get and delete
     * must use the same pair.
     */
    Credential getVarCredential(Long id, String varNameStr);

    void deleteVarCredential(Long id, String varNameStr);

    Credential saveVarCredential(String name, Long id, String varNameStr, String value);

    /**
     * Takes a stored reference value rather than the id pair, as
     * getRealUserSettingCredentialFromValue does for settings.
     */
    Credential getRealVarCredentialFromValue(String credentialReference);




    /**
     * Case-sensitive prefix check. Null gives false, and a value equal to the bare prefix still
     * counts as a reference.
     */
    default boolean isCredentialValue(String value) {
        return value != null && value.startsWith(CredentialProvider.CMA_CREDENTIAL_PREFIX);
    }

    /**
     * Hive metastore database passwords are keyed by the cluster object. The FromValue variant
     * resolves them from a stored reference instead.
     */
    Credential saveHiveMetastoreDatabasePassword(Cluster hiveMetastoreCluster, String password);
    Credential getHiveMetastoreDatabasePassword(Cluster hiveMetastoreCluster);
    Credential getRealHiveMetastoreDatabasePassword(Cluster hiveMetastoreCluster);
    Credential getRealHiveMetastoreDatabasePasswordFromValue(String credentialReference);

    Credential getReplicationManagerCredential();
}
