package com.wellerix.migration.cma.master.commons.el;

import com.wellerix.migration.cma.master.commons.utils.HostUtils;
import com.wellerix.migration.cma.master.commons.utils.LdapUtils;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.commons.utils.RepoUtils;
import com.wellerix.migration.cma.master.commons.utils.RuntimeUtils;
import com.wellerix.migration.cma.master.commons.utils.VarUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.introspection.JexlPermissions;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.JxltEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.lang3.StringUtils;

/**
 * JEXL-backed evaluator. It accepts both templates such as "host ${x}" and plain expressions such
 * as "x + 1".
 */
@Slf4j
public class JexlExpressionEvaluatorService implements ExpressionEvaluatorService {

    private final JexlEngine jexl;
    private final ExpressionContextFactory expressionContextFactory;

    public JexlExpressionEvaluatorService(ExpressionContextFactory expressionContextFactory) {
        this.expressionContextFactory = expressionContextFactory;

        // Keys are the namespace prefixes written in expressions, e.g. StringUtils:isBlank(v).
        // Renaming a key breaks every expression that uses it.
        Map<String, Object> namespaces = new HashMap<>();
        namespaces.put("HostUtils", HostUtils.class);
        namespaces.put("RuntimeUtils", RuntimeUtils.class);
        namespaces.put("RepoUtils", RepoUtils.class);
        namespaces.put("LdapUtils", LdapUtils.class);
        namespaces.put("StringUtils", StringUtils.class);
        namespaces.put("VarUtils", VarUtils.class);
        namespaces.put("PathUtils", PathUtils.class);

        // Caches up to 512 parsed expressions. Strict mode makes undefined variables and null
        // dereferences fail. Non-silent mode makes those failures throw instead of returning null.
        // JEXL's default permissions allow only java.* classes; the vars and utilities the
        // expressions read are the project's own.
        this.jexl = new JexlBuilder()
                .cache(512)
                .strict(true)
                .silent(false)
                .permissions(JexlPermissions.RESTRICTED.compose("com.wellerix.migration.cma.*", "org.apache.commons.lang3.*"))
                .namespaces(namespaces)
                .create();
    }

    @Override
    public Object evaluate(String expression) {
        return evaluate(expression, expressionContextFactory.create());
    }

    @Override
    public Object evaluate(String expression, ExpressionContext context) {
        try {
            JexlContext jexlContext = new MapContext(context.getContext());

            // jexl is a library for el expressions, jxlt for template expressions
            Object result;
            // The template is tried first. Text without ${...} comes back unchanged, and that
            // equality is the signal to re-run it as a plain JEXL expression.
            result = evaluateJxltExpression(expression, jexlContext);
            if (Objects.equals(expression, result)) {
                result = evaluateJexlExpression(expression, jexlContext);
            }

            log.debug("{} => {}", expression, result);

            return result;
        } catch (JexlException e) {
            throw new ExpressionEvaluateException("An error occurred while evaluating the %s expression".formatted(expression), e);
        }
    }

    @Override
    public String evaluateText(ExpressionContext expressionContext, String textWithExpressions) {
        // Replace expressions in strings. E.g: This VM IP address is: ${transition.sourceCluster.node1.address}.
        // 1. Find expressions in text
        // 2. Evaluate their value and put
        // 3. Replace expressions with evaluated values

        String result = textWithExpressions;

        // Null or blank text is returned as given.
        if (StringUtils.isNotBlank(textWithExpressions)) {
            // Each distinct expression is evaluated once. A non-String result is inserted as its
            // text, a null result as "".
            Map<String, String> expressions = ExpressionUtils.extractExpressionsFromText(textWithExpressions).stream()
                    .distinct()
                    .collect(Collectors.toMap(
                            Function.identity(),
                            entry -> Objects.toString(evaluate(entry, expressionContext), "")));
            // String.replace is literal, so every occurrence of the expression text is replaced.
            for (Map.Entry<String, String> evaluatedExpression : expressions.entrySet()) {
                result = result.replace(evaluatedExpression.getKey(), evaluatedExpression.getValue());
            }
        }

        return result;
    }

    private Object evaluateJexlExpression(String expression, JexlContext context) {
        JexlExpression e = jexl.createExpression(expression);
        Object result = e.evaluate(context);
        log.debug("Evaluate jexl expression! {} => {}", expression, result);

        return result;
    }

    private Object evaluateJxltExpression(String expression, JexlContext context) {
        JxltEngine jxlt = jexl.createJxltEngine();
        JxltEngine.Expression e = jxlt.createExpression(expression);
        Object result = e.evaluate(context);
        log.debug("Evaluate jxlt expression! {} => {}", expression, result);

        return result;
    }
}
