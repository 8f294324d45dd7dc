/*
 * Restarts the application. When the vault profile is active and the SSL configuration has
 * changed, it first restarts the vault server through an external script run by bash. The child
 * process gets the bin directory, the conf directory and this JVM's Java home as environment
 * variables. The service waits for the script, logs its stdout and turns a failure into an
 * ApiException. That exception leaves restartServer before Application.restart, so a failed vault
 * restart also stops the application restart.
 */
package com.wellerix.migration.cma.master.server.restart;

import com.wellerix.migration.cma.master.Application;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;
import com.wellerix.migration.cma.master.commons.utils.ProcessUtils;
import com.wellerix.migration.cma.master.server.security.ssl.SSLConfig;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class RestartService {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestartService.class);

    private final SSLConfig sslConfig;

    private final ProfileManager profileManager;

    @Value("${cma.conf.dir}")
    private String cmaConfDir;

    @Value("${cma.bin.path}")
    private String cmaBinPath;

    public RestartService(SSLConfig sslConfig, ProfileManager profileManager) {
        this.sslConfig = sslConfig;
        this.profileManager = profileManager;
    }

    public void restartServer() {
        // Both conditions must hold; if vault is inactive or SSL is unchanged, only the
        // application restarts.
        if (profileManager.isActiveVault() && sslConfig.isChanged()) {
            restartVaultServer();
        }
        Application.restart();
    }

    private void restartVaultServer() {
        Process process;
        try {
            process = createProcessToRestartVaultServer();
            // Blocks until the script ends. Stdout is logged at info whatever the outcome, and a
            // reported failure carries stderr into the ApiException.
            ProcessUtils.ProcessResult result = ProcessUtils.waitFor(process);
            LOGGER.info(result.stdout());
            if (!result.isSuccess()) {
                throw new ApiException("An error occurred while calling the setup ssl script! error:'%s'".formatted(result.stderr()));
            }

        } catch (IOException | InterruptedException e) {
            // A failure to start or wait for the process is wrapped in an ApiException with the
            // original as its cause.
            throw new ApiException("An error occurred while calling the setup ssl script!", e);
        }
    }

    private Process createProcessToRestartVaultServer() throws IOException {
        final Map<String, String> environment = Map.of(
                "CMA_BIN_DIR", cmaBinPath,
                "CMA_CONF_DIR", cmaConfDir,
                "JAVA_HOME", SystemUtils.getJavaHome().getAbsolutePath()
        );
        // bash -c expands $CMA_BIN_DIR from the environment added below. With cma.bin.path set to
        // /opt/cma/bin, this runs /opt/cma/bin/cma vault restart.
        String command = "$CMA_BIN_DIR/cma vault restart";
        ProcessBuilder pb = new ProcessBuilder();
        pb.command("/bin/bash", "-c", command);
        Map<String, String> env = pb.environment();
        // Adds the three variables on top of the environment the child inherits, replacing any
        // inherited values with the same names.
        env.putAll(environment);
        return pb.start();
    }

}
