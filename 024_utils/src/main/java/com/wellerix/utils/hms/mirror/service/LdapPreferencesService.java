/*
 * Keeps one set of LDAP/OIDC login settings in two places: a JSON record in a RocksDB column
 * family under a single fixed key, and the auth section of a web.properties file under the user's
 * home directory. Saving writes the record without the LDAP bind password and OIDC client secret,
 * then merges every field, secrets included, into the properties file. Reading prefers the RocksDB
 * record and patches the two secrets back in from the file. When the record is absent, it builds
 * the settings from the file and copies them into RocksDB. Every rewrite of the file goes through
 * loadExistingProperties and then writePropertiesFile, so the other settings already in the file
 * are read and written back in fixed sections.
 */
package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.preferences.LdapPreferences;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import lombok.extern.slf4j.Slf4j;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Service for managing LDAP/OIDC authentication preferences.
 * Stores configuration in RocksDB and syncs it to a properties file.
 * <p>
 * The properties file is stored in ~/.hms-mirror/settings/web.properties.
 */
@Slf4j
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
public class LdapPreferencesService {

    /**
     * Save, get and delete all use this one key, so at most one preference record exists at a
     * time.
     */
    private static final String PREFERENCES_KEY = "ldap/preferences";
    /**
     * Resolved against the user.home system property by getSettingsDir, giving
     * <home>/.hms-mirror/settings.
     */
    private static final String SETTINGS_DIR = ".hms-mirror/settings";
    private static final String WEB_PROPERTIES_FILE = "web.properties";

    // Property keys
    private static final String PROP_AUTH_TYPE = "auth.type";
    /**
     * LDAP keys of web.properties. writeToWebProperties sets them, loadFromWebProperties reads
     * them and removeAuthFromWebProperties drops them. writePropertiesFile prints them in this
     * same order under the LDAP section.
     */
    private static final String PROP_LDAP_URL = "ldap.url";
    private static final String PROP_LDAP_BIND_DN = "ldap.bind.dn";
    private static final String PROP_LDAP_BIND_PASSWORD = "ldap.bind.password";
    private static final String PROP_LDAP_USER_SEARCH_BASE = "ldap.user.search.base";
    private static final String PROP_LDAP_USER_SEARCH_FILTER = "ldap.user.search.filter";
    private static final String PROP_LDAP_USERNAME_ATTRIBUTE = "ldap.username.attribute";
    private static final String PROP_LDAP_USE_SSL = "ldap.use.ssl";
    private static final String PROP_LDAP_USE_STARTTLS = "ldap.use.starttls";
    private static final String PROP_LDAP_SKIP_SSL_VERIFY = "ldap.skip.ssl.verify";
    private static final String PROP_LDAP_USER_GROUP_DN = "ldap.user.group.dn";
    private static final String PROP_LDAP_ADMIN_GROUP_DN = "ldap.admin.group.dn";
    private static final String PROP_LDAP_DYNAMIC_USER_CREATE = "ldap.dynamic.user.create";

    // OIDC property keys
    private static final String PROP_OIDC_ISSUER_URI = "oidc.issuer.uri";
    /**
     * OIDC keys, handled the same way as the LDAP ones. Like the bind password, the client secret
     * is left out of the RocksDB record and kept only in the file.
     */
    private static final String PROP_OIDC_CLIENT_ID = "oidc.client.id";
    private static final String PROP_OIDC_CLIENT_SECRET = "oidc.client.secret";
    private static final String PROP_OIDC_SCOPES = "oidc.scopes";
    private static final String PROP_OIDC_USER_GROUP = "oidc.user.group";
    private static final String PROP_OIDC_ADMIN_GROUP = "oidc.admin.group";
    private static final String PROP_OIDC_DYNAMIC_USER_CREATE = "oidc.dynamic.user.create";

    private final RocksDB rocksDB;
    /**
     * Chosen by the "preferencesColumnFamily" qualifier; every put, get and delete of the record
     * names this family.
     */
    private final ColumnFamilyHandle preferencesColumnFamily;
    /**
     * Chosen by the "rocksDBObjectMapper" qualifier. The same mapper serializes the record on save
     * and parses it on read.
     */
    private final ObjectMapper objectMapper;

    /**
     * Spring injects all three beans. The class only exists as a bean when
     * hms-mirror.rocksdb.enabled is true, so nothing can depend on it with RocksDB turned off.
     */
    public LdapPreferencesService(
            RocksDB rocksDB,
            @Qualifier("preferencesColumnFamily") ColumnFamilyHandle preferencesColumnFamily,
            @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        this.rocksDB = rocksDB;
        this.preferencesColumnFamily = preferencesColumnFamily;
        this.objectMapper = objectMapper;
    }

    /**
     * Get the settings directory path: ~/.hms-mirror/settings/
     */
    private Path getSettingsDir() {
        // The directory is not checked or created here. writeToWebProperties creates it before
        // writing, while the readers only test whether the file exists.
        String homeDir = System.getProperty("user.home");
        return Paths.get(homeDir, SETTINGS_DIR);
    }

    /**
     * Get the web.properties file path.
     */
    private Path getWebPropertiesPath() {
        return getSettingsDir().resolve(WEB_PROPERTIES_FILE);
    }

    /**
     * Save LDAP preferences to both RocksDB and the properties file.
     * Secrets (bind password, oidc client secret) are only stored in the properties file.
     *
     * @param preferences The preferences to save
     * @return The saved preferences
     * @throws RepositoryException if save fails
     */
    public LdapPreferences savePreferences(LdapPreferences preferences) throws RepositoryException {
        // Order matters here. The RocksDB record is replaced first and the file second. If the
        // file write throws, RocksDB already holds the new settings while the file keeps the old
        // ones, and the caller gets a RepositoryException.
        try {
            // Save to RocksDB - store preferences WITHOUT secrets
            // Secrets are only stored in web.properties
            LdapPreferences forStorage = LdapPreferences.builder()
                    .authType(preferences.getAuthType())
                    .url(preferences.getUrl())
                    .bindDn(preferences.getBindDn())
                    .userSearchBase(preferences.getUserSearchBase())
                    .userSearchFilter(preferences.getUserSearchFilter())
                    .usernameAttribute(preferences.getUsernameAttribute())
                    .useSsl(preferences.isUseSsl())
                    .useStartTls(preferences.isUseStartTls())
                    .skipSslVerify(preferences.isSkipSslVerify())
                    .connectTimeout(preferences.getConnectTimeout())
                    .readTimeout(preferences.getReadTimeout())
                    .userGroupDn(preferences.getUserGroupDn())
                    .adminGroupDn(preferences.getAdminGroupDn())
                    .dynamicUserCreate(preferences.isDynamicUserCreate())
                    // OIDC settings (issuer URI, client ID, scopes)
                    .oidcIssuerUri(preferences.getOidcIssuerUri())
                    .oidcClientId(preferences.getOidcClientId())
                    .oidcScopes(preferences.getOidcScopes())
                    .oidcUserGroup(preferences.getOidcUserGroup())
                    .oidcAdminGroup(preferences.getOidcAdminGroup())
                    .oidcDynamicUserCreate(preferences.isOidcDynamicUserCreate())
                    .build();

            // forStorage never has the caller's bind password or client secret set, so the JSON
            // does not carry them.
            String json = objectMapper.writeValueAsString(forStorage);
            // put replaces any earlier record under the same key.
            rocksDB.put(preferencesColumnFamily, PREFERENCES_KEY.getBytes(), json.getBytes());
            log.info("Saved LDAP preferences to RocksDB");

            // Write to properties file (includes secrets)
            writeToWebProperties(preferences);
            log.info("Saved LDAP preferences to {} file", WEB_PROPERTIES_FILE);

            // The caller's own object comes back, secrets included; it is not read back from
            // RocksDB.
            return preferences;
        } catch (Exception e) {
            // The catch takes every Exception, whether from JSON, RocksDB or file I/O, and wraps
            // each one in a RepositoryException.
            log.error("Failed to save LDAP preferences", e);
            throw new RepositoryException("Failed to save LDAP preferences", e);
        }
    }

    /**
     * Retrieve LDAP preferences from RocksDB.
     * Falls back to reading from properties file if RocksDB is empty.
     * Always loads secrets from properties file for in-memory use.
     *
     * @return Optional containing preferences if found
     * @throws RepositoryException if retrieval fails
     */
    public Optional<LdapPreferences> getPreferences() throws RepositoryException {
        // Lookup order is the RocksDB record first, then web.properties, then an empty result.
        try {
            // Try to get from RocksDB first
            byte[] data = rocksDB.get(preferencesColumnFamily, PREFERENCES_KEY.getBytes());
            // A null from get means the key was never written or has been deleted.
            if (data != null) {
                // The stored JSON has no secrets, so prefs holds only the non-secret settings
                // until the next call fills them in.
                LdapPreferences prefs = objectMapper.readValue(data, LdapPreferences.class);
                // Load secrets from properties file for in-memory use
                loadSecretsFromWebProperties(prefs);
                // The returned object carries the secrets from the file, although RocksDB itself
                // does not hold them.
                return Optional.of(prefs);
            }

            // If not in RocksDB, try reading from properties file
            Path propsPath = getWebPropertiesPath();
            // This branch runs only when RocksDB has no record, which is how a file edited by hand
            // gets picked up.
            if (Files.exists(propsPath)) {
                // null comes back when the file cannot be read. A file whose settings fail
                // isConfigured also falls through to the empty result, and nothing is written to
                // RocksDB for it.
                LdapPreferences fromFile = loadFromWebProperties();
                if (fromFile != null && fromFile.isConfigured()) {
                    // Save to RocksDB for future use (without secrets)
                    LdapPreferences forStorage = LdapPreferences.builder()
                            .authType(fromFile.getAuthType())
                            .url(fromFile.getUrl())
                            .bindDn(fromFile.getBindDn())
                            .userSearchBase(fromFile.getUserSearchBase())
                            .userSearchFilter(fromFile.getUserSearchFilter())
                            .usernameAttribute(fromFile.getUsernameAttribute())
                            .useSsl(fromFile.isUseSsl())
                            .useStartTls(fromFile.isUseStartTls())
                            .skipSslVerify(fromFile.isSkipSslVerify())
                            .userGroupDn(fromFile.getUserGroupDn())
                            .adminGroupDn(fromFile.getAdminGroupDn())
                            .dynamicUserCreate(fromFile.isDynamicUserCreate())
                            .oidcIssuerUri(fromFile.getOidcIssuerUri())
                            .oidcClientId(fromFile.getOidcClientId())
                            .oidcScopes(fromFile.getOidcScopes())
                            .oidcUserGroup(fromFile.getOidcUserGroup())
                            .oidcAdminGroup(fromFile.getOidcAdminGroup())
                            .oidcDynamicUserCreate(fromFile.isOidcDynamicUserCreate())
                            .build();
                    // This is a write as a side effect of a read. After this put, later calls take
                    // the RocksDB branch, and only the two secrets keep coming from the file.
                    String json = objectMapper.writeValueAsString(forStorage);
                    rocksDB.put(preferencesColumnFamily, PREFERENCES_KEY.getBytes(), json.getBytes());
                    // fromFile is returned, not forStorage, so this first call already has the
                    // secrets and the values parsed from the file.
                    return Optional.of(fromFile);
                }
            }

            // The result is empty when neither source yields configured settings, including when
            // the file is missing.
            return Optional.empty();
        } catch (Exception e) {
            // JSON, RocksDB and I/O failures from either branch all end up here.
            log.error("Failed to retrieve LDAP preferences", e);
            throw new RepositoryException("Failed to retrieve LDAP preferences", e);
        }
    }

    /**
     * Delete LDAP preferences from RocksDB and reset properties file to local auth.
     *
     * @throws RepositoryException if deletion fails
     */
    public void deletePreferences() throws RepositoryException {
        // RocksDB is cleared first, then the file. Only RocksDBException is caught because
        // removeAuthFromWebProperties handles its own file errors.
        try {
            rocksDB.delete(preferencesColumnFamily, PREFERENCES_KEY.getBytes());
            log.info("Deleted LDAP preferences from RocksDB");

            // Remove LDAP/OIDC properties from web.properties
            removeAuthFromWebProperties();
            // This is logged even when the file rewrite failed and only a warning was written.
            log.info("Removed auth properties from {}", WEB_PROPERTIES_FILE);
        } catch (RocksDBException e) {
            log.error("Failed to delete LDAP preferences", e);
            throw new RepositoryException("Failed to delete LDAP preferences", e);
        }
    }

    /**
     * Reset LDAP/OIDC preferences to default values (local auth only).
     *
     * @return The default preferences
     * @throws RepositoryException if reset fails
     */
    public LdapPreferences resetToDefaults() throws RepositoryException {
        // Unlike deletePreferences, this stores a new RocksDB record holding only authType
        // "local". writeToWebProperties merges into the existing file, so auth.type becomes local,
        // and auth keys that are not rewritten stay in the file as they were.
        LdapPreferences defaults = LdapPreferences.builder()
                .authType("local")
                .build();
        // The defaults instance is what comes back. A save failure surfaces as a
        // RepositoryException.
        return savePreferences(defaults);
    }

    /**
     * Check if LDAP/OIDC preferences exist and are configured.
     *
     * @return true if preferences exist and are configured
     */
    public boolean isConfigured() {
        // This goes through getPreferences, so a first call can also copy settings from
        // web.properties into RocksDB.
        try {
            Optional<LdapPreferences> prefs = getPreferences();
            // Both conditions must hold: a present value and a true isConfigured on it. An empty
            // Optional gives false.
            return prefs.isPresent() && prefs.get().isConfigured();
        } catch (RepositoryException e) {
            // A read failure is logged and reported as not configured instead of being thrown.
            log.error("Failed to check if LDAP preferences are configured", e);
            return false;
        }
    }

    /**
     * Get the web.properties file path.
     *
     * @return The file path as a string
     */
    public String getWebPropertiesFilePath() {
        // The path is rebuilt from user.home on every call, so it follows that system property.
        return getWebPropertiesPath().toString();
    }

    /**
     * Write LDAP/OIDC preferences to web.properties file.
     */
    private void writeToWebProperties(LdapPreferences preferences) throws IOException {
        // createDirectories also makes any missing parent directories. The settings directory must
        // exist before writePropertiesFile opens the file inside it.
        Path settingsDir = getSettingsDir();
        if (!Files.exists(settingsDir)) {
            Files.createDirectories(settingsDir);
            log.info("Created settings directory: {}", settingsDir);
        }

        // Read existing properties to preserve non-LDAP settings
        Map<String, String> existingProps = loadExistingProperties();

        // Update auth.type
        existingProps.put(PROP_AUTH_TYPE, preferences.getAuthType() != null ? preferences.getAuthType() : "local");

        // Update LDAP settings if LDAP is enabled
        if (preferences.isLdapEnabled()) {
            // Null or empty text fields are skipped, not cleared, so the value already in the file
            // stays. For example, sending an empty bind password keeps the stored one.
            if (preferences.getUrl() != null && !preferences.getUrl().isEmpty()) {
                existingProps.put(PROP_LDAP_URL, escape(preferences.getUrl()));
            }
            if (preferences.getBindDn() != null && !preferences.getBindDn().isEmpty()) {
                existingProps.put(PROP_LDAP_BIND_DN, escape(preferences.getBindDn()));
            }
            if (preferences.getBindPassword() != null && !preferences.getBindPassword().isEmpty()) {
                existingProps.put(PROP_LDAP_BIND_PASSWORD, escape(preferences.getBindPassword()));
            }
            if (preferences.getUserSearchBase() != null && !preferences.getUserSearchBase().isEmpty()) {
                existingProps.put(PROP_LDAP_USER_SEARCH_BASE, escape(preferences.getUserSearchBase()));
            }
            // A null filter or username attribute is replaced by the default. An empty string is
            // written as is, giving a line such as ldap.username.attribute= .
            existingProps.put(PROP_LDAP_USER_SEARCH_FILTER,
                    escape(preferences.getUserSearchFilter() != null ? preferences.getUserSearchFilter() : "(&(objectClass=person)(uid={0}))"));
            existingProps.put(PROP_LDAP_USERNAME_ATTRIBUTE,
                    escape(preferences.getUsernameAttribute() != null ? preferences.getUsernameAttribute() : "uid"));
            // The three SSL flags are always written as "true" or "false" whenever LDAP is
            // enabled.
            existingProps.put(PROP_LDAP_USE_SSL, String.valueOf(preferences.isUseSsl()));
            existingProps.put(PROP_LDAP_USE_STARTTLS, String.valueOf(preferences.isUseStartTls()));
            existingProps.put(PROP_LDAP_SKIP_SSL_VERIFY, String.valueOf(preferences.isSkipSslVerify()));
            
            // LDAP group-based access control settings
            if (preferences.getUserGroupDn() != null && !preferences.getUserGroupDn().isEmpty()) {
                existingProps.put(PROP_LDAP_USER_GROUP_DN, escape(preferences.getUserGroupDn()));
            }
            if (preferences.getAdminGroupDn() != null && !preferences.getAdminGroupDn().isEmpty()) {
                existingProps.put(PROP_LDAP_ADMIN_GROUP_DN, escape(preferences.getAdminGroupDn()));
            }
            existingProps.put(PROP_LDAP_DYNAMIC_USER_CREATE, String.valueOf(preferences.isDynamicUserCreate()));
        }

        // Update OIDC settings if OIDC is enabled
        if (preferences.isOidcEnabled()) {
            // The same rule as for LDAP applies: an empty issuer, client ID or secret leaves the
            // old file value in place.
            if (preferences.getOidcIssuerUri() != null && !preferences.getOidcIssuerUri().isEmpty()) {
                existingProps.put(PROP_OIDC_ISSUER_URI, escape(preferences.getOidcIssuerUri()));
            }
            if (preferences.getOidcClientId() != null && !preferences.getOidcClientId().isEmpty()) {
                existingProps.put(PROP_OIDC_CLIENT_ID, escape(preferences.getOidcClientId()));
            }
            if (preferences.getOidcClientSecret() != null && !preferences.getOidcClientSecret().isEmpty()) {
                existingProps.put(PROP_OIDC_CLIENT_SECRET, escape(preferences.getOidcClientSecret()));
            }
            // A null scope list becomes "openid profile email groups". escape leaves the spaces
            // unchanged.
            existingProps.put(PROP_OIDC_SCOPES,
                    escape(preferences.getOidcScopes() != null ? preferences.getOidcScopes() : "openid profile email groups"));
            if (preferences.getOidcUserGroup() != null && !preferences.getOidcUserGroup().isEmpty()) {
                existingProps.put(PROP_OIDC_USER_GROUP, escape(preferences.getOidcUserGroup()));
            }
            if (preferences.getOidcAdminGroup() != null && !preferences.getOidcAdminGroup().isEmpty()) {
                existingProps.put(PROP_OIDC_ADMIN_GROUP, escape(preferences.getOidcAdminGroup()));
            }
            existingProps.put(PROP_OIDC_DYNAMIC_USER_CREATE, String.valueOf(preferences.isOidcDynamicUserCreate()));
        }

        // Write the updated properties file
        writePropertiesFile(existingProps);
        log.info("Wrote LDAP preferences to: {}", getWebPropertiesPath());
    }

    /**
     * Load existing properties from web.properties file.
     */
    private Map<String, String> loadExistingProperties() {
        // LinkedHashMap keeps keys in file order, which sets the order of the Other Settings
        // section on rewrite. A repeated key keeps its first position but takes its last value.
        Map<String, String> props = new LinkedHashMap<>();
        Path propsPath = getWebPropertiesPath();

        // With no file the map is empty, so the rewrite starts from nothing but the auth keys.
        if (Files.exists(propsPath)) {
            // Files.newBufferedReader decodes UTF-8, while Properties.load in the other readers
            // decodes ISO-8859-1. Because escape keeps new values in ASCII, both readers see them
            // the same way.
            try (BufferedReader reader = Files.newBufferedReader(propsPath)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // Skip comments and empty lines
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    // Parse key=value
                    int equalsPos = line.indexOf('=');
                    // Only '=' is a separator, and the split is at the first one. A line with no
                    // '=', or one starting with '=', is dropped. For example, "a.b = x=y" gives
                    // key "a.b" and value "x=y".
                    if (equalsPos > 0) {
                        String key = line.substring(0, equalsPos).trim();
                        String value = line.substring(equalsPos + 1).trim();
                        props.put(key, value);
                    }
                }
            } catch (IOException e) {
                // A read error is only logged. The map keeps the lines read before the error, and
                // the caller still rewrites the file from it.
                log.warn("Failed to read existing {}: {}", WEB_PROPERTIES_FILE, e.getMessage());
            }
        }
        return props;
    }

    /**
     * Write properties to web.properties file with organized sections.
     */
    private void writePropertiesFile(Map<String, String> props) throws IOException {
        Path propsPath = getWebPropertiesPath();

        // newBufferedWriter with no options creates or truncates the file, so the whole file is
        // rebuilt from props. Comments and layout in the old file are lost, and a missing settings
        // directory makes this throw.
        try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(propsPath))) {
            writer.println("#");
            writer.println("# HMS-Mirror Server Properties");
            writer.println("# Changes take effect on next restart");
            writer.println("#");
            writer.println();

            // JVM Settings section
            writer.println("# =============================================================================");
            writer.println("# JVM Settings");
            writer.println("# =============================================================================");
            // Known keys are printed in fixed sections in this order, wherever they sat in the
            // map. Absent keys print nothing, so a section can be just its header.
            writePropertyIfPresent(writer, props, "jvm.initial.heap.size");
            writePropertyIfPresent(writer, props, "jvm.max.heap.size");
            writePropertyIfPresent(writer, props, "jvm.garbage.collector");
            writePropertyIfPresent(writer, props, "jvm.prefer.ipv4.stack");
            writePropertyIfPresent(writer, props, "jvm.additional.options");
            writer.println();

            // Logging Settings section
            writer.println("# =============================================================================");
            writer.println("# Logging Settings");
            writer.println("# =============================================================================");
            writePropertyIfPresent(writer, props, "logging.threshold");
            writePropertyIfPresent(writer, props, "logging.file.prefix");
            writePropertyIfPresent(writer, props, "logging.dir");
            writer.println();

            // LDAP Authentication Settings section
            writer.println("# =============================================================================");
            writer.println("# LDAP Authentication Settings");
            writer.println("# =============================================================================");
            writePropertyIfPresent(writer, props, PROP_AUTH_TYPE);
            writePropertyIfPresent(writer, props, PROP_LDAP_URL);
            writePropertyIfPresent(writer, props, PROP_LDAP_BIND_DN);
            writePropertyIfPresent(writer, props, PROP_LDAP_BIND_PASSWORD);
            writePropertyIfPresent(writer, props, PROP_LDAP_USER_SEARCH_BASE);
            writePropertyIfPresent(writer, props, PROP_LDAP_USER_SEARCH_FILTER);
            writePropertyIfPresent(writer, props, PROP_LDAP_USERNAME_ATTRIBUTE);
            writePropertyIfPresent(writer, props, PROP_LDAP_USE_SSL);
            writePropertyIfPresent(writer, props, PROP_LDAP_USE_STARTTLS);
            writePropertyIfPresent(writer, props, PROP_LDAP_SKIP_SSL_VERIFY);
            writer.println();
            writer.println("# LDAP Group-based Access Control");
            writePropertyIfPresent(writer, props, PROP_LDAP_USER_GROUP_DN);
            writePropertyIfPresent(writer, props, PROP_LDAP_ADMIN_GROUP_DN);
            writePropertyIfPresent(writer, props, PROP_LDAP_DYNAMIC_USER_CREATE);
            writer.println();

            // OIDC Authentication Settings section
            writer.println("# =============================================================================");
            writer.println("# OIDC (OpenID Connect) Authentication Settings");
            writer.println("# =============================================================================");
            writePropertyIfPresent(writer, props, PROP_OIDC_ISSUER_URI);
            writePropertyIfPresent(writer, props, PROP_OIDC_CLIENT_ID);
            writePropertyIfPresent(writer, props, PROP_OIDC_CLIENT_SECRET);
            writePropertyIfPresent(writer, props, PROP_OIDC_SCOPES);
            writer.println();
            writer.println("# OIDC Group-based Access Control");
            writePropertyIfPresent(writer, props, PROP_OIDC_USER_GROUP);
            writePropertyIfPresent(writer, props, PROP_OIDC_ADMIN_GROUP);
            writePropertyIfPresent(writer, props, PROP_OIDC_DYNAMIC_USER_CREATE);
            writer.println();

            // Any other properties not already written
            writer.println("# =============================================================================");
            writer.println("# Other Settings");
            writer.println("# =============================================================================");
            // This catch-all pass walks the map in insertion order. Keys under jvm., logging.,
            // ldap. or oidc., and auth.type, are left out here because the fixed sections above
            // handle those groups.
            for (Map.Entry<String, String> entry : props.entrySet()) {
                String key = entry.getKey();
                // Skip properties we've already written
                if (!key.startsWith("jvm.") && !key.startsWith("logging.") &&
                    !key.startsWith("ldap.") && !key.startsWith("oidc.") &&
                    !key.equals(PROP_AUTH_TYPE)) {
                    // Values are written in the same raw form loadExistingProperties read them.
                    writer.println(key + "=" + entry.getValue());
                }
            }
        }
    }

    /**
     * Write a property to the file if it has a value.
     */
    private void writePropertyIfPresent(PrintWriter writer, Map<String, String> props, String key) {
        // Only a null value skips the key; an empty value prints "key=".
        String value = props.get(key);
        if (value != null) {
            writer.println(key + "=" + value);
        }
    }

    /**
     * A value in the escaped form that Properties.load reads back as given: backslashes doubled,
     * characters beyond ASCII as Unicode escapes.
     */
    private static String escape(String value) {
        StringBuilder escaped = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '\\') {
                escaped.append("\\\\");
            } else if (c > 0x7e) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                // Other characters below 0x7f, including '=', ':', '#' and spaces, are copied as
                // they are.
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Load LDAP/OIDC preferences from web.properties file.
     */
    private LdapPreferences loadFromWebProperties() {
        Path propsPath = getWebPropertiesPath();
        // A missing file gives null, the same result as a read error below.
        if (!Files.exists(propsPath)) {
            return null;
        }

        try (InputStream in = Files.newInputStream(propsPath)) {
            Properties props = new Properties();
            // Properties.load undoes the escaping done by escape, so values come back as they were
            // saved. It also accepts ':' separators and '!' comments, which loadExistingProperties
            // does not.
            props.load(in);

            // Missing keys take defaults: authType "local", the person/uid filter, "uid", and
            // false for the LDAP flags. oidc.dynamic.user.create defaults to true, unlike
            // ldap.dynamic.user.create. Boolean.parseBoolean treats anything but "true" (in any
            // case) as false, so "yes" reads as false.
            return LdapPreferences.builder()
                    .authType(props.getProperty(PROP_AUTH_TYPE, "local"))
                    .url(props.getProperty(PROP_LDAP_URL))
                    .bindDn(props.getProperty(PROP_LDAP_BIND_DN))
                    .bindPassword(props.getProperty(PROP_LDAP_BIND_PASSWORD))
                    .userSearchBase(props.getProperty(PROP_LDAP_USER_SEARCH_BASE))
                    .userSearchFilter(props.getProperty(PROP_LDAP_USER_SEARCH_FILTER, "(&(objectClass=person)(uid={0}))"))
                    .usernameAttribute(props.getProperty(PROP_LDAP_USERNAME_ATTRIBUTE, "uid"))
                    .useSsl(Boolean.parseBoolean(props.getProperty(PROP_LDAP_USE_SSL, "false")))
                    .useStartTls(Boolean.parseBoolean(props.getProperty(PROP_LDAP_USE_STARTTLS, "false")))
                    .skipSslVerify(Boolean.parseBoolean(props.getProperty(PROP_LDAP_SKIP_SSL_VERIFY, "false")))
                    .userGroupDn(props.getProperty(PROP_LDAP_USER_GROUP_DN))
                    .adminGroupDn(props.getProperty(PROP_LDAP_ADMIN_GROUP_DN))
                    .dynamicUserCreate(Boolean.parseBoolean(props.getProperty(PROP_LDAP_DYNAMIC_USER_CREATE, "false")))
                    // OIDC settings
                    .oidcIssuerUri(props.getProperty(PROP_OIDC_ISSUER_URI))
                    .oidcClientId(props.getProperty(PROP_OIDC_CLIENT_ID))
                    .oidcClientSecret(props.getProperty(PROP_OIDC_CLIENT_SECRET))
                    .oidcScopes(props.getProperty(PROP_OIDC_SCOPES, "openid profile email groups"))
                    .oidcUserGroup(props.getProperty(PROP_OIDC_USER_GROUP))
                    .oidcAdminGroup(props.getProperty(PROP_OIDC_ADMIN_GROUP))
                    .oidcDynamicUserCreate(Boolean.parseBoolean(props.getProperty(PROP_OIDC_DYNAMIC_USER_CREATE, "true")))
                    .build();
        } catch (IOException e) {
            // An I/O error gives null, which getPreferences treats like an unconfigured file.
            log.warn("Failed to load web.properties file: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Load secrets (bind password, OIDC client secret) from web.properties file.
     * This is called when retrieving preferences from RocksDB to populate
     * the in-memory model with secrets that aren't stored in RocksDB.
     */
    private void loadSecretsFromWebProperties(LdapPreferences prefs) {
        // This fills prefs in place, so the object getPreferences returns is the one changed here.
        Path propsPath = getWebPropertiesPath();
        if (!Files.exists(propsPath)) {
            // With no file, the two secrets stay as parsed from the RocksDB record, which never
            // carries them.
            return;
        }

        try (InputStream in = Files.newInputStream(propsPath)) {
            Properties props = new Properties();
            props.load(in);

            // Load LDAP bind password
            String ldapPassword = props.getProperty(PROP_LDAP_BIND_PASSWORD);
            // A missing or empty value does not overwrite what prefs already holds.
            if (ldapPassword != null && !ldapPassword.isEmpty()) {
                prefs.setBindPassword(ldapPassword);
            }

            // Load OIDC client secret
            String oidcSecret = props.getProperty(PROP_OIDC_CLIENT_SECRET);
            if (oidcSecret != null && !oidcSecret.isEmpty()) {
                prefs.setOidcClientSecret(oidcSecret);
            }
        } catch (IOException e) {
            // A read error is logged, and getPreferences still returns the record, just without
            // secrets.
            log.warn("Failed to load secrets from web.properties: {}", e.getMessage());
        }
    }

    /**
     * Remove LDAP/OIDC auth settings from web.properties (keeps other settings).
     */
    private void removeAuthFromWebProperties() {
        try {
            // This uses the same merge-and-rewrite path as saving, so non-auth settings are kept.
            // With no file, the rewrite creates one holding only auth.type=local, as long as the
            // settings directory exists.
            Map<String, String> props = loadExistingProperties();

            // Reset to local auth
            props.put(PROP_AUTH_TYPE, "local");

            // Remove LDAP settings
            props.remove(PROP_LDAP_URL);
            // Every LDAP key that writeToWebProperties can write is removed, the bind password
            // included.
            props.remove(PROP_LDAP_BIND_DN);
            props.remove(PROP_LDAP_BIND_PASSWORD);
            props.remove(PROP_LDAP_USER_SEARCH_BASE);
            props.remove(PROP_LDAP_USER_SEARCH_FILTER);
            props.remove(PROP_LDAP_USERNAME_ATTRIBUTE);
            props.remove(PROP_LDAP_USE_SSL);
            props.remove(PROP_LDAP_USE_STARTTLS);
            props.remove(PROP_LDAP_SKIP_SSL_VERIFY);
            props.remove(PROP_LDAP_USER_GROUP_DN);
            props.remove(PROP_LDAP_ADMIN_GROUP_DN);
            props.remove(PROP_LDAP_DYNAMIC_USER_CREATE);

            // Remove OIDC settings
            props.remove(PROP_OIDC_ISSUER_URI);
            // Every OIDC key is removed as well, including the client secret, so no secret is left
            // in the file.
            props.remove(PROP_OIDC_CLIENT_ID);
            props.remove(PROP_OIDC_CLIENT_SECRET);
            props.remove(PROP_OIDC_SCOPES);
            props.remove(PROP_OIDC_USER_GROUP);
            props.remove(PROP_OIDC_ADMIN_GROUP);
            props.remove(PROP_OIDC_DYNAMIC_USER_CREATE);

            // Write back
            writePropertiesFile(props);
        } catch (IOException e) {
            // Errors, such as a missing settings directory, are only logged, so deletePreferences
            // still completes normally.
            log.warn("Failed to remove auth properties from {}: {}", WEB_PROPERTIES_FILE, e.getMessage());
        }
    }
}
