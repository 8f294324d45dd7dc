// Stand-in for com.wellerix.utils.hcfs.cli.session.KerberosGlobalState of the HCFS command-line tool
// (outside code, not in this checkout): the one-time, process-wide Kerberos set-up of Hadoop's UGI.
package com.wellerix.utils.hcfs.cli.session;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;

public final class KerberosGlobalState {

    private static volatile boolean initialized;

    private KerberosGlobalState() {
    }

    /**
     * Switches Hadoop's UGI to Kerberos authentication once per process; later calls do nothing.
     */
    public static void ensureInitialized() {
        if (initialized) {
            return;
        }
        synchronized (KerberosGlobalState.class) {
            if (!initialized) {
                Configuration conf = new Configuration();
                conf.set("hadoop.security.authentication", "kerberos");
                conf.set("hadoop.security.authorization", "true");
                UserGroupInformation.setConfiguration(conf);
                initialized = true;
            }
        }
    }
}
