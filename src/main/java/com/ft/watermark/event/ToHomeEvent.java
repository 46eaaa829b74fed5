package com.ft.watermark.event;

/**
 * 跳转至首页
 */
public class ToHomeEvent {
}
