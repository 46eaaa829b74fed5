package com.ft.watermark.event;

/**
 * 跳转至全部文件
 */
public class ToFileEvent {
}
