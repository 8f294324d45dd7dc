package com.wellerix.migration.cma.master.commons.domain.scan.data;

public enum FolderCreationType {
    // just a regular folder
    FOLDER,
    FOLDER_DATABASE,
}
