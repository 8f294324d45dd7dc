/*
 * Restarts the running application, and before that restarts a separate vault server through a
 * shell script when the vault profile is active and the SSL configuration reports a change. The
 * script runs synchronously in a child process. If it fails, an ApiException is thrown and the
 * application restart never happens.
 */
package com.wellerix.migration.cma.server.restart;

import com.wellerix.migration.cma.Application;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.security.ProfileManager;
import com.wellerix.migration.cma.server.security.ssl.SSLConfig;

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
  @Value("${am2cm.conf.dir}")
  private String cmaConfDir;
  @Value("${am2cm.bin.path}")
  private String cmaBinPath;

  public RestartService(SSLConfig sslConfig,
      ProfileManager profileManager) {
    this.sslConfig = sslConfig;
    this.profileManager = profileManager;
  }

  public void restartServer() {
    if (profileManager.isActiveVault() && sslConfig.isChanged()) {
      restartVaultServer();
    }

    Application.restart();
  }

  private void restartVaultServer() {
    try {
      Process process = createProcessToRestartVaultServer();
      // The output is read and logged only after the script exits. The error stream is read only
      // for a non-zero exit code, and its text goes into the exception message.
      int exitCode = process.waitFor();
      String output = new String(process.getInputStream().readAllBytes());
      LOGGER.info(output);

      if (exitCode != 0) {
        String error = new String(process.getErrorStream().readAllBytes());
        throw new ApiException("An error occurred while calling the setup ssl script! error:'%s'".formatted(error));
      }
    } catch (IOException | InterruptedException e) {
      // A failure to start or read the process and an interrupted wait both surface as an
      // ApiException, with the original exception as its cause.
      throw new ApiException("An error occurred while calling the setup ssl script!", e);
    }
  }

  private Process createProcessToRestartVaultServer() throws IOException {
    Map<String, String> environment = Map.of("CMA_BIN_DIR", cmaBinPath,
        "CMA_CONF_DIR", cmaConfDir,
        "JAVA_HOME", SystemUtils.getJavaHome().getAbsolutePath());
    // The $CMA_BIN_DIR in this string is literal Java text, and bash expands it from the
    // environment set below, so the script path follows the configured bin directory.
    String command = "$CMA_BIN_DIR/cma vault restart";

    ProcessBuilder pb = new ProcessBuilder();
    pb.command("/bin/bash", "-c", command);
    pb.environment().putAll(environment);

    return pb.start();
  }
}
