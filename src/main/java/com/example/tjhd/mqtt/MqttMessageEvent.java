/*
 * Carries the raw text of one pushed message; nothing can change it after construction.
 */
package com.example.tjhd.mqtt;

/**
 * 推送连接收到的一条消息，JSON 文本，含 "event" 和 "timestamp"（毫秒）。
 */
public class MqttMessageEvent {
    private String message;

    public MqttMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
