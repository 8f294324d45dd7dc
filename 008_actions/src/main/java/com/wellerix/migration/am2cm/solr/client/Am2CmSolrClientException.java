package com.wellerix.migration.am2cm.solr.client;

/**
 * The one failure the solr client's actions and its start class report.
 */
public class Am2CmSolrClientException extends Exception {

    public Am2CmSolrClientException(Throwable cause) {
        super(cause);
    }
}
