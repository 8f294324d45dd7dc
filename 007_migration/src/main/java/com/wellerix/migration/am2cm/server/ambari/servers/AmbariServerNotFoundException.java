/*
 * Not-found error for Ambari server lookups, e.g. id 7 gives "Ambari server (id: 7) not found!".
 */
package com.wellerix.migration.am2cm.server.ambari.servers;

import com.wellerix.migration.am2cm.server.core.exceptions.NotFoundException;

public class AmbariServerNotFoundException extends NotFoundException {

    public AmbariServerNotFoundException(){
        super("Ambari server not found!");
    }

    public AmbariServerNotFoundException(Long ambariServerId) {
        super(String.format("Ambari server (id: %d) not found!", ambariServerId));
    }
}
