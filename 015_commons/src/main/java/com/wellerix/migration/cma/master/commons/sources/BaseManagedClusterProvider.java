/*
 * Abstract no-argument base for SourceProvider implementations; it declares no members of its own.
 */
package com.wellerix.migration.cma.master.commons.sources;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public abstract class BaseManagedClusterProvider implements SourceProvider {


}
