package me.dravino.expressionlib;

/**
 * Named slot read by an expression on every evaluation. The value is null until set.
 */
public class Variable<T> {
    private T value;

    public void setValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
