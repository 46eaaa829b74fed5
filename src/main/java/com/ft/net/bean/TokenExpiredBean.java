package com.ft.net.bean;

/**
 * Event posted on the EventBus when the server says the login token has expired.
 */
public class TokenExpiredBean {
}
