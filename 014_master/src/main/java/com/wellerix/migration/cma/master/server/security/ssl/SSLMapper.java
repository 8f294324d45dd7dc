/*
 * Copies SSLConfig into SSLConfigView in two forms: a full view of every setting, where
 * restartRequired carries the config's changed flag, and a reduced view.
 */
package com.wellerix.migration.cma.master.server.security.ssl;

public class SSLMapper {

    public static SSLConfigView toSSLConfigView(SSLConfig sslConfig) {
        return SSLConfigView.builder()
                .enabled(sslConfig.isEnabled())
                .keyStore(sslConfig.getKeyStore())
                .keyStorePassword(sslConfig.getKeyStorePassword())
                .keyStoreType(sslConfig.getKeyStoreType())
                .keyAlias(sslConfig.getKeyAlias())
                .keyPassword(sslConfig.getKeyPassword())
                .certPem(sslConfig.getCertPem())
                .keyPem(sslConfig.getKeyPem())
                .trustStore(sslConfig.getTrustStore())
                .trustStorePassword(sslConfig.getTrustStorePassword())
                .trustStoreType(sslConfig.getTrustStoreType())
                .restartRequired(sslConfig.isChanged())
                .build();
    }

    /**
     * Carries only enabled, the key store type and the key alias. Paths, passwords and PEM values
     * stay null, and restartRequired keeps its builder default of false.
     */
    public static SSLConfigView toDefaultSSLConfigView(SSLConfig sslConfig) {
        return SSLConfigView.builder()
                .enabled(sslConfig.isEnabled())
                .keyStoreType(sslConfig.getKeyStoreType())
                .keyAlias(sslConfig.getKeyAlias())
                .build();
    }
}
