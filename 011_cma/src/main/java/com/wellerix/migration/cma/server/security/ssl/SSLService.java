/*
 * Applies SSL changes by running the cma ssl script and keeps the accepted values in the shared
 * SSLConfig bean. getSSLConfigView returns the reduced view until the SSL profile is active or a
 * change has been accepted. updateSSLConfig compares the posted view with the current full view
 * and runs the script built by createProcessToChangeSSLConfig. It copies values into sslConfig
 * only when the script exits with code zero, then sets the changed flag that later views report as
 * restartRequired.
 */
package com.wellerix.migration.cma.server.security.ssl;

import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.security.ProfileManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.commons.lang3.SystemUtils;
import org.codehaus.plexus.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SSLService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SSLService.class);

    private final SSLConfig sslConfig;

    private final ProfileManager profileManager;

    @Value("${am2cm.conf.dir}")
    private String cmaConfDir;

    @Value("${am2cm.bin.path}")
    private String cmaBinPath;

    public SSLService(SSLConfig sslConfig, ProfileManager profileManager) {
        this.sslConfig = sslConfig;
        this.profileManager = profileManager;
    }

    /**
     * Example: with the profile inactive and no accepted change, callers get only enabled, key
     * store type and alias. After one successful update the full view is returned.
     */
    public SSLConfigView getSSLConfigView() {
        if (!profileManager.isActiveSSL()
                && !sslConfig.isChanged()) {
            return SSLMapper.toDefaultSSLConfigView(sslConfig);
        }
        return SSLMapper.toSSLConfigView(sslConfig);
    }

    public SSLConfigView updateSSLConfig(SSLConfigView sslConfigView) {
        // deepEquals falls back to the Lombok-generated equals, which compares every field
        // including restartRequired. A posted view that differs from the config only in that flag
        // therefore still counts as a change and runs the script.
        var changed = !Objects.deepEquals(SSLMapper.toSSLConfigView(sslConfig), sslConfigView);
        if (!changed) {
            LOGGER.info("There is nothing to update because the SSL configuration has not changed");
            // May return the reduced view, not the posted one.
            return getSSLConfigView();
        }
        try {
            var process = createProcessToChangeSSLConfig(sslConfigView);
            // Both pipes are drained before waitFor, stderr on its own thread, so a script that
            // fills either pipe cannot block.
            var errorReader = new FutureTask<>(() -> new String(process.getErrorStream().readAllBytes()));
            new Thread(errorReader).start();
            var output = new String(process.getInputStream().readAllBytes());

            // Called only after stdout has been read to its end, so the process has already closed
            // its output.
            int exitCode = process.waitFor();

            LOGGER.info(output);

            if (exitCode != 0) {
                // stderr is only read here, for the error message; on success its content is
                // dropped.
                var error = errorReader.get();
                throw new ApiException("An error occurred while calling the setup ssl script! error:'%s'".formatted(error));
            }
            // Reached only when the exit code is 0. An exception before this point leaves
            // sslConfig untouched.
            sslConfig.setKeyStore(sslConfigView.getKeyStore());
            sslConfig.setKeyStorePassword(sslConfigView.getKeyStorePassword());
            sslConfig.setKeyStoreType(sslConfigView.getKeyStoreType());
            sslConfig.setKeyAlias(sslConfigView.getKeyAlias());
            sslConfig.setKeyPassword(sslConfigView.getKeyPassword());
            sslConfig.setCertPem(sslConfigView.getCertPem());
            sslConfig.setKeyPem(sslConfigView.getKeyPem());
            sslConfig.setTrustStore(sslConfigView.getTrustStore());
            sslConfig.setTrustStorePassword(sslConfigView.getTrustStorePassword());
            sslConfig.setTrustStoreType(sslConfigView.getTrustStoreType());
            sslConfig.setEnabled(sslConfigView.isEnabled());
            // From now on getSSLConfigView returns the full view and restartRequired reads true,
            // even while the SSL profile is inactive.
            sslConfig.setChanged(true);
            LOGGER.info("Successfully updated SSL config");
        } catch (IOException | InterruptedException | ExecutionException e) {
            throw new ApiException("An error occurred while calling the setup ssl script!", e);
        }
        return SSLMapper.toSSLConfigView(sslConfig);
    }

    /**
     * Enabling passes the cert PEM, key PEM and key password as $1 to $3. Disabling runs the
     * script with no extra arguments.
     */
    private Process createProcessToChangeSSLConfig(SSLConfigView sslConfigView) throws IOException {
        String command;
        String[] arguments = {};
        if (sslConfigView.isEnabled()) {
            var keyPass = sslConfigView.getKeyPassword();
            // A blank key password falls back to the key store password. String.valueOf turns a
            // null value into the text "null".
            if (StringUtils.isBlank(keyPass)) {
                keyPass = sslConfigView.getKeyStorePassword();
            }
            // user values go in as positional parameters so the shell never interprets them
            command = "$CMA_BIN_DIR/cma ssl enable -y " +
                    " --cert-pem \"$1\"" +
                    " --key-pem \"$2\"" +
                    " --key-pass \"$3\"";
            arguments = new String[] {String.valueOf(sslConfigView.getCertPem()),
                    String.valueOf(sslConfigView.getKeyPem()), String.valueOf(keyPass)};
        } else {
            command = "$CMA_BIN_DIR/cma ssl disable ";
        }

        var pb = new ProcessBuilder();
        // The "bash" entry fills $0, so the appended arguments become $1, $2 and $3 in the command
        // string.
        List<String> commandLine = new ArrayList<>(List.of("/bin/bash", "-c", command, "bash"));
        commandLine.addAll(Arrays.asList(arguments));
        pb.command(commandLine);
        Map<String, String> environment = pb.environment();
        // CMA_BIN_DIR is expanded inside the command. The conf dir and the running JVM's home are
        // handed to the script through its environment.
        environment.put("CMA_BIN_DIR", cmaBinPath);
        environment.put("CMA_CONF_DIR", cmaConfDir);
        environment.put("JAVA_HOME", SystemUtils.getJavaHome().getAbsolutePath());
        return pb.start();
    }

}
