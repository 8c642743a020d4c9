/*
 * Evaluates a Spring Expression Language formula to derive a float compression coefficient from an
 * image's byte length. init parses the formula once; calc evaluates it with #dataLength bound.
 * calc falls back to 0.8 when no formula was set or evaluation fails.
 */
package cpcn.institution.tools.util.image;

import org.apache.log4j.Logger;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * 压缩系数计算器
 */
class CoefficientCalculator {
    private static final Logger logger = Logger.getLogger("system");

    private Expression expression;

    void init(String spELString) {
        ExpressionParser parser = new SpelExpressionParser();

        expression = parser.parseExpression(spELString);
    }

    /**
     * 计算压缩系数，传入图片变量“dataLength”（字节长度）
     * @param dataLength 图片字节长度
     * @return 压缩系数
     */
    float calc(int dataLength) {
        if (expression != null) {
            try {
                EvaluationContext context = new StandardEvaluationContext();
                context.setVariable("dataLength", dataLength);

                // The result is cast to Float, so a formula yielding a Double or Integer throws
                // ClassCastException and returns 0.8 instead.
                return (Float) expression.getValue(context);
            } catch (Exception e) {
                logger.error("", e);
                return 0.8f;
            }
        } else {
            return 0.8f;
        }
    }
}
