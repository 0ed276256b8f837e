package com.melbera.lib.net;

import android.content.Context;

import com.melbera.lib.commonutils.LoadingDialog;
import com.melbera.lib.commonutils.SharedPreferencesUtil;
import com.melbera.lib.manager.TokenLoseEfficacy;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Sorts each HttpResult by its code: 200 goes to onSuccess, 401 clears the user store and fires
 * TokenLoseEfficacy, any other code goes to onCodeError. A failed request goes to onFailure, with
 * isNetWorkError true when the server could not be reached or did not answer in time. With progress
 * true a LoadingDialog shows until the request ends.
 */
public abstract class BaseObserver<T> implements Observer<HttpResult<T>> {
    private final Context context;
    private final Boolean progress;
    private LoadingDialog dialog;

    public BaseObserver(Context context, Boolean progress) {
        this.context = context;
        this.progress = progress;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (Boolean.TRUE.equals(progress)) {
            dialog = new LoadingDialog(context);
            dialog.showLoading("加载中...");
        }
    }

    @Override
    public void onNext(HttpResult<T> result) {
        if (result.getCode() == 200) {
            onSuccess(result);
        } else if (result.getCode() == 401) {
            SharedPreferencesUtil.clearUserData(context);
            TokenLoseEfficacy.getInstance().tokenLoseEfficacy();
        } else {
            onCodeError(result);
        }
    }

    @Override
    public void onError(Throwable e) {
        dismissDialog();
        onFailure(e, e instanceof ConnectException || e instanceof UnknownHostException || e instanceof SocketTimeoutException);
    }

    @Override
    public void onComplete() {
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected abstract void onSuccess(HttpResult<T> t);

    protected abstract void onCodeError(HttpResult<T> t);

    protected abstract void onFailure(Throwable e, boolean isNetWorkError);
}
