/*
 * Not-found error with a fixed message, raised when an Ambari server reports no cluster names.
 */
package com.wellerix.migration.am2cm.server.ambari.servers;

import com.wellerix.migration.am2cm.server.core.exceptions.NotFoundException;

public class AmbariServerNotAvailableException extends NotFoundException {
    public AmbariServerNotAvailableException() {
        super("Ambari server is unavailable!");
    }
}
