/*
 * Hands out increasing IDs per name by keeping the last issued value in a stored counter row. Both
 * public methods run calcNextIds under the instance monitor and in a fresh transaction; it reads
 * the row with a write lock, creates it at 0 if missing, advances it by the count and returns the
 * newly covered range.
 */
package com.wellerix.migration.cma.master.grpc.commons.id_generator;

import com.wellerix.migration.cma.master.commons.core.id_generator.IdGeneratorProvider;
import com.wellerix.migration.cma.master.commons.domain.IdGenerator;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.LongStream;

import lombok.AllArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
public class IdGeneratorService implements IdGeneratorProvider {

	private final IdGeneratorRepository idGeneratorRepository;

	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public synchronized Long nextId(String name) {
		List<Long> nextIds = calcNextIds(name, 1);
		if (nextIds.isEmpty()) {
			throw new NoSuchElementException("No next id found for " + name);
		}

		return nextIds.get(0);
	}


	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public synchronized List<Long> nextIds(String name, int numberOfIds) {
		return calcNextIds(name, numberOfIds);
	}

	private List<Long> calcNextIds(String name, int numberOfIds) {
		// Zero or negative counts are rejected before the counter row is read or created.
		if (numberOfIds < 1) {
			throw new IllegalArgumentException("numberOfIds must be greater than 0");
		}
		IdGenerator idGenerator = idGeneratorRepository.findIdGeneratorByName(name)
				.orElseGet(() -> idGeneratorRepository.saveAndFlush(IdGenerator.builder()
						.name(name)
						.lastValue(0L)
						.build()));
		Long prevLastValue = idGenerator.getLastValue();
		idGenerator.setLastValue(prevLastValue + numberOfIds);

		idGeneratorRepository.saveAndFlush(idGenerator);

		// The range excludes its upper end, so a previous value of 5 and a count of 3 store 8 and
		// return 6, 7, 8; a new name starts at 0 and yields 1 first.
		return LongStream.range(prevLastValue + 1, idGenerator.getLastValue() + 1).boxed().toList();
	}

}
