/*
 * Turns each BaseResponse item into a success or failure callback for subclasses. Code 1 delivers
 * getData and code 10000 delivers getResult. Code 402 only posts a TokenExpiredBean, with neither
 * callback called, and any other code calls failed with the response message. Stream errors, and
 * exceptions thrown from the callbacks during onNext, end in failed.
 */
package app.net;

import android.text.TextUtils;

import com.ft.net.base.BaseResponse;
import com.ft.net.bean.TokenExpiredBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public abstract class ApiObserver<T> implements Observer<BaseResponse<T>> {

    public static final int TOKEN_EXPIRE_CODE = 402;



    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(BaseResponse<T> response) {
        try {
            if (response.getCode() == 1) {
                success(response.getData());
            } else if (response.getCode() == 10000) {
                success(response.getResult());
            } else if (response.getCode() == TOKEN_EXPIRE_CODE) {
                EventBus.getDefault().post(new TokenExpiredBean());
            } else {
                failed(response.getMsg());
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        // TextUtils.isEmpty is true for both null and "", so failed gets a fixed fallback text in
        // place of an empty message.
        if (!TextUtils.isEmpty(e.getMessage())) {
            failed(e.getMessage());
        } else {
            failed("暂无数据");
        }
    }

    @Override
    public void onComplete() {

    }

    public abstract void success(T data);


    public abstract void failed(String error);
}
