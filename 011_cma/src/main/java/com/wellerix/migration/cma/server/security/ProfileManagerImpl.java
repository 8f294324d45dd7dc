/*
 * Answers whether particular Spring profiles are active by asking the Environment on every call,
 * so results follow the current active profiles rather than a snapshot. The named checks for
 * openid, postgres, ssl and vault all go through isActiveProfile.
 */
package com.wellerix.migration.cma.server.security;

import com.wellerix.migration.cma.commons.security.ProfileManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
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
    // Profile names must match exactly, including case, and a fresh set is built for each check.
    Set<String> profiles = new HashSet<>(Arrays.asList(getActiveProfiles()));
    return profiles.contains(profile);
  }

  @Override
  public boolean isActivePostgres() {
    return isActiveProfile("postgres");
  }

  @Override
  public boolean isActiveSSL() {
    return isActiveProfile("ssl");
  }

  @Override
  public boolean isActiveVault() {
    return isActiveProfile("vault");
  }
}
