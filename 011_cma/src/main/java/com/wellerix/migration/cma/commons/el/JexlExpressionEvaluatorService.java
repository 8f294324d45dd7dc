package com.wellerix.migration.cma.commons.el;

import com.wellerix.migration.cma.commons.utils.HostUtils;
import com.wellerix.migration.cma.commons.utils.LdapUtils;
import com.wellerix.migration.cma.commons.utils.RepoUtils;
import com.wellerix.migration.cma.commons.utils.RuntimeUtils;
import com.wellerix.migration.cma.commons.utils.VarUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.JxltEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JexlExpressionEvaluatorService implements ExpressionEvaluatorService {
    private final static Logger LOGGER = LoggerFactory.getLogger(JexlExpressionEvaluatorService.class);

    /**
     * Strict and non-silent, so undefined variables and evaluation errors throw JexlException,
     * which evaluate wraps. The namespaces let expressions call static helpers, e.g.
     * StringUtils:upperCase(x). JEXL's default permissions allow only java.* classes; the vars the
     * expressions read are the project's own.
     */
    private JexlEngine JEXL = new JexlBuilder()
        .cache(512)
        .strict(true)
        .silent(false)
        .permissions(JexlPermissions.RESTRICTED.compose("com.wellerix.migration.cma.*", "org.apache.commons.lang3.*"))
        .namespaces(new HashMap<String, Object>() {{
            put("HostUtils", HostUtils.class);
            put("RuntimeUtils", RuntimeUtils.class);
            put("RepoUtils", RepoUtils.class);
            put("LdapUtils", LdapUtils.class);
            put("StringUtils", StringUtils.class);
            put("VarUtils", VarUtils.class);
        }})
        .create();

    private final ExpressionContextFactory expressionContextFactory;

    public JexlExpressionEvaluatorService(ExpressionContextFactory expressionContextFactory) {
        this.expressionContextFactory = expressionContextFactory;
    }

    /**
     * Evaluates against the factory's default context.
     */
    @Override
    public Object evaluate(String expression) {
        return evaluate(expression, expressionContextFactory.create());
    }

    @Override
    public Object evaluate(String expression, ExpressionContext context) {
        try {
            JexlContext jexlContext = new MapContext(context.getContext());

            // Template evaluation runs first so "${x}" resolves to x's value. Text without
            // template blocks, such as "x + 1", comes back unchanged and is handled below.
            Object result = evaluateJxltExpression(expression, jexlContext);

            // Nothing was substituted as a template, so evaluate it as a plain JEXL expression
            if (Objects.equals(expression, result)) {
                result = evaluateJexlExpression(expression, jexlContext);
            }

            LOGGER.debug("{} => {}", expression, result);

            return result;

        } catch (JexlException e) {
            throw new ExpressionEvaluateException(
                "An error occurred while evaluating the %s expression".formatted(expression),
                e
            );
        }
    }

    /**
     * Replaces each distinct ${...} block in the text with its evaluated value. Null or blank text
     * is returned as given. A value that is not a String is inserted as its text, null as "".
     */
    @Override
    public String evaluateText(ExpressionContext expressionContext,
                               String textWithExpressions) {
        String result = textWithExpressions;

        if (StringUtils.isNotBlank(textWithExpressions)) {
            // Create unique list of expression keys
            Map<String, String> expressions = ExpressionUtils
                .extractExpressionsFromText(textWithExpressions)
                .stream()
                .distinct()
                .collect(
                    Collectors.toMap(
                        Function.identity(),
                        expressionEntry -> Objects.toString(evaluate(expressionEntry, expressionContext), "")
                    )
                );

            // Replace each expression block with its evaluated value
            for (Map.Entry<String, String> evaluatedExpression : expressions.entrySet()) {
                // String.replace swaps every occurrence, so one evaluation covers all repeats of a
                // block.
                result = result.replace(
                    evaluatedExpression.getKey(),
                    evaluatedExpression.getValue()
                );
            }
        }

        return result;
    }

    private Object evaluateJexlExpression(String expression, JexlContext context) {
        JexlExpression e = JEXL.createExpression(expression);

        Object result = e.evaluate(context);

        LOGGER.debug("Evaluate jexl expression! {} => {}", expression, result);
        return result;
    }

    private Object evaluateJxltExpression(String expression, JexlContext context) {
        JxltEngine jxlt = JEXL.createJxltEngine();

        JxltEngine.Expression e = jxlt.createExpression(expression);

        Object result = e.evaluate(context);

        LOGGER.debug("Evaluate jxlt expression! {} => {}", expression, result);
        return result;
    }
}
