package com.ft.net.base;

/**
 * Envelope of every server answer: {"code":int,"msg":String,"data":T,"result":T}.
 * Code 1 carries the payload in data, code 10000 in result.
 */
public class BaseResponse<T> {

    public int code;
    public String msg;
    public T data;
    public T result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public T getResult() {
        return result;
    }
}
