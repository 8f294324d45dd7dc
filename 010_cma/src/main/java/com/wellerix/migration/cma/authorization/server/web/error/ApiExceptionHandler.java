/*
 * Turns exceptions thrown from Spring MVC controllers into ResponseEntity bodies built by
 * ResponseUtil.error, each carrying the request URI and a matching HTTP status. Spring sends each
 * exception to the handler whose declared type is closest, so malformed JSON and bean-validation
 * failures get their own 400 responses with specific details, and any other runtime exception
 * falls to the generic handler.
 */
package com.wellerix.migration.cma.authorization.server.web.error;

import com.wellerix.migration.cma.commons.rest.ApiResponse;
import com.wellerix.migration.cma.commons.rest.ResponseUtil;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class ApiExceptionHandler {

    /**
     * Summary messages that go with the detailed error entries in the two 400 handlers below.
     */
    public static final String VALIDATION_FAILED_MESSAGE = "Validation failed";
    public static final String JSON_PARSE_ERROR_MESSAGE = "Json parse error";

    @ExceptionHandler(RuntimeException.class)
    public ResponseEntity<ApiResponse<?>> handleRestApiException(RuntimeException ex, HttpServletRequest request) {
        // Looks for @ResponseStatus on the exception class and its superclasses, so
        // LdapProviderNotFoundException maps to 404, while an exception with no such annotation
        // becomes 500.
        ResponseStatus responseStatus = AnnotatedElementUtils.findMergedAnnotation(ex.getClass(), ResponseStatus.class);
        HttpStatus status = responseStatus != null ? responseStatus.value() : HttpStatus.INTERNAL_SERVER_ERROR;
        return new ResponseEntity<>(ResponseUtil.error(ex.getMessage(), status.value(), request.getRequestURI()), status);
    }

    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<ApiResponse<?>> handleValidationExceptions(MethodArgumentNotValidException ex, HttpServletRequest request) {
        // Flattens every binding error into one "name: message" string. For example, a field url
        // failing with "must not be blank" gives "url: must not be blank".
        List<String> errors = ex.getBindingResult()
            .getAllErrors()
            .stream()
            .map(error -> {
                String errorObject;
                if (error instanceof FieldError fieldError) {
                    errorObject = fieldError.getField();
                } else {
                    errorObject = error.getObjectName();
                }
                String errorMessage = error.getDefaultMessage();
                return errorObject + ": " + errorMessage;
            })
            .toList();
        // The ResponseEntity sets the 400 status itself, which matches the @ResponseStatus on the
        // method.
        return new ResponseEntity<>(ResponseUtil.error(errors, VALIDATION_FAILED_MESSAGE, HttpStatus.BAD_REQUEST.value(), request.getRequestURI()), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(HttpMessageNotReadableException.class)
    public ResponseEntity<ApiResponse<?>> handleJsonParseError(HttpMessageNotReadableException ex,
                                                               HttpServletRequest request) {
        String error = ex.getMessage();
        // An unknown JSON property raised as the cause gets a short message naming only that
        // property, for example "Unrecognized field: 'nme'"; any other parse failure keeps the
        // converter's full message.
        if (ex.getCause() instanceof UnrecognizedPropertyException upe) {
            error = "Unrecognized field: '" + upe.getPropertyName() + "'";
        }
        return new ResponseEntity<>(ResponseUtil.error(error, JSON_PARSE_ERROR_MESSAGE,
                                                       HttpStatus.BAD_REQUEST.value(), request.getRequestURI()),
                                    HttpStatus.BAD_REQUEST);
    }
}
