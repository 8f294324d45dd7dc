package com.wellerix.utils.hms.mirror.chat;

import com.wellerix.utils.hms.mirror.security.jwt.JwtTokenProvider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * The agent CLI the chat runs: where it is (hms-mirror.llm.cli-path, or the copy installed with npm
 * under the LLM base folder), its version, the model and API key given to it (kept in
 * agent.properties there), its working folder, and the per-user MCP configuration files that let
 * it call back into /mcp.
 */
@Slf4j
@Component
@ConditionalOnProperty(name = "hms-mirror.features.llm.enabled", havingValue = "true")
public class ClaudeCliManager {

    private static final String NPM_PACKAGE = "@anthropic-ai/claude-code";

    private final Path baseDir;
    private final String configuredCliPath;
    private final JwtTokenProvider jwtTokenProvider;
    private final Environment environment;
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final Properties settings = new Properties();
    private volatile String cliVersion;
    private volatile boolean cliAvailable;

    public ClaudeCliManager(@Value("${hms-mirror.llm.base-dir:${hms-mirror.working-directory-base}/llms}") String baseDir,
                            @Value("${hms-mirror.llm.cli-path:claude}") String configuredCliPath,
                            JwtTokenProvider jwtTokenProvider,
                            Environment environment) {
        this.baseDir = Paths.get(baseDir);
        this.configuredCliPath = configuredCliPath;
        this.jwtTokenProvider = jwtTokenProvider;
        this.environment = environment;
        loadSettings();
        recheckCli();
    }

    private Path settingsFile() {
        return baseDir.resolve("agent.properties");
    }

    private void loadSettings() {
        if (Files.isRegularFile(settingsFile())) {
            try (InputStream in = Files.newInputStream(settingsFile())) {
                settings.load(in);
            } catch (IOException e) {
                log.warn("Cannot read {}: {}", settingsFile(), e.getMessage());
            }
        }
    }

    private synchronized void setSetting(String name, String value) {
        if (value == null || value.isBlank()) {
            settings.remove(name);
        } else {
            settings.setProperty(name, value);
        }
        try {
            Files.createDirectories(baseDir);
            try (OutputStream out = Files.newOutputStream(settingsFile())) {
                settings.store(out, "agent settings");
            }
        } catch (IOException e) {
            log.error("Cannot write {}", settingsFile(), e);
        }
    }

    /**
     * The installed copy when there is one, else the configured command.
     */
    public String getCliPath() {
        Path installed = baseDir.resolve("cli").resolve("node_modules").resolve(".bin").resolve("claude");
        return Files.isExecutable(installed) ? installed.toString() : configuredCliPath;
    }

    public boolean isCliAvailable() {
        return cliAvailable;
    }

    public String getCliVersion() {
        return cliVersion;
    }

    /**
     * Runs "&lt;cli&gt; --version" again and records whether it answered.
     */
    public void recheckCli() {
        String output = run(new ProcessBuilder(getCliPath(), "--version"), 30);
        cliAvailable = output != null;
        cliVersion = output == null ? null : output.lines().findFirst().orElse("").trim();
        log.info("Agent CLI {} {}", getCliPath(), cliAvailable ? "found, version " + cliVersion : "not available");
    }

    /**
     * Installs the CLI with npm under the LLM base folder; returns npm's output, or text starting
     * with "Error:".
     */
    public String installCli() {
        Path target = baseDir.resolve("cli");
        try {
            Files.createDirectories(target);
        } catch (IOException e) {
            return "Error: " + e.getMessage();
        }
        String output = run(new ProcessBuilder("npm", "install", "--prefix", target.toString(), NPM_PACKAGE), 600);
        recheckCli();
        return output == null ? "Error: npm install of " + NPM_PACKAGE + " failed" : output;
    }

    /**
     * Output of a finished process that exited with 0, or null.
     */
    private static String run(ProcessBuilder builder, int timeoutSeconds) {
        try {
            Process process = builder.redirectErrorStream(true).start();
            // read on another thread, so the timeout holds while the process keeps its output open
            FutureTask<byte[]> output = new FutureTask<>(process.getInputStream()::readAllBytes);
            new Thread(output).start();
            if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return null;
            }
            return process.exitValue() == 0 ? new String(output.get(), StandardCharsets.UTF_8) : null;
        } catch (IOException | ExecutionException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public String getModel() {
        return settings.getProperty("model");
    }

    public void setModel(String model) {
        setSetting("model", model);
    }

    public String getApiKey() {
        return settings.getProperty("apiKey");
    }

    public void setApiKey(String apiKey) {
        setSetting("apiKey", apiKey);
    }

    /**
     * How the CLI will authenticate: with the stored key, the ANTHROPIC_API_KEY of the environment,
     * or not at all.
     */
    public Map<String, Object> getAuthStatus() {
        Map<String, Object> status = new LinkedHashMap<>();
        String method = getApiKey() != null ? "api-key" : System.getenv("ANTHROPIC_API_KEY") != null ? "environment" : "none";
        status.put("authenticated", !"none".equals(method));
        status.put("method", method);
        return status;
    }

    /**
     * The folder the CLI runs in.
     */
    public Path getContextDir() {
        Path dir = baseDir.resolve("context");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            log.warn("Cannot create {}: {}", dir, e.getMessage());
        }
        return dir;
    }

    /**
     * Writes an MCP configuration naming this program's /mcp endpoint with a session token of the
     * user, readable by the owner only.
     */
    public Path createMcpConfig(String userId, String username, Set<String> roles) throws IOException {
        Path dir = baseDir.resolve("mcp");
        Files.createDirectories(dir);
        String port = environment.getProperty("local.server.port", environment.getProperty("server.port", "8080"));
        ObjectNode server = objectMapper.createObjectNode();
        server.put("type", "http");
        server.put("url", "http://localhost:" + port + "/mcp");
        server.putObject("headers").put("Authorization",
                "Bearer " + jwtTokenProvider.generateMcpSessionToken(userId, username, roles));
        ObjectNode config = objectMapper.createObjectNode();
        config.putObject("mcpServers").set("hms-mirror", server);
        Path file = dir.resolve("mcp-" + UUID.randomUUID() + ".json");
        Files.write(file, objectMapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(config));
        try {
            Files.setPosixFilePermissions(file, java.nio.file.attribute.PosixFilePermissions.fromString("rw-------"));
        } catch (UnsupportedOperationException e) {
            log.debug("POSIX permissions not supported for {}", file);
        }
        return file;
    }

    public void deleteMcpConfig(Path path) {
        try {
            Files.deleteIfExists(path);
        } catch (IOException e) {
            log.warn("Failed to delete MCP config {}: {}", path, e.getMessage());
        }
    }
}
