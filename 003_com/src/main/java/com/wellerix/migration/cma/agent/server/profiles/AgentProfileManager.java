/*
 * Answers feature and database questions by checking which Spring profiles are active in the
 * Environment. Each check goes through isActiveProfile, an exact, case-sensitive name match.
 */
package com.wellerix.migration.cma.agent.server.profiles;

import com.wellerix.migration.cma.master.commons.db.DatabaseType;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * CMA Agent specific implementation of {@link ProfileManager}.
 */
@Component
public class AgentProfileManager implements ProfileManager {
    private final Environment environment;

    public AgentProfileManager(Environment environment) {
        this.environment = environment;
    }

    /**
     * Returns only explicitly activated profiles; Spring's default profiles are not included.
     */
    public String[] getActiveProfiles() {
        return environment.getActiveProfiles();
    }

    public boolean isActiveOpenid() {
        return isActiveProfile("openid");
    }

    public boolean isActiveProfile(String profile) {
        // Builds a new set on every call; with no active profiles, every name gives false.
        final Set<String> profiles = new HashSet<>(Arrays.asList(getActiveProfiles()));
        return profiles.contains(profile);
    }

    @Override
    public DatabaseType getActiveDatabaseType() {
        // mysql is checked before postgres, so with both active the result is MYSQL; with neither,
        // H2 is returned.
        if (isActiveProfile("mysql")) {
            return DatabaseType.MYSQL;
        } else if (isActiveProfile("postgres")) {
            return DatabaseType.POSTGRES;
        } else {
            return DatabaseType.H2;
        }
    }

    @Override
    public boolean isActiveSSL() {
        return isActiveProfile("ssl");
    }

    public boolean isActiveVault() {
        return isActiveProfile("vault");
    }
}
