// Stand-in for the Tencent QQ Connect SDK (com.tencent.tauth), which is not served.
package com.tencent.tauth;

/**
 * Stand-in for the QQ Connect SDK's error: a is the code, b the message, c the detail.
 */
public class UiError {
    public final int a;
    public final String b;
    public final String c;

    public UiError(int code, String message, String detail) {
        this.a = code;
        this.b = message;
        this.c = detail;
    }
}
