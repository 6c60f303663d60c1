package me.dravino.expressionlib;

/**
 * One piece of expression text. An END token has the text "end".
 */
public class Token {
    /** SYMBOL is one of + - * / ^ ( ); UNKNOWN is a character that starts no token. */
    public enum Kind { NUMBER, NAME, SYMBOL, END, UNKNOWN }

    public final Kind kind;
    public final String text;
    /** Index of the first character in the expression text. */
    public final int position;

    public Token(Kind kind, String text, int position) {
        this.kind = kind;
        this.text = text;
        this.position = position;
    }

    boolean is(String symbol) {
        return kind == Kind.SYMBOL && text.equals(symbol);
    }
}
