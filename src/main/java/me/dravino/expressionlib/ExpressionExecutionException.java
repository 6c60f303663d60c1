package me.dravino.expressionlib;

/**
 * Evaluation error, such as reading a variable that was never set.
 */
public class ExpressionExecutionException extends Exception {
    public ExpressionExecutionException(String message) {
        super(message);
    }
}
