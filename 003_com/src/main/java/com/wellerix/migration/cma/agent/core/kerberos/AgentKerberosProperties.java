/*
 * Binds the cma.agent.kerberos.* settings: an enable flag plus an optional principal and keytab
 * that override cluster-derived values.
 */
package com.wellerix.migration.cma.agent.core.kerberos;

import java.io.Serializable;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "cma.agent.kerberos")
public record AgentKerberosProperties(boolean enabled, String principal, String keytab) implements Serializable {
}
