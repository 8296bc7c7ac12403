/*
 * Starts a minimal auto-configured Spring Boot context and checks two things: the object template
 * writes values that read back through the string template as JSON text, and published messages
 * reach only consumers of their type. A static queue collects what the test consumer receives, so
 * the test thread can wait for deliveries that arrive asynchronously from the Redis listener.
 */
package com.spring.boxes.redis;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.spring.boxes.dollar.support.queue.MessageConsumer;
import com.spring.boxes.dollar.support.queue.MessagePublisher;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * 以应用的方式加载本库，连接真实 Redis
 */
@SpringBootTest
class BoxesRedisTest {

    /**
     * Static so the anonymous consumer bean and the test methods share it, and a blocking queue
     * lets tests wait with a timeout.
     */
    static final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Configuration
    @EnableAutoConfiguration
    static class App {

        /**
         * Registered as a MessageConsumer bean so the receiver finds it for messages typed test.
         */
        @Bean
        MessageConsumer testConsumer() {
            return new MessageConsumer() {
                @Override
                public String type() {
                    return "test";
                }

                @Override
                public void onMessage(String data) {
                    received.add(data);
                }
            };
        }
    }

    @Autowired
    RedisTemplate<Object, Object> redisTemplate;

    @Autowired
    StringRedisTemplate stringRedisTemplate;

    @Autowired
    MessagePublisher messagePublisher;

    @Test
    void templatesWriteTextKeysAndJsonValues() throws Exception {
        Map<String, Object> value = new HashMap<>();
        value.put("name", "box");
        value.put("size", 3);
        redisTemplate.opsForValue().set("boxes:test", value);
        assertEquals(value, redisTemplate.opsForValue().get("boxes:test"));
        // Reading the same key as a plain string shows the value was stored as JSON text.
        JsonNode json = new ObjectMapper().readTree(stringRedisTemplate.opsForValue().get("boxes:test"));
        assertEquals("box", json.get("name").textValue());
        assertEquals(3, json.get("size").intValue());
    }

    @Test
    void queueHandsDataOnlyToConsumersOfItsType() throws Exception {
        messagePublisher.publish("test", "first");
        messagePublisher.publish("other", "wrong");
        messagePublisher.publish("test", "second");
        // A Set is used because the order of the two deliveries is not asserted, and each poll
        // waits up to five seconds.
        Set<String> got = Set.of(received.poll(5, TimeUnit.SECONDS), received.poll(5, TimeUnit.SECONDS));
        assertEquals(Set.of("first", "second"), got);
        // The message typed other must not arrive, and nothing showing up within half a second is
        // taken as it being filtered out.
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));
    }

}
