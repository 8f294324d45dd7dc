package com.wellerix.utils.hms.mirror.repository;

import com.wellerix.utils.hms.mirror.domain.core.TableMirror;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

import java.util.List;
import java.util.Optional;

/**
 * Store of the tables of a conversion run, per conversion key, database and table name.
 */
public interface TableMirrorRepository {

    TableMirror save(String conversionKey, String databaseName, TableMirror tableMirror) throws RepositoryException;

    Optional<TableMirror> findByName(String conversionKey, String databaseName, String tableName) throws RepositoryException;

    List<String> listNamesByKey(String conversionKey, String databaseName) throws RepositoryException;

    void deleteByConversionKey(String conversionKey) throws RepositoryException;
}
