package me.dravino.expressionlib;

/**
 * Syntax error; token is where the parser stopped.
 */
public class ExpressionParserException extends Exception {
    public final Token token;

    public ExpressionParserException(String message, Token token) {
        super(message);
        this.token = token;
    }
}
