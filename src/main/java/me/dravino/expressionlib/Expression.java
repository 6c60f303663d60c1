/*
 * Turns expression text into a tree of lambdas once, then evaluates that tree on each call to
 * value(). The constructor tokenizes the text into a list that ends in an END token, and the inner
 * Parser walks that list with a single cursor. It builds nodes that call the subclass's number,
 * constant, function and arithmetic methods. Number literals and constants are fixed while
 * parsing. Variables are bound to their Variable object and read on every evaluation, so setValue
 * between value() calls changes the result without reparsing.
 */
package me.dravino.expressionlib;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Parses expression text once into a tree that value() evaluates. Subclasses supply the number
 * type's arithmetic, constants and functions; parsing runs in this constructor, so those lookups
 * may use static tables only.
 */
public abstract class Expression<T> {
    /**
     * Each node recomputes its whole subtree on every eval. Only the number and constant values
     * fixed at parse time are reused.
     */
    interface Node<T> {
        T eval() throws ExpressionExecutionException;
    }

    private final Node<T> root;

    Expression(String text, Map<String, Variable<T>> variables) throws ExpressionParserException {
        // The variables map is read only while parsing, so names added to it later are never seen.
        root = new Parser(tokenize(text), variables).parse();
    }

    /** Evaluates with the current values of the variables. */
    public T value() throws ExpressionExecutionException {
        return root.eval();
    }

    abstract T number(double value);

    /** Returns null if the name is not a constant. */
    abstract T constant(String name);

    /** Returns null if there is no function of that (lower case) name. */
    abstract UnaryOperator<T> function(String name);

    abstract T add(T a, T b);
    abstract T subtract(T a, T b);
    abstract T multiply(T a, T b);
    abstract T divide(T a, T b);
    abstract T power(T a, T b);
    abstract T negate(T a);

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /** Splits the text into tokens, skipping white space, and appends an END token. */
    private static List<Token> tokenize(String text) throws ExpressionParserException {
        List<Token> tokens = new ArrayList<>();
        int n = text.length();
        int i = 0;
        while (i < n) {
            char c = text.charAt(i);
            int start = i;
            Token.Kind kind;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if (Character.isLetter(c)) {
                do {
                    i++;
                } while (i < n && Character.isLetterOrDigit(text.charAt(i)));
                kind = Token.Kind.NAME;
            } else if (isDigit(c) || (c == '.' && i + 1 < n && isDigit(text.charAt(i + 1)))) {
                while (i < n && isDigit(text.charAt(i))) {
                    i++;
                }
                if (i < n && text.charAt(i) == '.') {
                    do {
                        i++;
                    } while (i < n && isDigit(text.charAt(i)));
                }
                kind = Token.Kind.NUMBER;
            } else if ("+-*/^()".indexOf(c) >= 0) {
                i++;
                kind = Token.Kind.SYMBOL;
            } else {
                // Nothing has been consumed yet, so i still equals start and marks the bad
                // character.
                throw new ExpressionParserException("Unexpected character",
                        new Token(Token.Kind.UNKNOWN, String.valueOf(c), i));
            }
            tokens.add(new Token(kind, text.substring(start, i), start));
        }
        // END sits at the text length, so an error at the end of input reports that position.
        // Every path that reaches END either stops or throws, so index never passes it and peek()
        // stays within the list.
        tokens.add(new Token(Token.Kind.END, "end", n));
        return tokens;
    }

    /**
     * Callers pass only +, -, *, / or ^, so default is the ^ case. Each lambda evaluates l before
     * r, because Java evaluates arguments from left to right.
     */
    private Node<T> binary(String op, final Node<T> l, final Node<T> r) {
        switch (op) {
            case "+":
                return () -> add(l.eval(), r.eval());
            case "-":
                return () -> subtract(l.eval(), r.eval());
            case "*":
                return () -> multiply(l.eval(), r.eval());
            case "/":
                return () -> divide(l.eval(), r.eval());
            default:
                return () -> power(l.eval(), r.eval());
        }
    }

    /** Recursive descent parser: sum, product, unary sign, power, primary. */
    private class Parser {
        private final List<Token> tokens;
        private final Map<String, Variable<T>> variables;
        private int index;

        Parser(List<Token> tokens, Map<String, Variable<T>> variables) {
            this.tokens = tokens;
            this.variables = variables;
        }

        Node<T> parse() throws ExpressionParserException {
            Node<T> node = sum();
            // Text left over after a complete sum is an error here, such as the ) in 2).
            if (peek().kind != Token.Kind.END) {
                throw new ExpressionParserException("Unexpected token", peek());
            }
            return node;
        }

        private Token peek() {
            return tokens.get(index);
        }

        private Node<T> sum() throws ExpressionParserException {
            Node<T> node = product();
            while (peek().is("+") || peek().is("-")) {
                // Looping instead of recursing makes + and - left-associative: 8-3-2 builds
                // (8-3)-2 = 3.
                node = binary(tokens.get(index++).text, node, product());
            }
            return node;
        }

        private Node<T> product() throws ExpressionParserException {
            Node<T> node = unary();
            while (peek().is("*") || peek().is("/")) {
                // The operands come from unary, so 2*-3 parses as 2*(-3).
                node = binary(tokens.get(index++).text, node, unary());
            }
            return node;
        }

        /** A sign binds less tightly than ^, so -x^2 is -(x^2). */
        private Node<T> unary() throws ExpressionParserException {
            // --2 is 2 through two recursive negations. A leading + is skipped and adds no node.
            if (peek().is("-")) {
                index++;
                final Node<T> operand = unary();
                return () -> negate(operand.eval());
            } else if (peek().is("+")) {
                index++;
                return unary();
            }
            return power();
        }

        /** Right-associative; the exponent may start with a sign, so 2^-1 is 0.5. */
        private Node<T> power() throws ExpressionParserException {
            Node<T> base = primary();
            if (peek().is("^")) {
                index++;
                // The exponent goes through unary, which reaches power again. So 2^3^2 is 2^(3^2)
                // = 512, and 2^-3^2 is 2^-9.
                return binary("^", base, unary());
            }
            return base;
        }

        private Node<T> primary() throws ExpressionParserException {
            // The token is consumed before the checks, so an exception carries that token.
            // Reaching END here gives Missing operand, as for empty text or 2+.
            Token token = tokens.get(index++);
            if (token.kind == Token.Kind.NUMBER) {
                // Parsed and converted once; the node returns that same object on every eval.
                final T value = number(Double.parseDouble(token.text));
                return () -> value;
            } else if (token.is("(")) {
                return bracketed();
            } else if (token.kind != Token.Kind.NAME) {
                throw new ExpressionParserException("Missing operand", token);
            }
            final String name = token.text;
            // A name followed by ( is always a function call, even when a variable has that name.
            // Only function names are lowercased, so SIN(x) works, but PI is an unknown name
            // unless a variable has that name.
            if (peek().is("(")) {
                final UnaryOperator<T> f = function(name.toLowerCase(Locale.ROOT));
                if (f == null) {
                    throw new ExpressionParserException("Unknown function", token);
                }
                // Skips the ( that peek() found, because bracketed expects it to be consumed
                // already.
                index++;
                final Node<T> argument = bracketed();
                return () -> f.apply(argument.eval());
            }
            // Variables are checked before constants, so a variable named pi or e hides the
            // constant. The node captures the Variable object, not its current value.
            final Variable<T> variable = variables.get(name);
            if (variable != null) {
                return () -> {
                    T value = variable.getValue();
                    // An unset variable is reported only at evaluation, so text can parse before
                    // its variables are given values.
                    if (value == null) {
                        throw new ExpressionExecutionException("Variable not set: " + name);
                    }
                    return value;
                };
            }
            final T value = constant(name);
            if (value == null) {
                throw new ExpressionParserException("Unknown name", token);
            }
            return () -> value;
        }

        /** Parses the rest of a bracket whose ( has been read. */
        private Node<T> bracketed() throws ExpressionParserException {
            Node<T> node = sum();
            // For example, (2 ends at END and reports Missing ) at the text length.
            if (!peek().is(")")) {
                throw new ExpressionParserException("Missing )", peek());
            }
            index++;
            return node;
        }
    }
}
