package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.preferences.KerberosPreferences;
import com.wellerix.utils.hms.mirror.domain.preferences.KerberosStatus;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;
import org.springframework.stereotype.Service;

/**
 * Drives the host's klist, kinit and ktutil commands, found through PATH, together with Hadoop's
 * UGI. Each command merges stderr into stdout, is drained to end-of-stream, and is then waited on
 * with a timeout and killed if it overruns. Failures come back as a KerberosStatus with
 * ticketValid false rather than as exceptions.
 */
@Slf4j
@Service
public class KerberosTicketService {

    /**
     * Source of the stored principal, keytab and password used by refreshOrReinitialize().
     */
    private final KerberosPreferencesService preferencesService;

    // klist output patterns
    private static final Pattern TICKET_PATTERN = Pattern.compile(
        "^(\\d{2}/\\d{2}/\\d{2,4}\\s+\\d{2}:\\d{2}:\\d{2})\\s+" +
        "(\\d{2}/\\d{2}/\\d{2,4}\\s+\\d{2}:\\d{2}:\\d{2})\\s+" +
        "(.+)$"
    );
    private static final Pattern PRINCIPAL_PATTERN = Pattern.compile("^Default principal:\\s*(.+)$");
    private static final Pattern CACHE_PATTERN = Pattern.compile("^Ticket cache:\\s*(.+)$");

    /**
     * A two-digit year resolves into 2000–2099, e.g. "01/15/26 10:30:45" becomes
     * 2026-01-15T10:30:45.
     */
    private static final DateTimeFormatter KLIST_DATE_FORMATTER = DateTimeFormatter.ofPattern("MM/dd/yy HH:mm:ss");
    private static final DateTimeFormatter KLIST_DATE_FORMATTER_FULL = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");

    public KerberosTicketService(KerberosPreferencesService preferencesService) {
        this.preferencesService = preferencesService;
    }

    /**
     * Get current Kerberos ticket status.
     */
    public KerberosStatus getTicketStatus() {
        log.debug("Executing 'klist' to check current ticket status");

        try {
            ProcessBuilder pb = new ProcessBuilder("klist");
            // stderr is merged into stdout so klist's messages land in the output and the debug
            // log, and one reader drains both.
            pb.redirectErrorStream(true);

            Process process = pb.start();
            // Output is read to end-of-stream before the timed wait, so the child never stalls on
            // a full pipe. The 10-second limit therefore only starts once klist has closed its
            // output.
            String output = readProcessOutput(process);

            // Wait up to 10 seconds for klist to complete
            boolean exited = process.waitFor(10, TimeUnit.SECONDS);

            if (!exited) {
                process.destroyForcibly();
                log.error("klist command timed out after 10 seconds");
                return buildErrorStatus("klist command timed out");
            }

            int exitCode = process.exitValue();

            // Any non-zero exit is reported as no ticket, whatever its cause; the output goes only
            // to the debug log.
            if (exitCode != 0) {
                log.info("klist returned exit code {}: No valid ticket found", exitCode);
                log.debug("klist output: {}", output);
                return buildErrorStatus("No valid Kerberos ticket found");
            }

            log.debug("klist successful, parsing output");
            KerberosStatus status = parseKlistOutput(output);
            log.info("Current ticket status: valid={}, principal={}, expires={}",
                status.isTicketValid(), status.getPrincipal(), status.getExpirationTime());
            return status;

        } catch (Exception e) {
            // Any exception, such as start() failing because klist is not on PATH, becomes an
            // error status rather than propagating.
            log.error("Failed to get Kerberos ticket status", e);
            return buildErrorStatus("Failed to check ticket status: " + e.getMessage());
        }
    }

    /**
     * Parse klist output into KerberosStatus.
     */
    private KerberosStatus parseKlistOutput(String output) {
        KerberosStatus.KerberosStatusBuilder builder = KerberosStatus.builder();
        builder.rawKlistOutput(output);
        // This is set unconditionally because parsing is only reached after klist exited 0. Expiry
        // is not checked here; see isTicketValid().
        builder.ticketValid(true);

        // readProcessOutput joins lines with "\n", so splitting on it recovers them; trimming
        // drops klist's indentation. Empty output leaves a status marked valid with no principal
        // or dates.
        String[] lines = output.split("\n");
        LocalDateTime issueTime = null;
        LocalDateTime expirationTime = null;

        for (String line : lines) {
            line = line.trim();

            // Check for "Default principal: name@REALM"
            Matcher principalMatcher = PRINCIPAL_PATTERN.matcher(line);
            // The principal and cache headers are tested before the ticket pattern and skip it
            // with continue.
            if (principalMatcher.matches()) {
                // Both fields get the same default principal; ticket services go to
                // servicePrincipal instead.
                builder.principal(principalMatcher.group(1).trim());
                builder.defaultPrincipal(principalMatcher.group(1).trim());
                continue;
            }

            // Check for "Ticket cache: ..."
            Matcher cacheMatcher = CACHE_PATTERN.matcher(line);
            if (cacheMatcher.matches()) {
                builder.ticketCache(cacheMatcher.group(1).trim());
                continue;
            }

            // Check for ticket lines
            Matcher ticketMatcher = TICKET_PATTERN.matcher(line);
            if (ticketMatcher.matches()) {
                String issueStr = ticketMatcher.group(1).trim();
                String expiryStr = ticketMatcher.group(2).trim();
                String service = ticketMatcher.group(3).trim();

                // Use the FIRST ticket's dates (issue time and expiration)
                if (issueTime == null) {
                    issueTime = parseKlistDate(issueStr);
                    builder.issueTime(issueTime);
                }
                if (expirationTime == null) {
                    expirationTime = parseKlistDate(expiryStr);
                    builder.expirationTime(expirationTime);
                }

                // Extract service principal if not already set
                if (builder.build().getServicePrincipal() == null) {
                    builder.servicePrincipal(service);
                }
            }
        }

        return builder.build();
    }

    /**
     * Parse date from klist output.
     */
    private LocalDateTime parseKlistDate(String dateStr) {
        // The four-digit-year pattern is tried before the two-digit one. A value neither accepts
        // yields null, which is logged but not thrown, and leaves that status date null.
        try {
            // Try full year format first (MM/dd/yyyy)
            return LocalDateTime.parse(dateStr, KLIST_DATE_FORMATTER_FULL);
        } catch (DateTimeParseException e1) {
            try {
                // Try short year format (MM/dd/yy)
                return LocalDateTime.parse(dateStr, KLIST_DATE_FORMATTER);
            } catch (DateTimeParseException e2) {
                log.warn("Failed to parse klist date: {}", dateStr);
                return null;
            }
        }
    }

    /**
     * Validate keytab file and check if principal exists in it.
     * Supports both MIT Kerberos (klist -kt) and Heimdal Kerberos (ktutil) keytab formats.
     * @param keytabPath - Path to keytab file
     * @param expectedPrincipal - Principal to check for (optional)
     * @return null if valid, error message if invalid
     */
    private String validateKeytab(Path keytabPath, String expectedPrincipal) {
        try {
            log.info("Validating keytab file: {}", keytabPath);

            // The MIT form is tried first. A null means timeout, non-zero exit, a usage message or
            // an exception, and only then is ktutil tried.
            String output = tryListKeytabWithKlist(keytabPath);
            if (output == null) {
                log.debug("MIT Kerberos format (klist -kt) failed, trying Heimdal format (ktutil)");
                output = tryListKeytabWithKtutil(keytabPath);
            }

            if (output == null) {
                return "Failed to list keytab contents with both 'klist' and 'ktutil' commands";
            }

            log.info("Keytab contents:\n{}", output);

            if (expectedPrincipal != null && !output.toLowerCase().contains(expectedPrincipal.toLowerCase())) {
                log.error("Principal '{}' not found in keytab. Keytab contents:\n{}", expectedPrincipal, output);
                return "Principal '" + expectedPrincipal + "' not found in keytab. Available principals:\n" + output;
            }

            return null;
        } catch (Exception e) {
            log.error("Failed to validate keytab", e);
            return "Failed to validate keytab: " + e.getMessage();
        }
    }

    /**
     * Returns the raw listing, or null on any failure so the caller can fall back to ktutil.
     */
    private String tryListKeytabWithKlist(Path keytabPath) {
        try {
            ProcessBuilder pb = new ProcessBuilder(
                    "klist", "-kt", keytabPath.toAbsolutePath().toString()
            );
            pb.redirectErrorStream(true);

            Process process = pb.start();
            String output = readProcessOutput(process);
            boolean exited = process.waitFor(10, TimeUnit.SECONDS);

            if (!exited) {
                process.destroyForcibly();
                log.debug("klist -kt command timed out");
                return null;
            }

            int exitCode = process.exitValue();
            if (exitCode != 0) {
                log.debug("klist -kt failed with exit code {}", exitCode);
                return null;
            }

            // Check if output looks like a usage message (Heimdal's klist doesn't support -kt)
            if (output != null && (output.contains("Usage:") || output.contains("usage:"))) {
                log.debug("klist -kt returned usage message (unsupported option in Heimdal), treating as failure");
                return null;
            }

            log.info("Successfully listed keytab using MIT Kerberos klist");
            return output;

        } catch (Exception e) {
            log.debug("Exception trying klist -kt: {}", e.getMessage());
            return null;
        }
    }

    /**
     * This is the Heimdal fallback. It follows the same null-on-failure rule, without the
     * usage-text check.
     */
    private String tryListKeytabWithKtutil(Path keytabPath) {
        try {
            ProcessBuilder pb = new ProcessBuilder(
                    "ktutil", "-k", keytabPath.toAbsolutePath().toString(), "list"
            );
            pb.redirectErrorStream(true);

            Process process = pb.start();
            String output = readProcessOutput(process);
            boolean exited = process.waitFor(10, TimeUnit.SECONDS);

            if (!exited) {
                process.destroyForcibly();
                log.debug("ktutil command timed out");
                return null;
            }

            int exitCode = process.exitValue();
            if (exitCode != 0) {
                log.debug("ktutil failed with exit code {}", exitCode);
                return null;
            }

            log.info("Successfully listed keytab using Heimdal Kerberos ktutil");
            return output;

        } catch (Exception e) {
            log.debug("Exception trying ktutil: {}", e.getMessage());
            return null;
        }
    }

    /**
     * List all principals in a keytab (provided as Base64-encoded string).
     * Supports both MIT Kerberos and Heimdal Kerberos keytab formats.
     * @param keytabBase64 - Base64-encoded keytab content
     * @return List of principal names found in the keytab
     */
    public List<String> listPrincipalsFromKeytab(String keytabBase64) {
        Path tempKeytab = null;
        try {
            tempKeytab = Files.createTempFile("hms-mirror-keytab-list-", ".keytab");
            byte[] keytabBytes = Base64.getDecoder().decode(keytabBase64);
            // The temp file already exists and is empty, so WRITE alone suffices, without CREATE
            // or TRUNCATE_EXISTING.
            Files.write(tempKeytab, keytabBytes, StandardOpenOption.WRITE);
            // Restrict permissions: readable by owner only, not writable
            tempKeytab.toFile().setReadable(false, false);
            tempKeytab.toFile().setReadable(true, true);
            tempKeytab.toFile().setWritable(false);

            return listPrincipalsFromKeytabFile(tempKeytab);

        } catch (Exception e) {
            log.error("Failed to list principals from keytab", e);
            return new ArrayList<>();
        } finally {
            if (tempKeytab != null) {
                try {
                    Files.deleteIfExists(tempKeytab);
                } catch (IOException e) {
                    log.warn("Failed to delete temporary keytab file", e);
                }
            }
        }
    }

    /**
     * List all principals from a keytab file.
     * Supports both MIT Kerberos (klist -kt) and Heimdal Kerberos (ktutil) keytab formats.
     * @param keytabPath - Path to the keytab file
     * @return List of principal names
     */
    private List<String> listPrincipalsFromKeytabFile(Path keytabPath) {
        // Keytabs list one entry per key type, so the set collapses repeated principals. The
        // returned list has no defined order.
        Set<String> principals = new HashSet<>();

        // Try MIT Kerberos format first
        String output = tryListKeytabWithKlist(keytabPath);
        if (output != null) {
            log.info("MIT Kerberos (klist -kt) output:\n{}", output);
            principals.addAll(parsePrincipalsFromKlistOutput(output));
        }

        // Try Heimdal Kerberos format (ktutil)
        if (principals.isEmpty()) {
            output = tryListKeytabWithKtutil(keytabPath);
            if (output != null) {
                log.info("Heimdal Kerberos (ktutil) raw output:\n{}", output);
                principals.addAll(parsePrincipalsFromKtutilOutput(output));
            } else {
                log.warn("Both klist -kt and ktutil failed to list keytab contents");
            }
        }

        log.info("Found {} principals in keytab: {}", principals.size(), principals);
        return new ArrayList<>(principals);
    }

    /**
     * Parse principals from klist -kt output (MIT Kerberos).
     * Example output:
     * Keytab name: FILE:/tmp/keytab.file
     * KVNO Timestamp           Principal
     * ---- ------------------- ----------
     * 1 01/15/2026 10:30:45  user@REALM.COM
     * 1 01/15/2026 10:30:45  user@REALM.COM
     */
    private Set<String> parsePrincipalsFromKlistOutput(String output) {
        Set<String> principals = new HashSet<>();

        // klist -kt output format: principal name appears after timestamp
        // Example: "1 01/15/2026 10:30:45  user@REALM.COM"
        Pattern principalPattern = Pattern.compile(
                "^\\s*\\d+\\s+\\d{2}/\\d{2}/\\d{2,4}\\s+\\d{2}:\\d{2}:\\d{2}\\s+(.+)$",
                Pattern.MULTILINE
        );

        Matcher matcher = principalPattern.matcher(output);
        while (matcher.find()) {
            String principal = matcher.group(1).trim();
            if (!principal.isEmpty()) {
                principals.add(principal);
            }
        }

        return principals;
    }

    /**
     * Parse principals from ktutil output (Heimdal Kerberos).
     * Heimdal ktutil list output has multiple formats depending on KVNO presence:
     *
     * Format with KVNO:
     * Keytab name: FILE:/tmp/keytab.file
     * KVNO  Principal
     * ---- ---------------------------------------------
     * 2    alice@REALM.COM
     * 2    alice@REALM.COM
     *
     * Format without KVNO (or alternate format):
     * Vno  Type                      Principal                          Aliases
     * 1    aes256-cts-hmac-sha1-96  alice@REALM.COM
     * 1    aes128-cts-hmac-sha1-96  alice@REALM.COM
     *
     * This method uses a flexible approach: looks for principal@REALM patterns
     * anywhere in the output.
     */
    private Set<String> parsePrincipalsFromKtutilOutput(String output) {
        Set<String> principals = new HashSet<>();

        log.debug("Parsing ktutil output:\n{}", output);

        // Find all principal-like patterns (user@REALM or user/instance@REALM)
        // Principal names typically have format: name@REALM.COM or name/instance@REALM.COM
        // - Username can contain: alphanumeric, dots, hyphens, underscores, slashes
        // - Realm is typically uppercase with dots (e.g., DOCKER.COM, MIT.EDU, KERBEROS.COM)
        Pattern principalPattern = Pattern.compile(
                "([\\w\\-./]+@[A-Z][A-Z0-9.\\-]+)",
                Pattern.MULTILINE
        );

        Matcher matcher = principalPattern.matcher(output);
        while (matcher.find()) {
            String principal = matcher.group(1).trim();
            if (!principal.isEmpty()) {
                log.debug("Found principal: {}", principal);
                principals.add(principal);
            }
        }

        log.debug("Parsed {} unique principals from ktutil output", principals.size());
        return principals;
    }

    /**
     * Result holder for kinit attempts.
     */
    private static class KinitResult {
        /**
         * errorMessage is null on success. On failure it holds the kinit output or the exception
         * text.
         */
        final boolean success;
        final String errorMessage;

        KinitResult(boolean success, String errorMessage) {
            this.success = success;
            this.errorMessage = errorMessage;
        }
    }

    /**
     * Try to initialize keytab with kinit using multiple format attempts.
     * Handles both MIT Kerberos and Heimdal Kerberos formats.
     */
    private KinitResult tryKinitWithKeytab(Path keytabPath, String principal) {
        // Try MIT Kerberos format first: kinit -kt /path/to/file.keytab principal
        KinitResult result = tryKinitMIT(keytabPath, principal);
        if (result.success) {
            log.info("Successfully initialized ticket using MIT Kerberos format");
            return result;
        }

        log.debug("MIT Kerberos kinit format failed, trying Heimdal format");

        // Try Heimdal Kerberos format: kinit -k -t /path/to/file.keytab principal
        result = tryKinitHeimdal(keytabPath, principal);
        // If both attempts fail, the returned message carries only this Heimdal attempt's error;
        // the MIT error is only in the debug log.
        if (result.success) {
            log.info("Successfully initialized ticket using Heimdal Kerberos format");
            return result;
        }

        // Both failed
        return new KinitResult(false,
                "Failed with both MIT and Heimdal kinit formats. Last error: " + result.errorMessage);
    }

    /**
     * Try MIT Kerberos kinit format: kinit -kt /path/to/file.keytab principal
     */
    private KinitResult tryKinitMIT(Path keytabPath, String principal) {
        try {
            log.debug("Trying MIT Kerberos format: kinit -kt {} {}", keytabPath, principal);

            ProcessBuilder pb = new ProcessBuilder(
                    "kinit",
                    "-kt", keytabPath.toAbsolutePath().toString(),
                    principal
            );
            pb.redirectErrorStream(true);

            Process process = pb.start();

            // kinit is given 30 seconds, against 10 for the listing commands. Its output is read
            // after the wait, so a stalled kinit is killed on time; its few lines fit the pipe.
            boolean exited = process.waitFor(30, TimeUnit.SECONDS);
            if (!exited) {
                process.destroyForcibly();
                return new KinitResult(false, "kinit command timed out");
            }
            String output = readProcessOutput(process);

            // A usage message is only treated as failure after a zero exit. A non-zero exit
            // already returns the output as the error.
            int exitCode = process.exitValue();
            if (exitCode != 0) {
                log.debug("MIT kinit failed with exit code {}: {}", exitCode, output);
                return new KinitResult(false, output);
            }

            // Check if output looks like a usage message (Heimdal's kinit doesn't support -kt)
            if (output != null && (output.contains("Usage:") || output.contains("usage:"))) {
                log.debug("kinit -kt returned usage message (unsupported option in Heimdal), treating as failure");
                return new KinitResult(false, "Unsupported kinit format");
            }

            return new KinitResult(true, null);

        } catch (Exception e) {
            log.debug("Exception trying MIT kinit: {}", e.getMessage());
            return new KinitResult(false, e.getMessage());
        }
    }

    /**
     * Try Heimdal Kerberos kinit format: kinit -k -t /path/to/file.keytab principal
     */
    private KinitResult tryKinitHeimdal(Path keytabPath, String principal) {
        try {
            log.debug("Trying Heimdal Kerberos format: kinit -k -t {} {}", keytabPath, principal);

            ProcessBuilder pb = new ProcessBuilder(
                    "kinit",
                    "-k",
                    "-t", keytabPath.toAbsolutePath().toString(),
                    principal
            );
            pb.redirectErrorStream(true);

            Process process = pb.start();

            boolean exited = process.waitFor(30, TimeUnit.SECONDS);
            if (!exited) {
                process.destroyForcibly();
                return new KinitResult(false, "kinit command timed out");
            }
            String output = readProcessOutput(process);

            int exitCode = process.exitValue();
            if (exitCode != 0) {
                log.debug("Heimdal kinit failed with exit code {}: {}", exitCode, output);
                return new KinitResult(false, output);
            }

            return new KinitResult(true, null);

        } catch (Exception e) {
            log.debug("Exception trying Heimdal kinit: {}", e.getMessage());
            return new KinitResult(false, e.getMessage());
        }
    }

    /**
     * Initialize Kerberos ticket with keytab (Base64-encoded).
     */
    public KerberosStatus initializeWithKeytab(String principal, String keytabBase64) {
        Path tempKeytab = null;
        try {
            log.info("Initializing Kerberos ticket with keytab for principal: {}", principal);
            // Calling length() here means a null input throws before any temp file is created, and
            // it is reported as an error status.
            log.debug("Keytab base64 length: {} bytes", keytabBase64.length());

            tempKeytab = Files.createTempFile("hms-mirror-keytab-", ".keytab");
            byte[] keytabBytes = Base64.getDecoder().decode(keytabBase64);
            log.info("Decoded keytab size: {} bytes", keytabBytes.length);
            Files.write(tempKeytab, keytabBytes, StandardOpenOption.WRITE);
            // Restrict permissions: readable by owner only, not writable
            tempKeytab.toFile().setReadable(false, false);
            tempKeytab.toFile().setReadable(true, true);
            tempKeytab.toFile().setWritable(false);
            log.info("Keytab written to temporary file: {}", tempKeytab);

            // Validate keytab and check if principal exists
            String validationError = validateKeytab(tempKeytab, principal);
            // The principal is confirmed in the keytab before kinit runs, so a mismatch reports
            // the available principals instead of a kinit error.
            if (validationError != null) {
                log.error("Keytab validation failed: {}", validationError);
                return buildErrorStatus("Keytab validation failed: " + validationError);
            }
            log.info("Keytab validation successful, proceeding with kinit");

            // Try kinit with keytab - support both MIT and Heimdal formats
            KinitResult result = tryKinitWithKeytab(tempKeytab, principal);

            if (!result.success) {
                log.error("kinit failed: {}", result.errorMessage);
                return buildErrorStatus("Failed to initialize ticket: " + result.errorMessage);
            }

            log.info("Successfully initialized Kerberos ticket for principal: {}", principal);

            // Refresh Hadoop's UserGroupInformation to pick up the new ticket
            refreshHadoopCredentials();

            // UGI is refreshed before klist is read. The returned status describes the OS ticket
            // cache.
            return getTicketStatus();

        } catch (Exception e) {
            log.error("Failed to initialize Kerberos ticket with keytab", e);
            return buildErrorStatus("Failed to initialize ticket: " + e.getMessage());
        } finally {
            // Clean up temp file
            if (tempKeytab != null) {
                try {
                    // The keytab is removed whether or not kinit succeeded. kinit stores the
                    // tickets in the credential cache, so the file is not needed afterwards.
                    Files.deleteIfExists(tempKeytab);
                } catch (IOException e) {
                    log.warn("Failed to delete temporary keytab file", e);
                }
            }
        }
    }

    /**
     * Initialize Kerberos ticket with keytab file.
     * Uses Hadoop UGI to login from the keytab file.
     *
     * @param principal - Kerberos principal name
     * @param keytabPath - Path to keytab file
     * @return KerberosStatus with ticket information
     */
    public KerberosStatus initializeWithKeytabFile(String principal, Path keytabPath) {
        try {
            log.info("Initializing Kerberos ticket with keytab file for principal: {}", principal);
            log.debug("Keytab file path: {}", keytabPath);

            // Validate parameters
            if (principal == null || principal.isEmpty()) {
                return buildErrorStatus("Principal cannot be null or empty");
            }
            // The caller owns this file. It is used in place and never copied or deleted here.
            if (keytabPath == null || !Files.exists(keytabPath)) {
                return buildErrorStatus("Keytab file does not exist: " + keytabPath);
            }

            // Validate keytab
            String validationError = validateKeytab(keytabPath, principal);
            if (validationError != null) {
                log.error("Keytab validation failed: {}", validationError);
                return buildErrorStatus("Keytab validation failed: " + validationError);
            }

            log.info("Keytab validation successful, proceeding with authentication");

            // First try to use kinit if available
            KinitResult result = tryKinitWithKeytab(keytabPath, principal);

            // A failed kinit is tolerated because the UGI login below reads the keytab itself
            // rather than the OS ticket cache.
            if (!result.success) {
                log.warn("OS-level kinit failed (will still try UGI login): {}", result.errorMessage);
                // Don't return here - Hadoop UGI might still work
            } else {
                log.info("OS-level kinit successful for principal: {}", principal);
            }

            // For Hadoop UGI, we need to explicitly login from keytab
            try {
                log.info("Performing Hadoop UGI login from keytab for principal: {}", principal);
                // This is a JVM-wide property, as in refreshHadoopCredentials(). It lets GSS use
                // credentials not held in the JAAS Subject.
                System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");

                // Create Hadoop configuration
                Configuration hadoopConf = new Configuration();
                hadoopConf.set("hadoop.security.authentication", "kerberos");
                // setConfiguration and loginUserFromKeytab change static UGI state for the whole
                // JVM. This configuration sets only the authentication mode and adds no
                // HADOOP_CONF_DIR files.
                UserGroupInformation.setConfiguration(hadoopConf);

                // Login from keytab using Hadoop UGI
                UserGroupInformation.loginUserFromKeytab(principal, keytabPath.toAbsolutePath().toString());

                // Verify login
                UserGroupInformation currentUser = UserGroupInformation.getCurrentUser();
                log.info("Hadoop UGI login successful. Current user: {}, Auth method: {}",
                        currentUser.getUserName(),
                        currentUser.getAuthenticationMethod());
            } catch (Exception e) {
                log.error("Hadoop UGI login failed: {}", e.getMessage(), e);
                // A UGI failure returns here even if kinit succeeded.
                return buildErrorStatus("Hadoop UGI login failed: " + e.getMessage());
            }

            log.info("Successfully initialized Kerberos ticket for principal: {}", principal);

            // The result comes from klist and so describes the OS ticket cache. If kinit failed
            // but the UGI login succeeded, it can still report no valid ticket.
            return getTicketStatus();

        } catch (Exception e) {
            log.error("Failed to initialize Kerberos ticket with keytab file", e);
            return buildErrorStatus("Failed to initialize ticket: " + e.getMessage());
        }
    }

    /**
     * Initialize Kerberos ticket with password.
     */
    public KerberosStatus initializeWithPassword(String principal, String password) {
        try {
            ProcessBuilder pb = new ProcessBuilder("kinit", principal);
            pb.redirectErrorStream(true);

            Process process = pb.start();
            // Pass password via stdin (more secure than CLI args)
            try (OutputStream os = process.getOutputStream()) {
                // The password is written before any output is read, because reading to
                // end-of-stream first would block while kinit waits for input. Closing the stream
                // after the newline gives kinit end-of-input. getBytes() uses the platform default
                // charset.
                os.write(password.getBytes());
                os.write('\n');
                os.flush();
            }

            boolean exited = process.waitFor(30, TimeUnit.SECONDS);

            if (!exited) {
                process.destroyForcibly();
                return buildErrorStatus("kinit command timed out");
            }
            String output = readProcessOutput(process);

            int exitCode = process.exitValue();
            if (exitCode != 0) {
                log.error("kinit failed with exit code {}. Output: {}", exitCode, output);
                return buildErrorStatus("Failed to initialize ticket: " + output);
            }

            log.info("Successfully initialized Kerberos ticket for principal: {}", principal);

            // Refresh Hadoop's UserGroupInformation to pick up the new ticket
            refreshHadoopCredentials();

            return getTicketStatus();

        } catch (Exception e) {
            log.error("Failed to initialize Kerberos ticket with password", e);
            return buildErrorStatus("Failed to initialize ticket: " + e.getMessage());
        }
    }

    /**
     * Refresh Hadoop's UserGroupInformation to pick up Kerberos ticket changes.
     * This must be called after kinit to ensure the UGI uses the new ticket cache.
     */
    public void refreshHadoopCredentials() {
        try {
            log.debug("=== Refreshing Hadoop credentials to pick up Kerberos tickets ===");

            // Allow credentials from outside the JAAS Subject (e.g. the ticket cache)
            System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");

            // Find and set krb5.conf location
            String[] krb5Locations = {
                "/etc/krb5.conf",
                System.getProperty("user.home") + "/.krb5.conf",
                "/etc/krb5/krb5.conf"
            };
            // The first existing file wins, in this order. If none exists, the property is left as
            // it was.
            for (String location : krb5Locations) {
                File krb5File = new File(location);
                if (krb5File.exists()) {
                    System.setProperty("java.security.krb5.conf", location);
                    log.debug("Set java.security.krb5.conf to: {}", location);
                    break;
                }
            }

            // Create fresh Hadoop configuration that loads from default resources
            Configuration hadoopConfig = new Configuration(true);

            // Load core-site.xml and hdfs-site.xml from HADOOP_CONF_DIR
            String hadoopConfDir = System.getenv("HADOOP_CONF_DIR");
            // An unset or empty HADOOP_CONF_DIR falls back to /etc/hadoop/conf, and missing files
            // are skipped without a log line.
            if (hadoopConfDir == null || hadoopConfDir.isEmpty()) {
                hadoopConfDir = "/etc/hadoop/conf";
            }
            log.debug("Loading Hadoop configuration from: {}", hadoopConfDir);

            // Explicitly add config files
            String[] hadoopConfFiles = {"core-site.xml", "hdfs-site.xml"};
            File confDir = new File(hadoopConfDir);
            for (String confFile : hadoopConfFiles) {
                File file = new File(confDir, confFile);
                if (file.exists()) {
                    log.debug("Adding Hadoop config resource: {}", file.getAbsolutePath());
                    // Resources added here override non-final keys loaded by Configuration(true).
                    hadoopConfig.addResource(new org.apache.hadoop.fs.Path(file.getAbsolutePath()));
                }
            }

            // Report the configured authentication type
            String authType = hadoopConfig.get("hadoop.security.authentication", "simple");
            log.debug("Current hadoop.security.authentication: {}", authType);

            if ("kerberos".equalsIgnoreCase(authType)) {
                log.info("Kerberos authentication detected in Hadoop configuration");
            } else {
                log.debug("hadoop.security.authentication is not 'kerberos', UGI may use ticket cache anyway");
            }

            // Reset UserGroupInformation to force re-initialization with new config
            log.debug("Resetting UserGroupInformation");
            // reset() must come before setConfiguration(), so the login user is rebuilt from the
            // current ticket cache under the new configuration rather than kept from before.
            UserGroupInformation.reset();

            // Set the new configuration - this reinitializes UGI
            log.debug("Setting new Hadoop configuration on UserGroupInformation");
            UserGroupInformation.setConfiguration(hadoopConfig);

            // Obtain the current user from the reinitialized UGI
            UserGroupInformation currentUser = UserGroupInformation.getCurrentUser();

            log.info("=== Hadoop credentials refreshed successfully ===");
            log.info("Current user: {}", currentUser.getShortUserName());
            log.info("Authentication method: {}", currentUser.getAuthenticationMethod());
            log.info("Has Kerberos credentials: {}", currentUser.hasKerberosCredentials());

            if (currentUser.getAuthenticationMethod().toString().equals("KERBEROS")) {
                log.info("UserGroupInformation is using KERBEROS authentication - CLI commands should work");
            } else {
                log.warn("UserGroupInformation authentication method is {}, not KERBEROS - CLI commands may fail",
                    currentUser.getAuthenticationMethod());
            }

        } catch (IOException e) {
            log.error("Failed to refresh Hadoop credentials", e);
            // Don't fail the entire operation
        }
    }

    /**
     * Refresh current ticket without re-authentication.
     */
    public KerberosStatus refreshTicket() {
        try {
            // This renews the ticket already in the cache without any stored secret, so it fails
            // when no cached ticket exists.
            ProcessBuilder pb = new ProcessBuilder("kinit", "-R");
            pb.redirectErrorStream(true);

            Process process = pb.start();
            boolean exited = process.waitFor(30, TimeUnit.SECONDS);

            if (!exited) {
                process.destroyForcibly();
                return buildErrorStatus("kinit refresh timed out");
            }
            String output = readProcessOutput(process);

            int exitCode = process.exitValue();
            if (exitCode != 0) {
                log.warn("kinit refresh failed with exit code {}. Output: {}", exitCode, output);
                return buildErrorStatus("Failed to refresh ticket: " + output);
            }

            log.info("Successfully refreshed Kerberos ticket");

            // Refresh Hadoop's UserGroupInformation to pick up the refreshed ticket
            refreshHadoopCredentials();

            return getTicketStatus();

        } catch (Exception e) {
            log.error("Failed to refresh Kerberos ticket", e);
            return buildErrorStatus("Failed to refresh ticket: " + e.getMessage());
        }
    }

    /**
     * Refresh or re-authenticate if needed.
     * First attempts 'kinit -R', then falls back to stored credentials (keytab or password).
     */
    public KerberosStatus refreshOrReinitialize() throws RepositoryException {
        log.info("=== Starting Kerberos ticket refresh/reinit operation ===");

        // First, try simple refresh
        log.info("Step 1: Attempting ticket refresh with 'kinit -R'");
        // Renewal comes first because it needs no stored secrets; the keytab is tried next and the
        // password last.
        KerberosStatus status = refreshTicket();
        if (status.isTicketValid()) {
            log.info("Step 1 SUCCESS: Ticket refreshed successfully");
            log.info("Ticket expiration: {}", status.getExpirationTime());
            return status;
        }
        log.warn("Step 1 FAILED: Ticket refresh failed (likely no existing ticket)");

        // Check if we have stored credentials
        Optional<KerberosPreferences> prefsOpt = preferencesService.getPreferences();
        if (prefsOpt.isEmpty()) {
            log.error("Step 2 FAILED: No Kerberos credentials configured");
            return buildErrorStatus("No Kerberos credentials configured");
        }

        KerberosPreferences prefs = prefsOpt.get();

        // Check if auto-recovery is enabled
        if (!prefs.isAutoRecover()) {
            log.info("Step 2 SKIPPED: Automatic ticket recovery is disabled in preferences");
            log.info("=== Kerberos operation completed: Ticket remains invalid ===");
            return buildErrorStatus("Ticket refresh failed and auto-recovery is disabled");
        }

        log.info("Step 2: Attempting re-initialization with stored credentials (auto-recovery enabled)");
        log.info("Found stored credentials for principal: {}", prefs.getPrincipal());

        // Try keytab first (preferred)
        if (prefs.isHasKeytab()) {
            log.info("Step 2a: Attempting to re-initialize with keytab");

            try {
                Optional<String> keytabOpt = preferencesService.getKeytab();
                if (keytabOpt.isPresent()) {
                    log.info("Keytab decrypted successfully, calling kinit");
                    status = initializeWithKeytab(prefs.getPrincipal(), keytabOpt.get());
                    if (status.isTicketValid()) {
                        log.info("Step 2a SUCCESS: Ticket re-initialized with keytab");
                        log.info("New ticket expiration: {}", status.getExpirationTime());
                        log.info("=== Kerberos operation completed successfully ===");
                        return status;
                    }
                    log.warn("Step 2a FAILED: kinit with keytab failed: {}", status.getErrorMessage());
                } else {
                    log.warn("Step 2a FAILED: Keytab not found in storage");
                }
            } catch (Throwable e) {
                log.error("Step 2a FAILED: Exception during keytab re-initialization", e);
                return buildErrorStatus("Failed to decrypt keytab: " + e.getMessage());
            }
        } else {
            log.info("Step 2a SKIPPED: No keytab available");
        }

        // Try password if keytab failed (fallback)
        if (prefs.isHasPassword()) {
            log.info("Step 2b: Attempting to re-initialize with password");

            try {
                Optional<String> passwordOpt = preferencesService.getPassword();
                if (passwordOpt.isPresent()) {
                    log.info("Password decrypted successfully, calling kinit");
                    status = initializeWithPassword(prefs.getPrincipal(), passwordOpt.get());
                    if (status.isTicketValid()) {
                        log.info("Step 2b SUCCESS: Ticket re-initialized with password");
                        log.info("New ticket expiration: {}", status.getExpirationTime());
                        log.info("=== Kerberos operation completed successfully ===");
                        return status;
                    }
                    log.warn("Step 2b FAILED: kinit with password failed: {}", status.getErrorMessage());
                } else {
                    log.warn("Step 2b FAILED: Password not found in storage");
                }
            } catch (Throwable e) {
                log.error("Step 2b FAILED: Exception during password re-initialization", e);
                return buildErrorStatus("Failed to decrypt password: " + e.getMessage());
            }
        } else {
            log.info("Step 2b SKIPPED: No password available");
        }

        log.error("=== Kerberos operation FAILED: All reinit attempts exhausted ===");
        // Per-attempt errors are only logged; the caller sees this generic message.
        return buildErrorStatus("Failed to refresh or reinitialize ticket with stored credentials");
    }

    /**
     * Check if the current ticket is valid.
     */
    public boolean isTicketValid() {
        KerberosStatus status = getTicketStatus();
        // ticketValid alone only means klist exited 0 and its output was parsed. This also
        // requires a parsed expiry that lies in the future. A null expiry, for example from an
        // unparseable date, counts as invalid. klist times are local and are compared with
        // LocalDateTime.now().
        return status.isTicketValid() &&
               status.getExpirationTime() != null &&
               status.getExpirationTime().isAfter(LocalDateTime.now());
    }

    /**
     * Read all output from a process.
     */
    private String readProcessOutput(Process process) throws IOException {
        // Reads with the platform default charset until end-of-stream. Every line, including the
        // last, ends with "\n", and readLine has already removed any "\r".
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }
        }
        return output.toString();
    }

    /**
     * Build error status object.
     */
    private KerberosStatus buildErrorStatus(String errorMessage) {
        // Only ticketValid and errorMessage are set; principal, cache and dates stay null.
        return KerberosStatus.builder()
            .ticketValid(false)
            .errorMessage(errorMessage)
            .build();
    }
}
