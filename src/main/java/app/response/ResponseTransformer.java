package app.response;

import com.ft.net.base.BaseResponse;

import app.net.error.ApiException;
import app.net.error.ExceptionHandler;

import h.b.i;
import h.b.l_2;
import h.b.m_2;
import h.b.t.d_2;

public class ResponseTransformer {

    public static <T> m_2<BaseResponse<T>, T> resultTransformer() {
        return upstream -> upstream.c(new ErrorMapper<T>())
                .a(new ResultMapper<T>());
    }

    /**
     * Passes every upstream Throwable through ExceptionHandler.toApiException.
     */
    public static class ErrorMapper<T> implements d_2<Throwable, l_2<? extends BaseResponse<T>>> {
        @Override
        public l_2<? extends BaseResponse<T>> apply(Throwable throwable) throws Exception {
            return i.a(ExceptionHandler.toApiException(throwable));
        }
    }

    public static class ResultMapper<T> implements d_2<BaseResponse<T>, l_2<T>> {
        @Override
        public l_2<T> apply(BaseResponse<T> response) throws Exception {
            int code = response.getCode();
            String msg = response.getMsg();

            // Code 1 yields data and 10000 yields result; any other code becomes an ApiException,
            // e.g. code 401 with msg "expired" gives ApiException("401", "expired").
            if (code == 1) {
                return i.a(response.getData());
            }
            if (code == 10000) {
                return i.a(response.getResult());
            }

            return i.a(new ApiException(String.valueOf(code), msg));
        }
    }

}
