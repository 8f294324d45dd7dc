package com.wellerix.migration.cma.master.core.scanner.hive.domain;

import lombok.Builder;

/**
 * Represents the Kerberos configuration details.
 *
 * @param enabled           Indicates whether Kerberos is enabled.
 * @param principal         The Kerberos principal.
 * @param keytab            The path to the Kerberos keytab file.
 * @param kerberosConfigFile The path to the Kerberos configuration file.
 */
@Builder
public record KerberosConfig(
    boolean enabled,
    String principal,
    String keytab,
    String kerberosConfigFile){
}
