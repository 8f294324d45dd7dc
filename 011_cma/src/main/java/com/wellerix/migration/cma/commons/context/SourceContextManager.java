/*
 * Contract for filling the source part of the context from several inputs: a type id, a primary
 * key, a name, a whole Source entity or a SetSourceTypeIdContextEvent. It also records a source
 * command execution id.
 */
package com.wellerix.migration.cma.commons.context;

import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;

public interface SourceContextManager extends ContextManager {

    void updateSourceContext(SourceTypeId sourceTypeId);
    void updateSourceContext(SourcePK sourcePK);
    void updateSourceContext(String sourceName);
    void updateSourceContext(Source source);
    void updateSourceCommandExecutionId(Long sourceCommandExecutionId);
    void updateSourceContext(SetSourceTypeIdContextEvent event);
}
