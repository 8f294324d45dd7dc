/*
 * API error for a missing source service; the caller supplies the whole message text.
 */
package com.wellerix.migration.cma.master.commons.sources;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

public class SourceServiceNotFoundException extends ApiException {
    public SourceServiceNotFoundException(String serviceType) {
        super(serviceType);
    }
}
