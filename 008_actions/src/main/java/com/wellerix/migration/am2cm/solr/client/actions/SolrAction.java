/*
 * A single runnable Solr operation that returns a RESULT or throws Am2CmSolrClientException.
 */
package com.wellerix.migration.am2cm.solr.client.actions;

import com.wellerix.migration.am2cm.solr.client.Am2CmSolrClientException;

public interface SolrAction<RESULT> {
    RESULT execute() throws Am2CmSolrClientException;
}
