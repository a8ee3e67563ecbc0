package com.coloros.sau.patch.edify;

/*
 * Literal leaf in Edify Program: a word or a quoted string
 */
public class ValueExpression implements Expression {
    private String value;

    public ValueExpression(String text) {
        value = text;
    }

    /**
     * The parser keeps the quote characters in the text; the value is the text without them.
     */
    @Override
    public String eval() throws EdifyException {
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
