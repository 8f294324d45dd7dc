/*
 * Loads ID counters by name; the lookup takes a pessimistic write lock, so another transaction
 * reading the same counter waits until the holder commits or rolls back.
 */
package com.wellerix.migration.cma.master.grpc.commons.id_generator;

import com.wellerix.migration.cma.master.commons.domain.IdGenerator;

import jakarta.persistence.LockModeType;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Lock;

public interface IdGeneratorRepository extends JpaRepository<IdGenerator, String> {

	@Lock(LockModeType.PESSIMISTIC_WRITE)
	Optional<IdGenerator> findIdGeneratorByName(String name);

}
