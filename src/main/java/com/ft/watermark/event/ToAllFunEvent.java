package com.ft.watermark.event;

/**
 * 跳转至全部功能
 */
public class ToAllFunEvent {
}
