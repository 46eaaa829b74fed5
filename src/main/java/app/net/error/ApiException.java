/*
 * Carries a string error code and a message meant for display. getMessage is overridden to return
 * that display message, so code that reads Throwable.getMessage sees it.
 */
package app.net.error;

import androidx.annotation.Nullable;

public class ApiException extends Exception {

    public String code;
    public String displayMessage;

    /**
     * No message goes to the Exception constructor; the getMessage override supplies it.
     */
    public ApiException(String code, String displayMessage) {
        this.code = code;
        this.displayMessage = displayMessage;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }


    @Nullable
    @Override
    public String getMessage() {
        return displayMessage;
    }

    @Override
    public String toString() {
        return "ApiException{" +
                "code='" + code + '\'' +
                ", displayMessage='" + displayMessage + '\'' +
                '}';
    }
}
