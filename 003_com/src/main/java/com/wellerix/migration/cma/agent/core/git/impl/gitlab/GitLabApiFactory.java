/*
 * Builds a GitLab4J GitLabApi client from a host URL and token; GitLabProvider gets every client
 * it uses from here.
 */
package com.wellerix.migration.cma.agent.core.git.impl.gitlab;

import org.gitlab4j.api.GitLabApi;
import org.springframework.stereotype.Component;

@Component
class GitLabApiFactory {

    GitLabApi create(String hostUrl, String token) {
        return new GitLabApi(hostUrl, token);
    }
}
