// Stand-in for the Tencent QQ Connect SDK (com.tencent.tauth), which is not served.
package com.tencent.tauth;

/**
 * Stand-in for the QQ Connect SDK's login listener.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
