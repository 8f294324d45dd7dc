package com.wellerix.utils.hms.mirror.domain;

import lombok.Data;

@Data
public class JobDto {
    private String name;
    private String description;
    private DataStrategyEnum strategy;
}
