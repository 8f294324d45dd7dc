package com.wellerix.migration.cma.commons.security.ssl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivateKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class SSLUtilsTest {

    private static PrivateKey key;

    @TempDir
    Path dir;

    @BeforeAll
    static void generateKey() throws Exception {
        key = SSLUtils.getKeyPair("RSA", 2048).getPrivate();
    }

    @ParameterizedTest
    @CsvSource(nullValues = "none", value = {
            "false, none, -----BEGIN PRIVATE KEY-----",
            "false, pw, -----BEGIN ENCRYPTED PRIVATE KEY-----",
            "true, none, -----BEGIN RSA PRIVATE KEY-----",
            "true, pw, -----BEGIN RSA PRIVATE KEY-----\nProc-Type: 4,ENCRYPTED"})
    void keyWrittenInEachPemFormReadsBack(boolean traditional, String passPhrase, String head) throws Exception {
        String pem = SSLUtils.convertToPEMFormat(key, passPhrase, traditional);
        Path file = Files.writeString(dir.resolve("key.pem"), pem);

        assertThat(pem.replace("\r", "")).startsWith(head);
        assertThat(SSLUtils.readPrivateKey(file.toFile(), passPhrase)).isEqualTo(key);
    }

    @Test
    void encryptedKeyNeedsTheRightPassPhrase() throws Exception {
        Path file = Files.writeString(dir.resolve("key.pem"), SSLUtils.convertToPEMFormat(key, "pw", false));

        assertThatThrownBy(() -> SSLUtils.readPrivateKey(file.toFile(), null))
                .isInstanceOf(PEMException.class).hasMessageContaining("pass phrase is needed");
        assertThatThrownBy(() -> SSLUtils.readPrivateKey(file.toFile(), "other"))
                .isInstanceOf(PEMException.class).hasMessageContaining("wrong pass phrase");
    }

    @Test
    void hmacFailsForAnotherCertificateOrAMalformedValue() throws Exception {
        byte[] der = {1, 2, 3};
        String hmac = CertHmac.compute(der, "secret");

        assertThat(CertHmac.verify(der, "secret", hmac)).isTrue();
        assertThat(CertHmac.verify(new byte[] {1, 2, 4}, "secret", hmac)).isFalse();
        assertThat(CertHmac.verify(der, "secret", "not base64!")).isFalse();
    }
}
