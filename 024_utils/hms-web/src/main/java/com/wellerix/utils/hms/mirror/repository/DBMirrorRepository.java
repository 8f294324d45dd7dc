package com.wellerix.utils.hms.mirror.repository;

import com.wellerix.utils.hms.mirror.domain.core.DBMirror;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

import java.util.List;
import java.util.Optional;

/**
 * Store of the databases of a conversion run, per conversion key and database name.
 */
public interface DBMirrorRepository {

    DBMirror save(String conversionKey, DBMirror dbMirror) throws RepositoryException;

    Optional<DBMirror> findByName(String conversionKey, String databaseName) throws RepositoryException;

    List<String> listNamesByKey(String conversionKey) throws RepositoryException;

    void deleteByConversionKey(String conversionKey) throws RepositoryException;
}
