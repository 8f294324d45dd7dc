package com.wellerix.migration.cma.master.commons.kerberos;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.kerby.kerberos.kerb.keytab.Keytab;
import org.apache.kerby.kerberos.kerb.type.base.PrincipalName;

/**
 * Static helpers that read principals from keytab files and service metadata from a Cluster.
 */
public class KerberosUtils {

    private KerberosUtils() {
        // Private constructor to prevent instantiation of utility class
    }

    /**
     * Reads a keytab file and returns the principal name that starts with the provided username.
     *
     * @param keytabFilePath Path to the keytab file
     * @param username       The username to match the beginning of a principal
     * @return The principal name that starts with the given username
     * @throws IOException If the keytab file cannot be read or no matching principal is found
     */
    public static String getPrincipalFromKeytab(String keytabFilePath, String username) throws IOException {
        // With no hostname, any principal whose name starts with username is accepted.
        return getPrincipalFromKeytab(keytabFilePath, username, null);
    }

    /**
     * Reads a keytab file and returns the principal name that starts with the provided username and matches the
     * hostname if it's provided. If hostname is not provided, it will return a principal that starts with the
     * username.
     *
     * @param keytabFilePath Path to the keytab file
     * @param username       The username to match the beginning of a principal
     * @param hostname       The hostname to match the principal (e.g. HDFS/<hostname>@<REALM>)
     * @return The principal name that starts with the given username
     * @throws IOException If the keytab file cannot be read or no matching principal is found
     */
    public static String getPrincipalFromKeytab(String keytabFilePath, String username, String hostname) throws IOException {
        // Matching is a case-sensitive prefix test on the full name, so "hdfs" also matches
        // "hdfsuser/h1@R". A null hostname, or a principal with one name component, skips the host
        // check. For example, username "HDFS" with hostname "h1" matches "HDFS/h1@R" but not
        // "HDFS/h2@R". When several principals match, findAny may return any of them.
        Keytab keytab = Keytab.loadKeytab(new File(keytabFilePath));

        // principal is in service/host@REALM format, the host is the second name component
        return keytab.getPrincipals().stream()
                .filter(principal -> principal.getName().startsWith(username))
                .filter(principal -> hostname == null || principal.getNameStrings().size() <= 1 || principal.getNameStrings().get(1).equals(hostname))
                .map(PrincipalName::getName)
                .findAny()
                .orElseThrow(() -> new IOException("'%s*' principal or '%s' host is not defined in the keytab: %s".formatted(username, hostname, keytabFilePath)));
    }

    /**
     * Exact, case-sensitive match on service type. Null or empty principal names are skipped. If
     * several services match, any one may be returned.
     */
    public static Optional<String> getPrincipalForService(String clusterServiceType, Cluster cluster) {
        return cluster.getServices().stream()
                .filter(service -> Objects.equals(service.getServiceType(), clusterServiceType))
                .map(ClusterService::getKerberosPrincipalName)
                .filter(Objects::nonNull)
                .filter(Predicate.not(String::isEmpty))
                .findAny();
    }

    /**
     * Unlike getPrincipalForService, this upper-cases the requested type before comparing, so only
     * upper-case stored types can match. A null type throws NullPointerException.
     */
    public static Optional<String> getProcessUserForService(String clusterServiceType, Cluster cluster) {
        return cluster.getServices().stream()
                .filter(service -> Objects.equals(service.getServiceType(), clusterServiceType.toUpperCase()))
                .map(ClusterService::getProcessUserName)
                .filter(Objects::nonNull)
                .filter(Predicate.not(String::isEmpty))
                .findAny();
    }
}
