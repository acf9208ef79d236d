/*
 * Stand-in for the Chartboost ad SDK's error types (see Chartboost).
 */
package com.chartboost.sdk.Model;

public final class CBError {
    /**
     * Only INTERNAL here; the SDK defines more values.
     */
    public enum CBImpressionError { INTERNAL }

    public enum CBClickError { INTERNAL }
}
