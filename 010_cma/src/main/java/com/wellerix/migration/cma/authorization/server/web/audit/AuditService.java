/*
 * Spring service that writes each audit message to the application log at info level with the
 * prefix "audit-log: ", and keeps no record of its own.
 */
package com.wellerix.migration.cma.authorization.server.web.audit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class AuditService {

    private static final Logger LOG = LoggerFactory.getLogger(AuditService.class);

    public void track(String msg) {
        LOG.info("audit-log: {}", msg);
    }
}
