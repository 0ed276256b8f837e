// Stand-in for the QQ connect SDK (not served by any registry): the error handed to IUiListener.onError (its
// code is taken but not kept: nothing reads it).
package com.tencent.tauth;

public class UiError {
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
