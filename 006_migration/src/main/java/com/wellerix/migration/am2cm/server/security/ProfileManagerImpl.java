/*
 * Answers profile questions for the rest of the program from Spring's Environment, with helpers
 * for the openid and postgres profiles.
 */
package com.wellerix.migration.am2cm.server.security;

import com.wellerix.migration.cma.commons.security.ProfileManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
/**
 * Describes the active profiles of the spring application.
 */
public class ProfileManagerImpl implements ProfileManager {

    private final Environment environment;

    public ProfileManagerImpl(Environment environment) {
        this.environment = environment;
    }

    @Override
    public String[] getActiveProfiles() {
        return environment.getActiveProfiles();
    }

    @Override
    public boolean isActiveOpenid() {
        return isActiveProfile("openid");
    }

    @Override
    public boolean isActiveProfile(String profile) {
        // Only explicitly active profiles count, not default profiles. With no active profiles the
        // check returns false.
        Set<String> profiles = new HashSet<>(Arrays.asList(getActiveProfiles()));
        return profiles.contains(profile);
    }

    @Override
    public boolean isActivePostgres() {
        return isActiveProfile("postgres");
    }
}
