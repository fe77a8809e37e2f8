/*
 * Supplies the ResultSizeCalculator that computes a size from a file key and its history.
 */
package com.alibaba.sharkupload.core.policy;

public interface CalculatorProvider {
    ResultSizeCalculator getCalculator();
}
