package com.wellerix.migration.cma.ssl.commands;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import org.junit.jupiter.api.Test;
import org.springframework.test.annotation.DirtiesContext;

class PKCS12CommandsTest extends ShellCommandTest {

    @Test
    void createdKeystoreGivesBackCertChainAndKey() throws Exception {
        TestPki pki = new TestPki();
        Path chain = Files.writeString(dir.resolve("chain.pem"), TestPki.pem(pki.leaf, pki.ca));
        // Without --keypass the keystore password also decrypts the key file and protects the key.
        Path key = pki.writeEncryptedKey(dir.resolve("key.pem"), "storepw");
        Path keystore = dir.resolve("ks.p12");

        run("pkcs12", "create", "--cert", chain.toString(), "--key", key.toString(),
                "--keystore", keystore.toString(), "--password", "storepw");
        KeyStore loaded = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            loaded.load(in, "storepw".toCharArray());
        }
        assertThat(loaded.getCertificateChain(loaded.aliases().nextElement())).containsExactly(pki.leaf, pki.ca);

        run("pkcs12", "export-cert", "-s", keystore.toString(), "-p", "storepw",
                "-o", dir.resolve("cert.pem").toString());
        run("pkcs12", "export-cert-chain", "-s", keystore.toString(), "-p", "storepw",
                "-o", dir.resolve("out-chain.pem").toString());
        run("pkcs12", "export-key", "-s", keystore.toString(), "-p", "storepw",
                "-o", dir.resolve("out-key.pem").toString());
        assertThat(dir.resolve("cert.pem")).hasContent(TestPki.pem(pki.leaf));
        assertThat(dir.resolve("out-chain.pem")).hasContent(TestPki.pem(pki.leaf, pki.ca));
        assertThat(dir.resolve("out-key.pem")).hasContent(pki.plainKey());
    }

    @DirtiesContext
    @Test
    void wrongKeystorePasswordEndsWithStatus42() throws Exception {
        TestPki pki = new TestPki();
        Path chain = Files.writeString(dir.resolve("chain.pem"), TestPki.pem(pki.leaf));
        Path key = pki.writeEncryptedKey(dir.resolve("key.pem"), "keypw");
        Path keystore = dir.resolve("ks.p12");
        run("pkcs12", "create", "--cert", chain.toString(), "--key", key.toString(),
                "--keypass", "keypw", "--name", "web", "--keystore", keystore.toString(), "--password", "storepw");

        assertThat(runFailing("pkcs12", "export-cert", "-s", keystore.toString(), "-p", "wrong", "-n", "web",
                "-o", dir.resolve("cert.pem").toString()))
                .contains("An error occurred while exporting the cert(s) from keystore");
        assertThat(dir.resolve("cert.pem")).doesNotExist();
    }
}
