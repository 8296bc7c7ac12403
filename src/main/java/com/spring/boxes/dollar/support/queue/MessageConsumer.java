package com.spring.boxes.dollar.support.queue;

/**
 * 消息消费者
 */
public interface MessageConsumer {

    /**
     * 消费的消息类型
     */
    String type();

    /**
     * 消费消息数据
     */
    void onMessage(String data);

}
