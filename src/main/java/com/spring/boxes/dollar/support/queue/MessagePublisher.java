/*
 * Wraps a type and a payload in a JSON object and sends it over Redis pub/sub on one fixed
 * channel.
 */
package com.spring.boxes.dollar.support.queue;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * 消息发布者
 */
public class MessagePublisher {

    private final ObjectMapper objectMapper = new ObjectMapper();

    private final StringRedisTemplate stringRedisTemplate;

    public MessagePublisher(StringRedisTemplate stringRedisTemplate) {
        this.stringRedisTemplate = stringRedisTemplate;
    }

    /**
     * 发布一条消息到 _message:queue
     */
    public void publish(String type, String data) {
        // Data stays a string field, so (test, first) becomes {"type":"test","data":"first"},
        // which the receiver splits back into its two parts.
        String message = objectMapper.createObjectNode().put("type", type).put("data", data).toString();
        stringRedisTemplate.convertAndSend("_message:queue", message);
    }

}
