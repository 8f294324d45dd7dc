/*
 * Base of the cloud storage credentials: a credential name plus two renderings that each subclass
 * must supply, Hadoop -D options and shell export lines.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
public abstract class CloudCredential implements Serializable {
    protected static final String ACCESS_EXPORT="export %s=\"%s\"";

    private String credentialName;

    public abstract String generateHdfsAccessString();

    public abstract List<String> generateAccessExports();
}
