/*
 * Parses each JSON message from the channel and hands its data string to every MessageConsumer
 * bean whose type matches, so one message may reach several consumers or none.
 */
package com.spring.boxes.dollar.support.queue;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.context.ApplicationContext;

/**
 * 消息接收者：按类型分发给 MessageConsumer
 */
public class MessageReceiver {

    private final ObjectMapper objectMapper = new ObjectMapper();

    private final ApplicationContext applicationContext;

    public MessageReceiver(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * 由 MessageListenerAdapter 调用
     */
    public void onMessage(String message) throws JsonProcessingException {
        // Malformed JSON throws JsonProcessingException out of this method.
        JsonNode node = objectMapper.readTree(message);
        String type = node.get("type").textValue();
        String data = node.get("data").textValue();
        // Consumer beans are looked up in the context anew for each message, and matching is exact
        // string equality.
        for (MessageConsumer consumer : applicationContext.getBeansOfType(MessageConsumer.class).values()) {
            if (consumer.type().equals(type)) {
                consumer.onMessage(data);
            }
        }
    }

}
