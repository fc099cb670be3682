// Stand-in for the Tencent QQ Connect SDK (com.tencent.tauth), which is not served.
package com.tencent.tauth;

/**
 * Stand-in for the QQ Connect SDK's error (UiError), under the obfuscated name d the app uses.
 */
public class d extends UiError {
    public d(int code, String message, String detail) {
        super(code, message, detail);
    }
}
