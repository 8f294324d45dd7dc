package com.wellerix.migration.cma.master.commons.clients.cm.providers;

import com.wellerix.migration.cma.master.commons.clients.cm.model.KerberosInfoResponse;

/**
 * Reads a cluster manager answer into a KerberosInfoResponse.
 */
public class KerberosInfoResponseMessageBodyReader extends JsonMessageBodyReader<KerberosInfoResponse> {

    public KerberosInfoResponseMessageBodyReader() {
        super(KerberosInfoResponse.class);
    }
}
