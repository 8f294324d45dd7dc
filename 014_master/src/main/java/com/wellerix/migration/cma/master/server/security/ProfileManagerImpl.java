/*
 * Answers profile queries from Spring's active profiles, rebuilding a set from
 * Environment.getActiveProfiles() on each check, so results follow the environment at call time.
 * The database type gives mysql precedence over postgres and falls back to H2; with both mysql and
 * postgres active the result is MYSQL, and with neither it is H2.
 */
package com.wellerix.migration.cma.master.server.security;

import com.wellerix.migration.cma.master.commons.db.DatabaseType;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;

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
    Set<String> profiles = new HashSet<>(Arrays.asList(getActiveProfiles()));
    return profiles.contains(profile);
  }

  @Override
  public DatabaseType getActiveDatabaseType() {
    if (isActiveProfile("mysql")) {
      return DatabaseType.MYSQL;
    } else if (isActiveProfile("postgres")) {
      return DatabaseType.POSTGRES;
    }
    return DatabaseType.H2;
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
