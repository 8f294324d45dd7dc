/*
 * Collects the outcome of testing one connection definition against up to three components: HS2,
 * HCFS and Metastore. A null result means that component was not tested. isAllSuccessful and
 * hasAnyResults feed getOverallStatus, and getSummary also uses hasAnyResults. No component's
 * result stops the others from being reported.
 */
package com.wellerix.utils.hms.mirror.domain.dto;

import com.wellerix.utils.hms.mirror.domain.HcfsConfigProfile;
import com.wellerix.utils.hms.mirror.domain.ValidationResult;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Getter;

/**
 * Aggregates test results for all components of a connection definition.
 * Each component (HS2, HCFS, Metastore) can be tested independently.
 */
@Builder
@Getter
public class FullConnectionTestResult {
    private final String connectionKey;
    private final LocalDateTime testedAt;
    private final ValidationResult hs2Result;
    private final HcfsConfigProfile.HcfsTestResult hcfsResult;
    private final ValidationResult metastoreResult;

    /**
     * @return true if all configured components passed their tests
     */
    public boolean isAllSuccessful() {
        // A null result counts as passing here, so with all three null this returns true;
        // getOverallStatus checks hasAnyResults first for that reason.
        boolean hs2Ok = hs2Result == null || hs2Result.isSuccess();
        boolean hcfsOk = hcfsResult == null ||
                hcfsResult.getStatus() == HcfsConfigProfile.HcfsTestResult.Status.SUCCESS;
        boolean metastoreOk = metastoreResult == null || metastoreResult.isSuccess();
        return hs2Ok && hcfsOk && metastoreOk;
    }

    /**
     * @return true if any component has test results
     */
    public boolean hasAnyResults() {
        return hs2Result != null || hcfsResult != null || metastoreResult != null;
    }

    /**
     * @return summary status string
     */
    public String getOverallStatus() {
        // Checked before isAllSuccessful; otherwise an empty result would report SUCCESS.
        if (!hasAnyResults()) {
            return "NO_TESTS";
        }
        if (isAllSuccessful()) {
            return "SUCCESS";
        }
        // Check if any succeeded
        boolean anySuccess = (hs2Result != null && hs2Result.isSuccess()) ||
                (hcfsResult != null &&
                        hcfsResult.getStatus() == HcfsConfigProfile.HcfsTestResult.Status.SUCCESS) ||
                (metastoreResult != null && metastoreResult.isSuccess());
        // Reached only when some tested component failed. For example, HS2 OK with Metastore
        // failed gives PARTIAL, while only a failed HCFS gives FAILED.
        return anySuccess ? "PARTIAL" : "FAILED";
    }

    /**
     * @return formatted summary of test results
     */
    public String getSummary() {
        StringBuilder sb = new StringBuilder();
        // A null connectionKey is appended as the text "null".
        sb.append("Connection Test Results for '").append(connectionKey).append("': ");

        if (hs2Result != null) {
            sb.append("HS2=").append(hs2Result.isSuccess() ? "OK" : "FAILED").append(" ");
        }
        // HCFS prints its status enum name rather than OK/FAILED, so other statuses than SUCCESS
        // appear as they are.
        if (hcfsResult != null) {
            sb.append("HCFS=").append(hcfsResult.getStatus()).append(" ");
        }
        if (metastoreResult != null) {
            sb.append("Metastore=").append(metastoreResult.isSuccess() ? "OK" : "FAILED").append(" ");
        }

        if (!hasAnyResults()) {
            sb.append("(no components configured for testing)");
        }

        // Each component entry ends with a space, so trim removes the trailing one.
        return sb.toString().trim();
    }
}
