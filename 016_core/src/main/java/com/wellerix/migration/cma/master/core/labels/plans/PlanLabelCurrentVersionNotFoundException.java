/*
 * NotFoundException raised when a plan label has no current version; the message embeds the
 * label's id.
 */
package com.wellerix.migration.cma.master.core.labels.plans;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class PlanLabelCurrentVersionNotFoundException extends NotFoundException {
    public PlanLabelCurrentVersionNotFoundException(Long id) {
        super("Could not find current version for plan label (id: %d) ".formatted(id));
    }
}
