/*
 * Builds a new MaxSizeDecisionStrategy on each request; the constructor raises the cap to
 * Integer.MAX_VALUE, so a chunk is the whole remainder below that size.
 */
package com.elverix.gluon.common.upload.size;

import com.alibaba.sharkupload.core.policy.CalculatorProvider;
import com.alibaba.sharkupload.core.policy.ResultSizeCalculator;

public final class SizeDecisionStrategyFactory implements CalculatorProvider {
    private long maxSize = 100000;

    public SizeDecisionStrategyFactory() {
        this.maxSize = 2147483647L;
    }

    @Override
    public final ResultSizeCalculator getCalculator() {
        return new MaxSizeDecisionStrategy(this.maxSize);
    }
}
