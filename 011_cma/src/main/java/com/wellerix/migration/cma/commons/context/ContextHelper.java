/*
 * Static accessors that read the source or target type id from a Context. When the id is unset
 * they throw a dedicated exception, so callers never receive null.
 */
package com.wellerix.migration.cma.commons.context;

import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.wellerix.migration.cma.commons.sources.SourceTypeIdNotFoundException;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;
import com.wellerix.migration.cma.commons.targets.TargetTypeIdNotFoundException;

public class ContextHelper {

    public static SourceTypeId getSourceTypeId(Context context) {
        SourceTypeId sourceTypeId = context.getSourceContext().getSourceTypeId();
        // A null id means no source type has been set in the context. The context and its
        // SourceContext must themselves be non-null, or a NullPointerException is thrown before
        // this check.
        if (sourceTypeId == null) {
            throw new SourceTypeIdNotFoundException("SourceTypeId is NULL in the SourceContext");
        }
        return sourceTypeId;
    }

    public static TargetTypeId getTargetTypeId(Context context) {
        TargetTypeId targetTypeId = context.getTargetContext().getTargetTypeId();
        // Same rule as for the source side, but it throws TargetTypeIdNotFoundException.
        if (targetTypeId == null) {
            throw new TargetTypeIdNotFoundException("TargetTypeId is NULL in the TargetContext");
        }
        return targetTypeId;
    }

}
