/*
 * Jackson-bound settings for one cluster manager, read from and written to cluster-topology.yml,
 * with unknown keys skipped on read. The two @JsonIgnore fields are excluded by Jackson both ways,
 * so after a load they stay null until their setters fill them. toString prints only authType,
 * apiUrl and username, so neither secret appears in the object's string form.
 */
package com.wellerix.migration.clusterdefs;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.wellerix.migration.CMAuthType;

/**
 * How to reach the cluster manager of a cluster. The password and the token are asked for at each
 * upload, so they are never written to cluster-topology.yml.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CMConfig {

    private CMAuthType authType;

    private String hostName;

    private String protocol;

    /**
     * A primitive int, so a port missing from the file loads as 0 rather than null.
     */
    private int port;

    private String apiUrl;

    private String username;

    /**
     * Also left out of toString, not only out of the YAML.
     */
    @JsonIgnore
    private String password;

    @JsonIgnore
    private String token;

    public CMAuthType getAuthType() {
        return authType;
    }

    public void setAuthType(CMAuthType authType) {
        this.authType = authType;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Also omits hostName, protocol and port, so apiUrl is the only address in the printed
        // form.
        return "CMConfig{authType=" + authType + ", apiUrl=" + apiUrl + ", username=" + username + "}";
    }
}
