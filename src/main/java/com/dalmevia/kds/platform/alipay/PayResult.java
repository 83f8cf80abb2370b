/*
 * Reads three entries of the raw result map once, in the constructor. A missing key leaves its
 * field null, and toString then prints null for it.
 */
package com.dalmevia.kds.platform.alipay;

import java.util.Map;

/**
 * The map PayTask.payV2 returns, read into its resultStatus, result and memo entries.
 */
public class PayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    /**
     * rawResult must not be null; only its three values are kept, not the map.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
