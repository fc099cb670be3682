package com.cymetro.common.base;

/**
 * The outcome of one HessianTask call: the method name it called and the text it got back
 * ("time_out" when the call failed).
 */
public class HessianResult {
    public String methodName;
    public String result;

    public HessianResult(String methodName, String result) {
        this.methodName = methodName;
        this.result = result;
    }
}
