package com.ft.watermark.event;

/**
 * 购买成功
 */
public class PaySuccessEvent {
}
