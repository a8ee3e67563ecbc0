/*
 * Turns one script statement into a tree of FuncExpression and ValueExpression nodes in a single
 * character scan. parse builds the current token in a string and keeps unfinished calls on a
 * stack. '(' pushes a call made by FunctonFactory, and ',' or ')' attaches pending text, or a
 * just-finished nested call, to the call beneath it. The infix operators '+', '||', '==' and '!='
 * take the previous operand and push an operator node, and ';' folds what is left into its
 * callers. The private helpers all work on the stack parse passes them. Syntax errors throw
 * EdifyException; an unknown function name, or a stack not reduced to one root, gives null.
 */
package com.coloros.sau.patch.edify;

import com.coloros.sau.patch.edify.func.FunctonFactory;

import java.util.Stack;

public class Edify {
    /**
     * Shared monitor the four stack helpers synchronize on; parse itself takes no lock, and each
     * call works on its own local stack.
     */
    private static Object sStackObj = new Object();

    public static Expression parse(String script) throws EdifyException {
        int index = 0;
        int len = 0;
        FuncExpression lastFunc = null;
        FuncExpression plusFunc = null;
        // The statement must end with ';', so even trailing whitespace after it fails this check.
        if (!script.endsWith(";")) {
            throw new EdifyException("incorrect line");
        }
        len = script.length();
        Stack<FuncExpression> stack = new Stack<FuncExpression>();
        // Token being read; quoted text keeps its quote characters, so a ValueExpression built
        // from it receives the text with its quotes.
        String str = "";
        boolean quotation = false;
        while (index < len) {
            char ch = script.charAt(index);
            // A backslash is allowed only inside quotes, where it and the next character become
            // the one character getEscapeChar returns; for example, \n in the script adds a
            // newline to the token.
            if (ch == '\\') {
                if (quotation) {
                    index++;
                    str += getEscapeChar(script.charAt(index));
                } else {
                    throw new EdifyException("incorrect escape character position");
                }
            } else if (ch == '\"') {
                // For an opening quote, whitespace before it is dropped, and any other pending
                // text (as in a"b") fails the check below. A closing quote always passes, because
                // its token began with the opening quote.
                if (!quotation) {
                    str = str.trim();
                }
                if ((quotation && !str.startsWith("\"")) ||
                        (!quotation && 0 != str.length())) {
                    System.out.println(quotation + "," + str + "," + index);
                    throw new EdifyException("incorrect quotation character position");
                }
                quotation = !quotation;
                // Both quote characters stay in the token and quotation flips, so text between
                // them, including ',', ')' and ';', is taken literally.
                str += ch;
            } else if (quotation) {
                str += ch;
            } else if (ch == '(') {
                // '(' turns the pending name into a call pushed on the stack; an empty or unknown
                // name makes parse return null rather than throw.
                str = str.trim();
                if (str.length() > 0) {
                    lastFunc = FunctonFactory.makeFunction(str);
                    if (null != lastFunc) {
                        stack.push(lastFunc);
                        str = "";
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else if (ch == ',' || ch== ')') {
                // ',' or ')' ends one argument. Pending text goes to the call on top; with no
                // text, the argument is the nested call on top, which moves into the call below.
                // In abort(getprop("x")); the first ')' adds the quoted x to getprop, which stays
                // on top, and the second ')' finds no text and moves getprop into abort. A
                // top-level call's own ')' leaves that call on the stack.
                int count = stack.size();
                str = str.trim();
                if (str.length() > 0) {
                    if (count > 0) {
                        stack.get(stack.size()-1).addArgument(str);
                    } else {
                        throw new EdifyException("parmeter error: " + str);
                    }
                } else {
                    if (count >= 2) {
                        FuncExpression func = stack.pop();
                        stack.get(count-2).addArgument(func);
                    } else {
                        throw new EdifyException("parameter error, pos=" + index);
                    }
                }
                str = "";
                // A '+' inside a call ends with its argument.
                if (stack.size() >= 2 && stack.peek().getFuncName().equals("+")) {
                    // In abort("a" + "b"); the ')' adds the quoted b to the '+', and this moves
                    // the finished '+' into abort.
                    FuncExpression func = stack.pop();
                    stack.peek().addArgument(func);
                }
            } else if (ch == '+') {
                // The left operand of '+' is the pending text or, if there is none, the expression
                // popped off the top of the stack. A '+' already on top just gains it, so "a" +
                // "b" + "c" builds one '+' with three arguments; the last one is added by the
                // following ')' or ';'.
                Expression expr = getLastExpression(str, stack);
                int count = stack.size();
                plusFunc = null;
                if (count > 0) {
                    FuncExpression f = stack.get(count-1);
                    if (f.getFuncName().equals("+")) {
                        plusFunc = f;
                    }
                }
                if (plusFunc != null) {
                    plusFunc.addArgument(expr);
                } else {
                    plusFunc =
                        FunctonFactory.makeFunction("+");
                    if (plusFunc == null) {
                        throw new EdifyException("makeFunction return null");
                    }
                    plusFunc.addArgument(expr);
                    stack.add(plusFunc);
                }
                str = "";
            } else if (ch == '|') {
                // '|', '=' and '!' must be followed by '|', '=' and '=' respectively, consumed by
                // advancing index; a lone '=' or '!' throws.
                index++;
                if ('|' != script.charAt(index)) {
                    throw new EdifyException("unkown expression: |" + script.charAt(index));
                } else {
                    newjoinFunction("||", str, stack);
                    str = "";
                }
            } else if (ch == '=') {
                index++;
                if ('=' != script.charAt(index)) {
                    throw new EdifyException("unkown expression: =" + script.charAt(index));
                } else {
                    newjoinFunction("==", str, stack);
                    str = "";
                }
            } else if (ch == '!') {
                index++;
                if ('=' != script.charAt(index)) {
                    throw new EdifyException("unkown expression: !" + script.charAt(index));
                } else {
                    newjoinFunction("!=", str, stack);
                    str = "";
                }
            } else if (ch == ';') {
                // A ';' with no call on the stack throws, and so does leftover text when the top
                // call has no room for it. Otherwise the text has been added, and foldLastFunction
                // moves finished calls into callers that still lack arguments.
                Expression expr = checkLastFunction(str, stack);
                if (expr != null) {
                    throw new EdifyException("error express before ; character");
                }
                foldLastFunction(stack);
            } else {
                str += ch;
            }
            index++;
        }
        // Only a fully folded statement leaves exactly one node; an empty stack or calls left
        // unattached give null.
        if (stack.size() == 1) {
            return stack.get(0);
        } else {
            return null;
        }
    }

    /**
     * Supplies the left operand for '+': pending text as a ValueExpression, or else the top of the
     * stack, popped. With empty text, checkLastFunction never adds anything; it only throws on an
     * empty stack or on too many arguments, and its result is ignored.
     */
    private static Expression getLastExpression(String str, Stack<FuncExpression> stack)
            throws EdifyException {
        synchronized (sStackObj) {
            str = str.trim();
            Expression expr = null;
            if (str.length() <= 0) {
                checkLastFunction("", stack);
                if (!stack.empty()) {
                    expr = stack.pop();
                }
            } else {
                expr = new ValueExpression(str);
            }

            return expr;
        }
    }

    /**
     * Starts '||', '==' or '!=' with the previous expression as its left operand. Pending text
     * goes first to checkLastFunction: if the top call still needs it, the text becomes that
     * call's argument and the whole call is popped as the left operand; otherwise the text itself
     * is the operand and the call stays. For getprop("a") == "b"; getprop is popped into a new
     * '==', which is pushed, and at ';' the quoted b fills its second slot.
     */
    private static void newjoinFunction(String funcName, String str, Stack<FuncExpression> stack)
            throws EdifyException {
        synchronized (sStackObj) {
            Expression expr = checkLastFunction(str, stack);
            FuncExpression plusFunc = FunctonFactory.makeFunction(funcName);
            if (plusFunc == null) {
                throw new EdifyException("makeFunction is null!");
            }
            if (expr != null) {
                plusFunc.addArgument(expr);
            } else {
                plusFunc.addArgument(stack.pop());
            }
            stack.add(plusFunc);
        }
    }

    /**
     * Returns the pending text as a value only when the top function has no room for it (one that
     * takes any number always has room). Otherwise
     * any text becomes that function's argument and null is returned. Throws on an empty stack or
     * when the top function has too many arguments.
     */
    private static Expression checkLastFunction(String str, Stack<FuncExpression> stack)
            throws EdifyException {
        synchronized (sStackObj) {
            int count = stack.size();
            if (count == 0) {
                throw new EdifyException("incorrect function");
            }
            str = str.trim();
            Expression expr = null;
            if (str.length() > 0) {
                expr = new ValueExpression(str);
            }
            FuncExpression func = stack.get(stack.size()-1);
            // A '==' holding one of its two arguments is not full, so pending text is added to it
            // and null is returned. A getprop holding its one argument is full, so the text comes
            // back as a ValueExpression.
            if (!func.argumentSizeOk() || (func.getArgumentNeeded() < 0)) {
                if (expr != null) {
                    func.addArgument(expr);
                }
                expr = null;
            }
            return expr;
        }
    }

    /**
     * Moves the top call into the call below while that one still lacks arguments or takes any
     * number, repeating down the stack. With '||' (holding one argument) under abort(...) at ';',
     * abort becomes the second argument and one node remains. A full call below stops folding and
     * leaves both calls on the stack.
     */
    private static void foldLastFunction(Stack<FuncExpression> stack)
            throws EdifyException {
        synchronized (sStackObj) {
            int count = stack.size();
            if (count == 0) {
                throw new EdifyException("incorrect function");
            }
            FuncExpression plusFunc = null;
            if (count > 1) {
                plusFunc = stack.get(count-2);
                if (!plusFunc.argumentSizeOk()
                        || (plusFunc.getArgumentNeeded() < 0)) {
                    plusFunc.addArgument(stack.pop());
                    foldLastFunction(stack);
                }
            }
        }
    }

    /**
     * Only b, t, n, a double quote and a backslash are valid after a backslash; any other
     * character throws.
     */
    private static char getEscapeChar(char ch) throws EdifyException {
        switch (ch) {
            case 'b':
                return '\b';
            case 't':
                return '\t';
            case 'n':
                return '\n';
            case '"':
                return '\"';
            case '\\':
                return '\\';
            default:
                throw new EdifyException("incorrect escape character: " + ch);
        }
    }

}
