/*
 * Not-found error for a classic cluster lookup; its message embeds the string form of the
 * composite source cluster key.
 */
package com.wellerix.migration.cma.plugins.pc.ccm;

import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class PCClassicClasterNotFoundException extends NotFoundException {
    public PCClassicClasterNotFoundException(SourceClusterPK sourceClusterId) {
        super("ClassicCluster (id: %s) not found!".formatted(sourceClusterId));
    }
}
