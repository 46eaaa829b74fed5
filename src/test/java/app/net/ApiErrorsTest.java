/*
 * Checks that an ApiException raised before ResponseTransformer.resultTransformer() reaches the
 * observer unchanged, still carrying the code and message it was built with.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import com.ft.net.base.BaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.error.ApiException;
import app.response.ResponseTransformer;
import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

/** Errors of a request as its observer gets them. */
@RunWith(RobolectricTestRunner.class)
public class ApiErrorsTest {

    @Test
    public void apiExceptionKeepsItsCodeAndMessage() {
        TestObserver<Object> observer = Observable.<BaseResponse<Object>>error(new ApiException("2", "手机号已注册"))
                .compose(ResponseTransformer.resultTransformer())
                .test();
        // errors().get(0) expects exactly one delivered error, and the cast throws
        // ClassCastException if the transformer wrapped the exception in another type.
        ApiException error = (ApiException) observer.errors().get(0);
        assertEquals("2", error.getCode());
        assertEquals("手机号已注册", error.getMessage());
    }
}
