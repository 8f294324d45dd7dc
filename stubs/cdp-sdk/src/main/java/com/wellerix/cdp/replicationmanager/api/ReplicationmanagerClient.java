// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.replicationmanager.api;

import com.wellerix.cdp.client.CdpClient;
import com.wellerix.cdp.replicationmanager.model.CreateAbfsCredentialRequest;
import com.wellerix.cdp.replicationmanager.model.CreateAbfsCredentialResponse;
import com.wellerix.cdp.replicationmanager.model.CreateAwsCredentialRequest;
import com.wellerix.cdp.replicationmanager.model.CreateAwsCredentialResponse;
import com.wellerix.cdp.replicationmanager.model.CreatePolicyRequest;
import com.wellerix.cdp.replicationmanager.model.CreatePolicyResponse;
import com.wellerix.cdp.replicationmanager.model.GetCredentialsRequest;
import com.wellerix.cdp.replicationmanager.model.GetCredentialsResponse;
import com.wellerix.cdp.replicationmanager.model.ListPoliciesRequest;
import com.wellerix.cdp.replicationmanager.model.ListPoliciesResponse;

/**
 * Client of the control plane's replicationmanager service. Built by {@link ReplicationmanagerClientBuilder}.
 */
public class ReplicationmanagerClient extends CdpClient {

    ReplicationmanagerClient(ReplicationmanagerClientBuilder builder) {
        super(builder, "replicationmanager");
    }

    public ListPoliciesResponse listPolicies(ListPoliciesRequest request) {
        return invoke("listPolicies", request, ListPoliciesResponse.class);
    }

    public CreatePolicyResponse createPolicy(CreatePolicyRequest request) {
        return invoke("createPolicy", request, CreatePolicyResponse.class);
    }

    public GetCredentialsResponse getCredentials(GetCredentialsRequest request) {
        return invoke("getCredentials", request, GetCredentialsResponse.class);
    }

    public CreateAwsCredentialResponse createAwsCredential(CreateAwsCredentialRequest request) {
        return invoke("createAwsCredential", request, CreateAwsCredentialResponse.class);
    }

    public CreateAbfsCredentialResponse createAbfsCredential(CreateAbfsCredentialRequest request) {
        return invoke("createAbfsCredential", request, CreateAbfsCredentialResponse.class);
    }
}
