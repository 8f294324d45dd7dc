/*
 * Reads and changes the server's SSL setup by keeping an in-memory SSLConfig and running the cma
 * command-line tool to apply changes. updateSSLConfig compares the request with the current
 * config, runs cma ssl enable or cma ssl disable as a child process, and waits for it to finish.
 * Only when the run succeeds does it copy each field of the request into the shared SSLConfig and
 * mark it changed. Both public methods answer through getSSLConfigView, which picks either the
 * stored view or the default view.
 */
package com.wellerix.migration.cma.master.server.security.ssl;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;
import com.wellerix.migration.cma.master.commons.utils.ProcessUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SSLService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SSLService.class);

    private final SSLConfig sslConfig;

    private final ProfileManager profileManager;

    @Value("${cma.conf.dir}")
    private String cmaConfDir;

    @Value("${cma.bin.path}")
    private String cmaBinPath;

    public SSLService(SSLConfig sslConfig,
                      ProfileManager profileManager) {
        this.sslConfig = sslConfig;
        this.profileManager = profileManager;
    }

    public SSLConfigView getSSLConfigView() {
        // The stored values are shown once the profile reports SSL as active or an update has
        // succeeded; until then the mapper's default view is returned.
        if (profileManager.isActiveSSL() || sslConfig.isChanged()) {
            return SSLMapper.toSSLConfigView(sslConfig);
        } else {
            return SSLMapper.toDefaultSSLConfigView(sslConfig);
        }
    }

    public SSLConfigView updateSSLConfig(SSLConfigView sslConfigView) {
        // check if we really need to update the configs

        boolean changed = !Objects.deepEquals(SSLMapper.toSSLConfigView(this.sslConfig), sslConfigView);

        // Objects.deepEquals falls back to equals for non-array objects, so this relies on
        // SSLConfigView's equals; an identical request skips the script entirely.
        if (changed) {
            try {
                Process process = createProcessToChangeSSLConfig(sslConfigView);
                // waitFor blocks until the script exits; stdout is logged whatever the outcome.
                ProcessUtils.ProcessResult result = ProcessUtils.waitFor(process);
                LOGGER.info(result.stdout());
                if (result.isSuccess()) {
                    // SSLConfig is written only after the script reports success, so a failed run
                    // leaves the in-memory config as it was.
                    this.sslConfig.setKeyStore(sslConfigView.getKeyStore());
                    this.sslConfig.setKeyStorePassword(sslConfigView.getKeyStorePassword());
                    this.sslConfig.setKeyStoreType(sslConfigView.getKeyStoreType());
                    this.sslConfig.setKeyAlias(sslConfigView.getKeyAlias());
                    this.sslConfig.setKeyPassword(sslConfigView.getKeyPassword());
                    this.sslConfig.setCertPem(sslConfigView.getCertPem());
                    this.sslConfig.setKeyPem(sslConfigView.getKeyPem());
                    this.sslConfig.setTrustStore(sslConfigView.getTrustStore());
                    this.sslConfig.setTrustStorePassword(sslConfigView.getTrustStorePassword());
                    this.sslConfig.setTrustStoreType(sslConfigView.getTrustStoreType());
                    this.sslConfig.setEnabled(sslConfigView.isEnabled());
                    // Setting changed makes getSSLConfigView return these stored values from now
                    // on, even when the profile does not report SSL as active.
                    this.sslConfig.setChanged(true);
                    LOGGER.info("Successfully updated SSL config");
                } else {
                    // A failed run surfaces the script's stderr in the ApiException message.
                    throw new ApiException("An error occurred while calling the setup ssl script! error:'%s'".formatted(result.stderr()));
                }

            } catch (IOException | InterruptedException e) {
                // Both a failure to start the process and an interrupted wait are wrapped in
                // ApiException.
                throw new ApiException("An error occurred while calling the setup ssl script!", e);
            }
        } else {
            LOGGER.info("There is nothing to update because the SSL configuration has not changed");
        }
        // Returning the stored view rather than the request means the caller sees what the server
        // now holds.
        return getSSLConfigView();
    }

    private Process createProcessToChangeSSLConfig(SSLConfigView sslConfigView) throws IOException {
        ProcessBuilder pb = new ProcessBuilder();
        if (sslConfigView.isEnabled()) {

            String keyPass = sslConfigView.getKeyPassword();

            // A blank key password falls back to the keystore password, e.g. a key password made
            // only of spaces sends the keystore password as --key-pass.
            if (StringUtils.isBlank(keyPass)) {
                keyPass = sslConfigView.getKeyStorePassword();
            }

            // Only the PEM values and the key password reach the script; the keystore, truststore
            // and alias fields are stored but not passed to it.
            pb.command(this.cmaBinPath + "/cma", "ssl",
                    "enable", "-y",
                    "--cert-pem", sslConfigView.getCertPem(),
                    "--key-pem", sslConfigView.getKeyPem(),
                    "--key-pass", keyPass);
        } else {
            pb.command(this.cmaBinPath + "/cma", "ssl", "disable");
        }

        // The child starts with this JVM's environment, plus CMA_CONF_DIR from cma.conf.dir and
        // JAVA_HOME pointing at the running JVM.
        Map<String, String> environment = pb.environment();
        environment.put("CMA_CONF_DIR", this.cmaConfDir);
        environment.put("JAVA_HOME", SystemUtils.getJavaHome().getAbsolutePath());
        return pb.start();
    }
}
