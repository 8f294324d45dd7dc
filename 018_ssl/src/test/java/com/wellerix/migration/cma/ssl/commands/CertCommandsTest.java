package com.wellerix.migration.cma.ssl.commands;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.springframework.test.annotation.DirtiesContext;

class CertCommandsTest extends ShellCommandTest {

    @DirtiesContext
    @Test
    void computedHmacVerifiesOnlyWithItsSecret() throws Exception {
        TestPki pki = new TestPki();
        Path bundle = Files.writeString(dir.resolve("bundle.pem"), TestPki.pem(pki.leaf, pki.ca));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("s3cret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(pki.leaf.getEncoded()));

        run("cert", "hmac-compute", "-c", bundle.toString(), "-s", "s3cret");
        assertThat(output.text()).contains(expected);

        run("cert", "hmac-verify", "-c", bundle.toString(), "-s", "s3cret", "-e", expected);
        assertThat(runFailing("cert", "hmac-verify", "-c", bundle.toString(),
                "-s", "other", "-e", expected)).contains("HMAC verification failed");
    }

    @Test
    void splitWritesOneFilePerCertificate() throws Exception {
        TestPki pki = new TestPki();
        Path bundle = Files.writeString(dir.resolve("bundle.pem"), TestPki.pem(pki.leaf, pki.ca));

        run("cert", "split", "-c", bundle.toString(), "-o", dir.resolve("out").toString());

        assertThat(dir.resolve("out")).isDirectoryContaining("glob:**/cert-0[01].pem");
        assertThat(dir.resolve("out/cert-00.pem")).hasContent(TestPki.pem(pki.leaf));
        assertThat(dir.resolve("out/cert-01.pem")).hasContent(TestPki.pem(pki.ca));
    }
}
