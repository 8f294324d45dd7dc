/*
 * Explicit provider choices; GitProviderFactory maps each to one provider bean.
 */
package com.wellerix.migration.cma.agent.core.git.provider;

public enum GitProviderType {
    GITHUB, GITLAB, GIT
}
