/*
 * Evaluates integer expressions with + - * / and parentheses, replacing named variables with
 * values from a map. evaluate splits the text into tokens, converts them to postfix with toPostfix
 * and caches that postfix list under the expression string. Each call works on a copy of that
 * list, fills in variables through substituteVariables and computes the value with
 * evaluatePostfix. Any failure is rethrown as IllegalArgumentException naming the expression.
 */
package com.elverix.gluon.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

public final class ExpressionEvaluator {
    /**
     * Keyed by the exact expression text; variable names stay unsubstituted, so one entry serves
     * any map. Entries are never removed.
     */
    private static Map<String, List<String>> cache = new ConcurrentHashMap(3);

    public static int evaluate(String expression, Map<String, Integer> map) {
        try {
            List list;
            if (!cache.containsKey(expression)) {
                List arrayList = new ArrayList();
                int tokenStart = 0;
                // Each operator, parenthesis or space ends the current token; spaces are dropped
                // and the other delimiters become tokens, e.g. "a + b*2" gives a, +, b, *, 2.
                // There is no unary minus, so "-3" fails.
                for (int pos = 0; pos < expression.length(); pos++) {
                    int nextPos = pos + 1;
                    String substring = expression.substring(pos, nextPos);
                    if ("+-*/() ".contains(substring)) {
                        if (tokenStart < pos) {
                            arrayList.add(expression.substring(tokenStart, pos));
                        }
                        if (!" ".equals(substring)) {
                            arrayList.add(substring);
                        }
                        tokenStart = nextPos;
                    }
                }
                if (tokenStart != expression.length()) {
                    arrayList.add(expression.substring(tokenStart));
                }
                list = toPostfix(arrayList);
                // One copy is cached and another copy is used, because substituteVariables
                // overwrites tokens in place.
                cache.put(expression, new ArrayList(list));
            } else {
                list = new ArrayList(cache.get(expression));
            }
            substituteVariables(list, map);
            return evaluatePostfix(list);
        } catch (Throwable e) {
            throw new IllegalArgumentException("expression " + expression + " is invalid", e);
        }
    }

    private static List<String> substituteVariables(List<String> list, Map<String, Integer> map) {
        if (map != null && !map.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                String token = list.get(i);
                // Any token equal to a map key is replaced; a key mapped to null becomes "null",
                // which then fails to parse as a number.
                if (map.containsKey(token)) {
                    list.set(i, "" + String.valueOf(map.get(token)));
                }
            }
        }
        return list;
    }

    private static int evaluatePostfix(List<String> list) {
        Stack stack = new Stack();
        for (String token : list) {
            // Every non-operator token must parse as an int, so an unbound name throws
            // NumberFormatException, which evaluate wraps.
            if (!"+-*/".contains(token)) {
                stack.push(Integer.valueOf(token));
            } else {
                // The right operand is popped first. Math is int: 7/2 gives 3, overflow wraps, and
                // division by zero throws.
                int right = ((Integer) stack.pop()).intValue();
                int left = ((Integer) stack.pop()).intValue();
                if (token.equals("+")) {
                    stack.push(Integer.valueOf(left + right));
                } else if (token.equals("-")) {
                    stack.push(Integer.valueOf(left - right));
                } else if (token.equals("*")) {
                    stack.push(Integer.valueOf(left * right));
                } else {
                    stack.push(Integer.valueOf(left / right));
                }
            }
        }
        return ((Integer) stack.pop()).intValue();
    }

    /**
     * Shunting-yard conversion: operands go straight to output, and an operator first pops stacked
     * operators of equal or higher rank. This makes same-rank operators left-associative, e.g. "a
     * - b - c" becomes a b - c -.
     */
    private static List<String> toPostfix(List<String> list) {
        List arrayList = new ArrayList();
        Stack stack = new Stack();
        for (String token : list) {
            if (token.equals("(")) {
                stack.push(token);
            } else if (token.equals(")")) {
                // An unmatched ")" empties the stack, and peek then throws.
                while (!((String) stack.peek()).equals("(")) {
                    arrayList.add(stack.pop());
                }
                stack.pop();
            } else if ("+-*/".contains(token)) {
                int precedence = getPrecedence(token);
                // "(" ranks 0, so popping stops at an open parenthesis.
                while (!stack.empty() && getPrecedence((String) stack.peek()) >= precedence) {
                    arrayList.add(stack.pop());
                }
                stack.push(token);
            } else {
                arrayList.add(token);
            }
        }
        while (!stack.empty()) {
            arrayList.add(stack.pop());
        }
        return arrayList;
    }

    /**
     * Ranks * and / above + and -; "(" and any other token rank 0.
     */
    private static int getPrecedence(String operator) {
        if (operator.equals("*") || operator.equals("/")) {
            return 3;
        }
        if (operator.equals("+") || operator.equals("-")) {
            return 2;
        }
        if (operator.equals(")")) {
            return 1;
        }
        return 0;
    }
}
