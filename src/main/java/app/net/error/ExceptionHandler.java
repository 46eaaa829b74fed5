/*
 * Maps any Throwable to an ApiException according to its type, testing in order. Gson, org.json
 * and Android parse errors give code 1001 with the original message. Connect, unknown-host and
 * socket-timeout failures give 1002 with a fixed network-error text. An ApiException is rebuilt
 * with its own code and message, and anything else gives 1000.
 */
package app.net.error;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class ExceptionHandler {
    public static ApiException toApiException(Throwable e) {

        if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            //解析错误
            return new ApiException("1001", e.getMessage());

        } else if (e instanceof ConnectException) {
            //连接失败
            return new ApiException("1002", "网络连接错误");
        } else if (e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
            //连接失败
            return new ApiException("1002", "网络连接错误");
        } else if (e instanceof ApiException) {
            // An incoming ApiException keeps its code and its display message.
            return new ApiException(((ApiException) e).getCode(), ((ApiException) e).getDisplayMessage());
        } else {
            // A null message on e carries over as a null display message.
            return new ApiException("1000", e.getMessage());
        }
    }
}
