/*
 * Queries which named profiles are active, with shortcuts for the two profile names defined as
 * constants.
 */
package com.wellerix.migration.cma.commons.security;

public interface ProfileManager {

    String OPENID = "openid";
    String POSTGRES = "postgres";

    boolean isActivePostgres();

    boolean isActiveOpenid();

    boolean isActiveProfile(String profile);

    String[] getActiveProfiles();
}
