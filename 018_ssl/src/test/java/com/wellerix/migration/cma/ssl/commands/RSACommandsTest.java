package com.wellerix.migration.cma.ssl.commands;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.cma.commons.security.ssl.SSLUtils;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.test.annotation.DirtiesContext;

class RSACommandsTest extends ShellCommandTest {

    @Test
    void convertsEncryptedPkcs8ToPkcs1AndBack() throws Exception {
        TestPki pki = new TestPki();
        Path pkcs8 = pki.writeEncryptedKey(dir.resolve("in.pem"), "inpw");
        Path pkcs1 = dir.resolve("pkcs1.pem");
        Path back = dir.resolve("back.pem");

        run("rsa", "--key", pkcs8.toString(), "--passin", "inpw", "--out", pkcs1.toString(),
                "--passout", "outpw", "--traditional");
        run("rsa", "--key", pkcs1.toString(), "--passin", "outpw", "--out", back.toString());

        assertThat(pkcs1).content().startsWith("-----BEGIN RSA PRIVATE KEY-----").contains("Proc-Type: 4,ENCRYPTED");
        // Without --passout the output keeps the input pass phrase.
        assertThat(back).content().startsWith("-----BEGIN ENCRYPTED PRIVATE KEY-----");
        assertThat(SSLUtils.readPrivateKey(back.toFile(), "outpw")).isEqualTo(pki.leafKeys.getPrivate());
    }

    @DirtiesContext
    @Test
    void wrongPassPhraseEndsWithStatus42() throws Exception {
        Path pkcs8 = new TestPki().writeEncryptedKey(dir.resolve("in.pem"), "inpw");

        assertThat(runFailing("rsa", "--key", pkcs8.toString(), "--passin", "wrong",
                "--out", dir.resolve("out.pem").toString())).contains("Cannot read the private key from");
        assertThat(dir.resolve("out.pem")).doesNotExist();
    }
}
