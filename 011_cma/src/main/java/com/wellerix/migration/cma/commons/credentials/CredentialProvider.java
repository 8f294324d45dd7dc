/*
 * Declares storing, reading and deleting named credentials of several kinds: server, common, SSH,
 * user setting, variable and Hive metastore database passwords. A credential reference is a string
 * that starts with a fixed prefix, which isCredentialValue checks. The FromValue methods take such
 * a value. Most kinds offer both a get and a getReal lookup.
 */
package com.wellerix.migration.cma.commons.credentials;

import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.credentials.CredentialType;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;

public interface CredentialProvider {

    /**
     * This is the prefix isCredentialValue looks for. For example, any value of the form
     * cma::credentials:: followed by other text counts as a credential value.
     */
    String CMA_CREDENTIAL_PREFIX = "cma::credentials::";
    
    // Common Credential Methods
    Credential getCredential(String name, CredentialType credentialType);
    Credential getRealCredential(String name, CredentialType credentialType);
    Credential saveServerCredential(String name, String user, String password);
    Credential saveCommonCredential(String name, String user, String password);
    
    // SSH Credential Methods
    Credential saveSshCredential(String name, String user, String key);
    Credential getSshCredential(String name);
    Credential getRealSshCredential(String name);
    
    // User Setting Credential Methods
    Credential saveUserSettingCredential(Long userId, String user, String password);
    /**
     * The saveUserSettingCredential overloads differ in whether the credential is keyed by a user
     * id, a name, or both.
     */
    Credential saveUserSettingCredential(String name, String user, String password);
    Credential saveUserSettingCredential(String name, Long userId, String user, String password);
    void deleteUserSettingCredential(String name, String user);
    void deleteUserSettingCredential(String name, Long userId, String user);
    Credential getRealUserSettingCredentialFromValue(String name);

    // Variable Credential Methods
    Credential saveVarCredential(Long userId, String name, String password);
    Credential getVarCredential(Long userId, String name);
    void deleteVarCredential(Long userId, String name);
    Credential saveVarCredential(String sourceClusterId, Long userId, String name, String password);
    Credential getRealVarCredentialFromValue(String name);
    
    /**
     * Returns false for null. The match is case-sensitive, so a prefix written in different case
     * is not recognised.
     */
    default boolean isCredentialValue(String value) {
        return value != null && value.startsWith(CMA_CREDENTIAL_PREFIX);
    }
    
    // Hive Metastore Credential Methods
    Credential saveHiveMetastoreDatabasePassword(SourceCluster sourceCluster, String password);
    Credential getHiveMetastoreDatabasePassword(SourceCluster sourceCluster);
    Credential getRealHiveMetastoreDatabasePassword(SourceCluster sourceCluster);
    Credential getRealHiveMetastoreDatabasePasswordFromValue(String value);
}
