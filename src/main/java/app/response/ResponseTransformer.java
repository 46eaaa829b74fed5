/*
 * Turns a stream of BaseResponse envelopes into their payloads. Transport errors become
 * ApiException through ExceptionHandler, and each response is unwrapped or rejected by its code.
 */
package app.response;

import com.ft.net.base.BaseResponse;

import app.net.error.ApiException;
import app.net.error.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

public class ResponseTransformer {

    public static <T> ObservableTransformer<BaseResponse<T>, T> resultTransformer() {
        // onErrorResumeNext sits before flatMap, so the ApiException raised by ResultMapper is not
        // passed through ErrorMapper again.
        return upstream -> upstream.onErrorResumeNext(new ErrorMapper<T>())
                .flatMap(new ResultMapper<T>());
    }

    public static class ErrorMapper<T> implements Function<Throwable, ObservableSource<? extends BaseResponse<T>>> {
        @Override
        public ObservableSource<? extends BaseResponse<T>> apply(Throwable throwable) throws Exception {
            return Observable.error(ExceptionHandler.toApiException(throwable));
        }
    }

    public static class ResultMapper<T> implements Function<BaseResponse<T>, ObservableSource<T>> {
        @Override
        public ObservableSource<T> apply(BaseResponse<T> response) throws Exception {
            int code = response.getCode();
            String msg = response.getMsg();

            // The two success codes read different fields: 1 gives getData and 10000 gives
            // getResult. Any other code, such as 500, becomes ApiException("500", msg).
            if (code == 1) {
                return Observable.just(response.getData());
            }
            if (code == 10000) {
                return Observable.just(response.getResult());
            }

            return Observable.error(new ApiException(String.valueOf(code), msg));
        }
    }

}
