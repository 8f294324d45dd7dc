/*
 * Reads transition types through the JPA repository, either the whole set for listing or a single
 * one by its TransitionTypes key.
 */
package com.wellerix.migration.am2cm.server.transitions.type;

import com.wellerix.migration.am2cm.server.transitions.TransitionTypes;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionTypeService {

    private final TransitionTypeRepository transitionTypeRepository;

    public TransitionTypeService(TransitionTypeRepository transitionTypeRepository) {

        this.transitionTypeRepository = transitionTypeRepository;
    }

    @Transactional(readOnly = true)
    public List<TransitionType> getTransitionTypes() {

        return transitionTypeRepository.findAll();
    }

    /**
     * Rejects a null id up front with its own message, then turns an empty lookup into
     * TransitionTypeNotFoundException so callers never receive null.
     */
    public TransitionType getTransitionType(TransitionTypes id) {

        if (id == null) {
            throw new IllegalArgumentException("id must be specified");
        }

        return transitionTypeRepository.findById(id).orElseThrow(() -> new TransitionTypeNotFoundException(id));
    }
}
