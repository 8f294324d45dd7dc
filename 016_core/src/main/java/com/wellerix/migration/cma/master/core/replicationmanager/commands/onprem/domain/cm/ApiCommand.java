package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A command started on the cluster manager. While it runs, active is true; once it ends, success
 * tells how it ended and resultMessage why.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiCommand {

    private Long id;

    private String name;

    private Date startTime;

    private Date endTime;

    private Boolean active;

    private Boolean success;

    private String resultMessage;

    /**
     * Where the command's result data can be downloaded, if it produced any.
     */
    private String resultDataUrl;
}
