/*
 * Stores a TransitionAdditionalParam in a single text column as JSON and reads it back with a
 * Jackson ObjectMapper built once per converter instance. Null maps to null in both directions,
 * and serialization or parse failures are logged and turned into null instead of being thrown.
 */
package com.wellerix.migration.cma.master.commons.converters;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionAdditionalParam;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

/**
 * With autoApply set, JPA uses this converter for every entity attribute of type
 * TransitionAdditionalParam without needing an explicit Convert annotation.
 */
@Converter(autoApply = true)
public class TransitionAdditionalParamConverter implements AttributeConverter<TransitionAdditionalParam, String> {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionAdditionalParamConverter.class);
    private final ObjectMapper objectMapper;

    public TransitionAdditionalParamConverter() {
        // JavaTimeModule is registered so java.time fields inside the param can be written and
        // read.
        this.objectMapper = new Jackson2ObjectMapperBuilder()
                .modules(new JavaTimeModule())
                .build();
    }

    @Override
    public String convertToDatabaseColumn(TransitionAdditionalParam obj) {
        if (obj == null) {
            return null;
        }
        try {
            return objectMapper.writeValueAsString(obj);
        } catch (JsonProcessingException ex) {
            LOGGER.error("An error occurred while converting object to database column", ex);
            // A failed write stores a null column value, so the entity still saves but the param
            // is lost.
            return null;
        }
    }

    @Override
    public TransitionAdditionalParam convertToEntityAttribute(String dbData) {
        if (dbData == null) {
            return null;
        }
        try {
            return objectMapper.readValue(dbData, TransitionAdditionalParam.class);
        } catch (IOException ex) {
            LOGGER.error("Unexpected IOEx decoding transitionAdditionalParam from database: {}", dbData, ex);
            // Unreadable stored JSON loads as a null attribute, with the raw column text included
            // in the log.
            return null;
        }
    }
}
