/*
 * Generates a keystore for one host name and checks the stored key and its self-signed
 * certificate.
 */
package com.wellerix.migration.common.security.ssl;

import static org.assertj.core.api.Assertions.assertThat;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

class SelfSignedKeystoreGeneratorTest {

    @Test
    void keystoreHoldsTheKeyAndItsSelfSignedCertificate() throws Exception {
        KeyStore keyStore = new SelfSignedKeystoreGenerator().generateKeyStore("host1.example.com", "changeit", 30);

        // The generator stores its entry under the fixed alias "alias".
        X509Certificate certificate = (X509Certificate) keyStore.getCertificate("alias");
        assertThat(certificate.getSubjectX500Principal().getName()).isEqualTo("CN=host1.example.com");
        assertThat(certificate.getIssuerX500Principal()).isEqualTo(certificate.getSubjectX500Principal());
        // verify throws if the signature does not match the certificate's own public key, which
        // proves it signed itself.
        certificate.verify(certificate.getPublicKey());
        assertThat(keyStore.getKey("alias", "changeit".toCharArray())).isInstanceOf(PrivateKey.class);
    }
}
