/*
 * Converts stored Oozie job definitions into view objects, either one at a time or a whole page at
 * once. The page method applies the single-item conversion to each element and rebuilds a page
 * around the results.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.oozie.definitions;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class OozieJobDefinitionMapper {

    public static Page<OozieJobDefinitionView> toOozieJobDefinitionViews(
            Page<OozieJobDefinition> oozieJobDefinitions) {
        // The new page reuses the source page's pageable and total element count, so paging
        // metadata stays unchanged while the content is replaced by views.
        return new PageImpl<>(oozieJobDefinitions.stream().map(OozieJobDefinitionMapper::toOozieJobDefinitionView)
                .collect(Collectors.toList()), oozieJobDefinitions.getPageable(), oozieJobDefinitions.getTotalElements());
    }

    public static OozieJobDefinitionView toOozieJobDefinitionView(OozieJobDefinition oozieJobDefinition) {
        // Copies fields one to one, except that the source cluster id is stored as clusterId.
        return OozieJobDefinitionView.builder()
                                     .sourceServerId(oozieJobDefinition.getSourceServerId())
                                     .clusterId(oozieJobDefinition.getSourceClusterId())
                                     .path(oozieJobDefinition.getPath())
                                     .type(oozieJobDefinition.getType())
                                     .name(oozieJobDefinition.getName())
                                     .runs(oozieJobDefinition.getRuns())
                                     .users(oozieJobDefinition.getUsers())
                                     .config(oozieJobDefinition.getConfig())
                                     .definition(oozieJobDefinition.getDefinition())
                                     .labels(new ArrayList<>(oozieJobDefinition.getLabels()))
                                     .build();
    }
}
