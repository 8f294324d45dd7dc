/*
 * Not-found error for a source, carrying either a generic message or one naming the server id and
 * cluster id that were looked up.
 */
package com.wellerix.migration.am2cm.server.ambari;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class SourceNotFoundException extends NotFoundException {

    public SourceNotFoundException() {
        super("Source not found!!");
    }

    public SourceNotFoundException(Long sourceServerId, String clusterId) {
        super(String.format("Source (serverId: %d, clusterId: %s) not found!", sourceServerId, clusterId));
    }

}
