/*
 * Persists a TransitionAdditionalParam as JSON text in a single database column and reads it back.
 * Because autoApply is set, it applies to every entity attribute of that type. Both directions
 * share one ObjectMapper. Each maps null to null. On a serialization or parse failure, each logs
 * an error and returns null instead of throwing.
 */
package com.wellerix.migration.cma.commons.converters;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionAdditionalParam;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

@Converter(autoApply = true)
public class TransitionAdditionalParamConverter implements AttributeConverter<TransitionAdditionalParam, String> {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionAdditionalParamConverter.class);

    /**
     * Built once per converter instance. The JavaTimeModule lets java.time values inside the
     * parameter object be written and read as JSON.
     */
    private final ObjectMapper objectMapper = new Jackson2ObjectMapperBuilder()
            .modules(new JavaTimeModule()).build();

    @Override
    public String convertToDatabaseColumn(TransitionAdditionalParam obj) {
        if (obj == null) {
            return null;
        }
        try {
            return objectMapper.writeValueAsString(obj);
        } catch (JsonProcessingException ex) {
            LOGGER.error("An error occurred while converting object to database column", ex);
            // A failed write stores NULL in the column, and the caller sees no exception.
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
            LOGGER.error("Unexpected IOEx decoding transitionAdditionalParam from database: " + dbData);
            return null;
        }
    }

}
