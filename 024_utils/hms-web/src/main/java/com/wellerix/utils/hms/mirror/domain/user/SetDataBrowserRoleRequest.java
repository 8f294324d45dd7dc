/*
 * Request body with one flag: true grants DATA_BROWSER and false withdraws it. An omitted field
 * reads as false.
 */
package com.wellerix.utils.hms.mirror.domain.user;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Grant or withdraw the DATA_BROWSER role.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SetDataBrowserRoleRequest {
    private boolean dataBrowser;
}
