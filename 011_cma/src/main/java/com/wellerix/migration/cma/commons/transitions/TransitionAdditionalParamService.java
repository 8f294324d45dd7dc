/*
 * Creates a transition's additional parameters. By default the new object holds only the given
 * request properties map, and the source and target are ignored.
 */
package com.wellerix.migration.cma.commons.transitions;

import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionAdditionalParam;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface TransitionAdditionalParamService {
    /**
     * Interface fields are implicitly public static final, so every implementing class shares this
     * one logger.
     */
    static final Logger LOGGER = LoggerFactory.getLogger(TransitionAdditionalParamService.class);
   
    default TransitionAdditionalParam create(Source source, Target target, Map<String, Object> additionalRequestProperties) {
    	return TransitionAdditionalParam.builder()
    			.additionalRequestProperties(additionalRequestProperties)
                .build();
    }

}
