// Stand-in for the QQ connect SDK (not served by any registry): the share callback, with the three
// methods the app implements.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
