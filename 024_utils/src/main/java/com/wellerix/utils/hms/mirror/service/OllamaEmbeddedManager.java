/*
 * Runs a local Ollama server as a child process of the application. At bean creation it makes the
 * binary and model directories, then auto-starts the server only when the LLM feature flag and
 * stored preferences select the embedded provider and a runnable binary is already on disk.
 * downloadOllama fetches the binary for the detected platform, unzipping it on macOS and Windows
 * and reporting progress through DownloadProgress records. startEmbeddedOllama launches "serve",
 * polls the server until it answers and then sets the shared running flag; stopEmbeddedOllama
 * clears that flag and ends the process, and shutdown calls it when the context closes.
 */
package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.config.FeatureFlags;
import com.wellerix.utils.hms.mirror.domain.preferences.LlmPreferences;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Manages the lifecycle of the embedded Ollama server.
 * Handles downloading, starting and stopping the Ollama binary.
 * Only available when RocksDB is enabled.
 */
@Slf4j
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
@DependsOn("llmPreferencesService")
public class OllamaEmbeddedManager {

    /**
     * Release tag joined into every download URL, so changing it changes which release all
     * platforms fetch.
     */
    private static final String OLLAMA_VERSION = "v0.4.7";
    private static final String OLLAMA_DOWNLOAD_BASE = "https://github.com/ollama/ollama/releases/download";

    private final LlmPreferencesService preferencesService;
    private final FeatureFlags featureFlags;

    /**
     * Root for the default binary and model directories; without the dedicated property it falls
     * back to an llms folder under the working directory base, and a non-empty preference value
     * overrides either subdirectory.
     */
    @Value("${hms-mirror.llm.base-dir:${hms-mirror.working-directory-base}/llms}")
    private String llmBaseDir;

    /**
     * Child process handle set by startEmbeddedOllama and reset to null by stopEmbeddedOllama, so
     * a non-null value only means a start happened since the last stop, not that the server is up.
     */
    private Process ollamaProcess;
    /**
     * Set only after the readiness poll succeeds and cleared first in stopEmbeddedOllama; the
     * output reader thread checks it so read errors caused by a deliberate stop are not logged.
     */
    private boolean running = false;

    public OllamaEmbeddedManager(LlmPreferencesService preferencesService,
                                  FeatureFlags featureFlags) {
        this.preferencesService = preferencesService;
        this.featureFlags = featureFlags;
    }

    /**
     * Initialize directories and auto-start embedded Ollama if configured and binary exists
     */
    @PostConstruct
    public void init() {
        // Directories are created before the flag check, so they exist even when auto-start is
        // skipped.
        ensureDirectoriesExist();

        // Honor the LLM feature flag. When the flag is disabled (hms-mirror.features.llm.enabled=false),
        // do not auto-start the embedded Ollama server. Stored preferences are left untouched.
        if (!featureFlags.isLlmEnabled()) {
            log.info("LLM feature flag is disabled (hms-mirror.features.llm.enabled=false). Skipping embedded Ollama auto-start. User preferences are preserved.");
            return;
        }

        // Only preference read failures are caught here, and start failures are caught by the
        // inner block, so neither stops the bean from being created.
        try {
            Optional<LlmPreferences> prefsOpt = preferencesService.getPreferences();
            if (prefsOpt.isPresent()) {
                LlmPreferences prefs = prefsOpt.get();
                log.info("LLM Preferences loaded - enabled: {}, activeProvider: {}, isEmbedded: {}",
                        prefs.isEnabled(), prefs.getActiveProvider(), prefs.isEmbedded());

                // Auto-start only if LLM is enabled and the embedded provider is in use
                if (prefs.isEnabled() && prefs.isEmbedded()) {
                    log.info("LLM is enabled with embedded provider. Checking if auto-start is possible...");

                    // isOllamaDownloaded re-reads preferences and returns false instead of
                    // throwing, so a missing or non-executable binary just skips the start.
                    if (isOllamaDownloaded()) {
                        log.info("Ollama binary found. Auto-starting embedded Ollama server...");
                        try {
                            // startEmbeddedOllama as written returns true or throws
                            // (IllegalStateException when the binary is missing, RuntimeException
                            // on readiness timeout), so failures normally land in the catch below.
                            boolean started = startEmbeddedOllama();
                            if (started) {
                                log.info("Embedded Ollama server auto-started successfully");
                            } else {
                                log.warn("Failed to auto-start embedded Ollama server");
                            }
                        } catch (Exception e) {
                            log.error("Error auto-starting embedded Ollama server", e);
                        }
                    } else {
                        log.info("Ollama binary not downloaded. Skipping auto-start. Please download Ollama from the LLM preferences page.");
                    }
                } else {
                    log.info("Auto-start skipped: enabled={}, isEmbedded={}", prefs.isEnabled(), prefs.isEmbedded());
                }
            } else {
                log.info("No LLM preferences found. Skipping auto-start.");
            }
        } catch (RepositoryException e) {
            log.error("Error checking LLM preferences during init", e);
        }
    }

    /**
     * Cleanup on application shutdown
     */
    @PreDestroy
    public void shutdown() {
        log.info("Application shutting down. Stopping embedded Ollama server if running...");
        // Does nothing when no process was ever started.
        stopEmbeddedOllama();
    }

    /**
     * Gets the default binary directory
     */
    public String getDefaultBinaryDir() {
        // Used whenever preferences hold no binary directory, for both the download target and the
        // start command.
        return llmBaseDir + File.separator + "ollama";
    }

    /**
     * Gets the default model directory
     */
    public String getDefaultModelDir() {
        return llmBaseDir + File.separator + "models";
    }

    /**
     * Ensures the LLM directories exist
     */
    private void ensureDirectoriesExist() {
        try {
            // createDirectories succeeds when the directory already exists; a failure is only
            // logged, and downloadOllama creates its target directory again itself.
            Files.createDirectories(Path.of(getDefaultBinaryDir()));
            Files.createDirectories(Path.of(getDefaultModelDir()));
        } catch (IOException e) {
            log.error("Failed to create LLM directories", e);
        }
    }

    /**
     * Detects the current platform and architecture
     */
    public String getPlatformIdentifier() {
        // Example: "Mac OS X" with "aarch64" gives "darwin-arm64", "Windows 11" with "amd64" gives
        // "windows-amd64"; an unknown OS counts as linux and an unknown arch passes through
        // lowercased, e.g. "ppc64le" gives "linux-ppc64le".
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch").toLowerCase(Locale.ROOT);

        String osName;
        // The mac/darwin test must come before the win test because "darwin" itself contains
        // "win".
        if (os.contains("mac") || os.contains("darwin")) {
            osName = "darwin";
        } else if (os.contains("win")) {
            osName = "windows";
        } else {
            osName = "linux";
        }

        String archName;
        if (arch.contains("aarch64") || arch.contains("arm64")) {
            archName = "arm64";
        } else if (arch.contains("amd64") || arch.contains("x86_64")) {
            archName = "amd64";
        } else {
            archName = arch;
        }

        return osName + "-" + archName;
    }

    /**
     * Gets the download URL for the current platform
     */
    public String getDownloadUrl() {
        String platform = getPlatformIdentifier();
        // Index 0 is always the OS part, since the OS names chosen above contain no hyphen.
        String os = platform.split("-")[0];

        // macOS releases are zipped containing the binary
        if ("darwin".equals(os)) {
            // One archive serves both macOS architectures, so the arch part is ignored here.
            return OLLAMA_DOWNLOAD_BASE + "/" + OLLAMA_VERSION + "/ollama-darwin.zip";
        }

        // Windows releases are zipped containing ollama.exe
        if ("windows".equals(os)) {
            // Windows always fetches the amd64 archive whatever arch was detected.
            return OLLAMA_DOWNLOAD_BASE + "/" + OLLAMA_VERSION + "/ollama-windows-amd64.zip";
        }

        // Linux binaries are direct downloads
        return OLLAMA_DOWNLOAD_BASE + "/" + OLLAMA_VERSION + "/ollama-" + platform;
    }

    /**
     * Gets the path where the Ollama binary should be stored
     */
    public Path getOllamaBinaryPath() throws RepositoryException {
        // A stored directory is used only when it is non-null and non-empty; no stored preferences
        // also yields the default.
        Optional<LlmPreferences> prefs = preferencesService.getPreferences();
        String binaryDir = prefs.map(LlmPreferences::getEmbeddedOllamaBinaryDir)
                .filter(d -> d != null && !d.isEmpty())
                .orElse(getDefaultBinaryDir());

        String platform = getPlatformIdentifier();
        String os = platform.split("-")[0];
        // The name must match what extractOllamaFromZip writes so the existence checks find the
        // extracted file.
        String binaryName = "windows".equals(os) ? "ollama.exe" : "ollama";

        Path binaryPath = Path.of(binaryDir, binaryName);
        log.debug("Ollama binary path: {}, exists: {}", binaryPath, Files.exists(binaryPath));
        return binaryPath;
    }

    /**
     * Checks if the Ollama binary is downloaded
     */
    public boolean isOllamaDownloaded() {
        try {
            Path binaryPath = getOllamaBinaryPath();
            boolean exists = Files.exists(binaryPath);
            // A file that exists but lacks execute permission counts as not downloaded, so on Unix
            // this depends on the permissions set at the end of downloadOllama.
            boolean executable = exists && Files.isExecutable(binaryPath);
            log.info("Checking Ollama binary at {}: exists={}, executable={}", binaryPath, exists, executable);
            return exists && executable;
        } catch (Exception e) {
            log.error("Error checking Ollama binary", e);
            return false;
        }
    }

    /**
     * Opens an HTTP connection using the default certificate and hostname checks
     */
    private HttpURLConnection openConnection(String urlString) throws Exception {
        // The cast holds for http and https URLs, which are the only kinds this class opens.
        URL url = new URL(urlString);
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * Downloads the Ollama binary for the current platform.
     * Progress is reported via a callback.
     */
    public void downloadOllama(Consumer<DownloadProgress> progressCallback) throws Exception {
        // Both values come from the current platform and preferences; the binary's parent
        // directory holds the temporary archive as well as the final binary.
        String downloadUrl = getDownloadUrl();
        Path binaryPath = getOllamaBinaryPath();
        Path binaryDir = binaryPath.getParent();

        log.info("Downloading Ollama from: {}", downloadUrl);
        log.info("Target path: {}", binaryPath);

        // Ensure directory exists
        Files.createDirectories(binaryDir);

        HttpURLConnection conn = openConnection(downloadUrl);

        conn.setRequestMethod("GET");
        // Connects give up after 30 seconds, while a read timeout of 0 lets reads block without
        // limit so a large binary on a slow link is not cut off.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(0); // No read timeout

        // Follow a single redirect
        int responseCode = conn.getResponseCode();
        // Only one redirect hop is handled; the new connection's response is used as it comes.
        if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
            responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
            responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
            String newUrl = conn.getHeaderField("Location");
            conn.disconnect();
            conn = openConnection(newUrl);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(0);
        }

        // -1 when the server sends no length, which makes the percent below -1 as well.
        long totalSize = conn.getContentLengthLong();
        String platform = getPlatformIdentifier();
        String os = platform.split("-")[0];

        // Determine if we need to extract from ZIP
        boolean isZip = downloadUrl.endsWith(".zip");
        // An archive goes to a temporary file that is deleted after extraction; a direct Linux
        // download is written straight to the final path.
        Path downloadPath = isZip
            ? binaryDir.resolve("ollama-download.zip")
            : binaryPath;

        // If reading or writing throws, the exception reaches the caller and the bytes written so
        // far stay at downloadPath; on Unix that file has no execute permission, so
        // isOllamaDownloaded still reports false.
        try (InputStream in = conn.getInputStream();
             FileOutputStream out = new FileOutputStream(downloadPath.toFile())) {

            byte[] buffer = new byte[8192];
            int bytesRead;
            long downloaded = 0;

            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
                downloaded += bytesRead;

                if (progressCallback != null) {
                    // Worked example: 52428800 of 104857600 bytes gives 50; the callback runs
                    // after every read of up to 8 KB, so it should return quickly.
                    int percent = totalSize > 0 ? (int) ((downloaded * 100) / totalSize) : -1;
                    progressCallback.accept(new DownloadProgress(
                            "Downloading Ollama...",
                            downloaded,
                            totalSize,
                            percent,
                            false,
                            null
                    ));
                }
            }
        }

        conn.disconnect();

        // Extract from ZIP if needed
        if (isZip) {
            // The extraction phase reports zero counts and percent -1, which a consumer can show
            // as indeterminate.
            if (progressCallback != null) {
                progressCallback.accept(new DownloadProgress(
                        "Extracting Ollama...",
                        0, 0, -1, false, null
                ));
            }
            // Deletion runs only after extraction returns, so an extraction error leaves the
            // archive in place.
            extractOllamaFromZip(downloadPath, binaryDir, os);
            Files.deleteIfExists(downloadPath);
        }

        // Set executable permission on Unix systems
        if (!"windows".equals(os)) {
            // Grants rwxr-xr-x, which supplies the executable bit isOllamaDownloaded checks;
            // setPosixFilePermissions throws on file systems without POSIX attributes.
            Set<PosixFilePermission> perms = new HashSet<>();
            perms.add(PosixFilePermission.OWNER_READ);
            perms.add(PosixFilePermission.OWNER_WRITE);
            perms.add(PosixFilePermission.OWNER_EXECUTE);
            perms.add(PosixFilePermission.GROUP_READ);
            perms.add(PosixFilePermission.GROUP_EXECUTE);
            perms.add(PosixFilePermission.OTHERS_READ);
            perms.add(PosixFilePermission.OTHERS_EXECUTE);
            Files.setPosixFilePermissions(binaryPath, perms);
        }

        // The final event repeats totalSize for both counts (so -1 when unknown) with percent
        // forced to 100 and done true; the error field is null in every event built here, so
        // failures reach the caller only as thrown exceptions.
        if (progressCallback != null) {
            progressCallback.accept(new DownloadProgress(
                    "Download complete",
                    totalSize,
                    totalSize,
                    100,
                    true,
                    null
            ));
        }

        log.info("Successfully downloaded Ollama to: {}", binaryPath);
    }

    /**
     * Extracts the Ollama binary from a ZIP file
     */
    private void extractOllamaFromZip(Path zipPath, Path targetDir, String os) throws IOException {
        // Entries are matched by name suffix, so a binary nested inside a folder is still written
        // at the top of targetDir; a later match overwrites an earlier one because of
        // REPLACE_EXISTING.
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath.toFile()))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String name = entry.getName();

                // For macOS, the binary is just named "ollama"
                // For Windows, it's "ollama.exe"
                if ("darwin".equals(os)) {
                    if (name.equals("ollama") || name.endsWith("/ollama")) {
                        Path targetPath = targetDir.resolve("ollama");
                        // Files.copy reads from the zip stream only up to the end of the current
                        // entry.
                        Files.copy(zis, targetPath, StandardCopyOption.REPLACE_EXISTING);
                        log.info("Extracted: {} -> {}", name, targetPath);
                    }
                } else if ("windows".equals(os)) {
                    if (name.equals("ollama.exe") || name.endsWith("/ollama.exe") || name.endsWith("\\ollama.exe")) {
                        Path targetPath = targetDir.resolve("ollama.exe");
                        Files.copy(zis, targetPath, StandardCopyOption.REPLACE_EXISTING);
                        log.info("Extracted: {} -> {}", name, targetPath);
                    }
                }
                zis.closeEntry();
            }
        }
    }

    /**
     * Starts the embedded Ollama server
     */
    public boolean startEmbeddedOllama() throws Exception {
        // A repeat call skips spawning only when all three hold; a process that exited leaves
        // running true but isAlive false, so a fresh one is started.
        if (running && ollamaProcess != null && ollamaProcess.isAlive()) {
            log.info("Embedded Ollama is already running");
            return true;
        }

        if (!isOllamaDownloaded()) {
            throw new IllegalStateException("Ollama binary not found. Please download it first.");
        }

        Optional<LlmPreferences> prefsOpt = preferencesService.getPreferences();
        // Without stored preferences the builder defaults supply the port and model directory.
        LlmPreferences prefs = prefsOpt.orElse(LlmPreferences.builder().build());

        Path binaryPath = getOllamaBinaryPath();
        // Same rule as the binary directory: a stored value is used only when non-null and
        // non-empty.
        String modelDir = (prefs.getEmbeddedModelStorageDir() != null &&
                !prefs.getEmbeddedModelStorageDir().isEmpty())
                ? prefs.getEmbeddedModelStorageDir()
                : getDefaultModelDir();
        int port = prefs.getEmbeddedPort();

        // Build command
        ProcessBuilder pb = new ProcessBuilder(binaryPath.toString(), "serve");

        // Set environment variables
        pb.environment().put("OLLAMA_HOST", "127.0.0.1:" + port);
        // The server binds to loopback on the chosen port and keeps models in modelDir; the rest
        // of the environment is inherited from this JVM.
        pb.environment().put("OLLAMA_MODELS", modelDir);

        // Redirect output
        pb.redirectErrorStream(true);

        // Set working directory
        pb.directory(binaryPath.getParent().toFile());

        log.info("Starting embedded Ollama: {} on port {}", binaryPath, port);
        log.info("Model directory: {}", modelDir);

        // The handle is stored before the readiness check so stopEmbeddedOllama can end the
        // process if the check times out.
        ollamaProcess = pb.start();

        // Start a thread to consume the process output
        Thread outputThread = new Thread(() -> {
            // Merging stderr into stdout lets this single thread drain both, so the child does not
            // stall on a full pipe; the loop ends when the process closes its output, and the
            // daemon flag keeps the thread from holding the JVM open.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(ollamaProcess.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    log.debug("Ollama: {}", line);
                }
            } catch (IOException e) {
                // After a stop, running is false, so the IOException from the closed stream is not
                // logged as an error.
                if (running) {
                    log.error("Error reading Ollama output", e);
                }
            }
        });
        outputThread.setDaemon(true);
        outputThread.start();

        // Wait for server to be ready
        String endpoint = "http://127.0.0.1:" + port;
        // Polls for up to 30 seconds; running stays false until this succeeds.
        boolean started = waitForOllamaStart(endpoint, 30);

        if (started) {
            running = true;
            log.info("Embedded Ollama started successfully on port {}", port);
            return true;
        } else {
            stopEmbeddedOllama();
            // The process is already stopped before the exception, so a failed start leaves no
            // child running.
            throw new RuntimeException("Ollama failed to start within timeout");
        }
    }

    /**
     * Waits for Ollama to start accepting connections
     */
    private boolean waitForOllamaStart(String endpoint, int timeoutSeconds) {
        // Probes /api/tags every 500 ms with 1 second connect and read limits; the deadline is
        // checked only before each probe, so the last one can finish slightly past it.
        long startTime = System.currentTimeMillis();
        long timeout = timeoutSeconds * 1000L;

        while (System.currentTimeMillis() - startTime < timeout) {
            try {
                URL url = new URL(endpoint + "/api/tags");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(1000);
                conn.setReadTimeout(1000);

                // Any status other than 200 counts as not ready yet and the loop keeps polling.
                if (conn.getResponseCode() == 200) {
                    conn.disconnect();
                    return true;
                }
                conn.disconnect();
            } catch (Exception e) {
                // Server not ready yet, continue waiting
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up, after which the caller stops the
                // process and throws.
                Thread.currentThread().interrupt();
                return false;
            }
        }

        return false;
    }

    /**
     * Stops the embedded Ollama server
     */
    public void stopEmbeddedOllama() {
        // Cleared before the process is ended so the reader thread's resulting stream error stays
        // quiet.
        running = false;

        if (ollamaProcess != null) {
            log.info("Stopping embedded Ollama...");
            try {
                // destroy requests normal termination; if the process has not exited within 5
                // seconds it is killed forcibly.
                ollamaProcess.destroy();

                // Wait for graceful shutdown
                if (!ollamaProcess.waitFor(5, TimeUnit.SECONDS)) {
                    ollamaProcess.destroyForcibly();
                }
            } catch (InterruptedException e) {
                // If the wait is interrupted, the process is killed at once and the interrupt flag
                // is restored for the caller.
                ollamaProcess.destroyForcibly();
                Thread.currentThread().interrupt();
            }

            // Reset so a later start and isEmbeddedRunning see no process.
            ollamaProcess = null;
            log.info("Embedded Ollama stopped");
        }
    }

    /**
     * Checks if the embedded server is running
     */
    public boolean isEmbeddedRunning() {
        // Checking isAlive means a server that exited by itself reports not running even though
        // the flag is still set.
        return running && ollamaProcess != null && ollamaProcess.isAlive();
    }

    /**
     * Gets the endpoint URL for the embedded Ollama server
     */
    public String getEmbeddedEndpoint() throws RepositoryException {
        Optional<LlmPreferences> prefs = preferencesService.getPreferences();
        // Port 11435 is used only when no preferences are stored at all.
        int port = prefs.map(LlmPreferences::getEmbeddedPort).orElse(11435);
        return "http://127.0.0.1:" + port;
    }

    /**
     * Progress information for download operations
     */
    public record DownloadProgress(
            String status,
            long downloaded,
            long total,
            int percent,
            boolean done,
            String error
    ) {}
}
