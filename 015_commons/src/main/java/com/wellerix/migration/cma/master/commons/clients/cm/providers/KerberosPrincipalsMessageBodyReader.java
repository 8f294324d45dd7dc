/*
 * Turns a JSON answer into a KerberosPrincipalsResponse through the base reader's shared Jackson
 * mapper, matching only that exact type.
 */
package com.wellerix.migration.cma.master.commons.clients.cm.providers;

import com.wellerix.migration.cma.master.commons.clients.cm.model.KerberosPrincipalsResponse;

/**
 * Reads a cluster manager answer into a KerberosPrincipalsResponse.
 */
public class KerberosPrincipalsMessageBodyReader extends JsonMessageBodyReader<KerberosPrincipalsResponse> {

    public KerberosPrincipalsMessageBodyReader() {
        super(KerberosPrincipalsResponse.class);
    }
}
