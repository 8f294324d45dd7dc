/*
 * Loads Hadoop client configuration and logs in a user from a HadoopAuthConfig, and adds two
 * static helpers for host names and log-friendly strings. Both getHadoopConfiguration and login
 * may set the JVM-wide java.security.krb5.conf property and stamp lastAuthTime, which the scanner
 * cache uses for expiry.
 */
package com.wellerix.migration.cma.master.core.scanner;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.security.UserGroupInformation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class HadoopUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(HadoopUtils.class);
    private final KerberosConfigProvider kerberosConfigProvider;

    public Configuration getHadoopConfiguration(HadoopAuthConfig hadoopConf) {
        // A blank folder is rejected before anything else, since every resource below is resolved
        // under it.
        if (StringUtils.isBlank(hadoopConf.getHadoopConfFolder())) {
            throw new IllegalArgumentException("hadoopConfFolder is not set");
        }

        if (hadoopConf.isKerberized()) {
            LOGGER.debug("krb5.conf loading from: {}", hadoopConf.getKrb5ConfPath());
            System.setProperty("java.security.krb5.conf", hadoopConf.getKrb5ConfPath());
        }

        // Passing false skips Hadoop's default resources, so only the three site files below
        // contribute. For a key defined in more than one of them, the file added later wins unless
        // the key is marked final.
        Configuration conf = new Configuration(false);
        conf.addResource(new Path(hadoopConf.getHadoopConfFolder(), HadoopAuthConfig.CORE_SITE_FILE_NAME));
        conf.addResource(new Path(hadoopConf.getHadoopConfFolder(), HadoopAuthConfig.HDFS_SITE_FILE_NAME));
        conf.addResource(new Path(hadoopConf.getHadoopConfFolder(), HadoopAuthConfig.OZONE_SITE_FILE_NAME));

        // Stamps the load time that loginAndDoAs compares with SESSION_TIMEOUT.
        hadoopConf.setLastAuthTime(System.currentTimeMillis());

        LOGGER.debug("Configuration loaded: {}", conf);
        return conf;
    }

    public UserGroupInformation login(HadoopAuthConfig hadoopConf) throws IOException {
        UserGroupInformation ugi;

        if (hadoopConf.isKerberized()) {
            hadoopConf.setLastAuthTime(System.currentTimeMillis());
            // Set again before each keytab login because the property is global, and another
            // cluster's config may have changed it since loading.
            System.setProperty("java.security.krb5.conf", hadoopConf.getKrb5ConfPath());
            ugi = UserGroupInformation.loginUserFromKeytabAndReturnUGI(hadoopConf.getHadoopPrincipalName(), hadoopConf.getKeytabFilePath());
        } else {
            // Without Kerberos the user is created by name only, and no credentials are checked.
            ugi = UserGroupInformation.createRemoteUser(hadoopConf.getHadoopPrincipalName());
        }

        LOGGER.debug("Authenticated user: {}, kerberized: {}", hadoopConf.getHadoopPrincipalName(), hadoopConf.isKerberized());
        return ugi;
    }

    public static String getHostName(Configuration conf) {
        try {
            String hdfsUrl = conf.get("fs.defaultFS");
            if (StringUtils.isBlank(hdfsUrl)) {
                hdfsUrl = StringUtils.defaultIfBlank(conf.get("fs.default.name"), "");
            }

            URI uri = new URI(hdfsUrl);
            return uri.getHost();
        } catch (URISyntaxException e) {
            throw new ApiException("Not valid default FS configuration", e);
        }
    }

    public static String shortenString(String input) {
        // Input must be non-null. A string longer than 70 characters keeps its first and last 30
        // around a marker, so a 100-character string becomes 64 characters. Strings of 70 or fewer
        // are returned unchanged.
        if (input.length() > 70) {
            return input.substring(0, 30) + "[..]" + input.substring(input.length() - 30);
        }

        return input;
    }
}
