// Stand-in for the Tencent QQ Connect SDK (com.tencent.tauth), which is not served.
package com.tencent.tauth;

/**
 * Stand-in for the QQ Connect SDK's login listener (IUiListener), under the obfuscated name b
 * the app uses: a(Object) on completion, a(d) on error, a() on cancel.
 */
public interface b {
    void a(Object response);

    void a(d error);

    void a();
}
