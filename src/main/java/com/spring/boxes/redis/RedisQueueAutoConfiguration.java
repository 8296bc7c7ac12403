/*
 * Wires Redis publish/subscribe messaging and exposes a publisher and a default consumer as beans.
 * The listener container is built on the connection factory and subscribes an adapter to one
 * channel. The adapter forwards each message to the onMessage method of a receiver built from the
 * application context.
 */
package com.spring.boxes.redis;

import com.spring.boxes.dollar.support.queue.MessageConsumer;
import com.spring.boxes.dollar.support.queue.MessagePublisher;
import com.spring.boxes.dollar.support.queue.MessageReceiver;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.listener.PatternTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.data.redis.listener.adapter.MessageListenerAdapter;

/**
 * 消息队列
 */
@Configuration
@Slf4j
public class RedisQueueAutoConfiguration {

    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private RedisConnectionFactory redisConnectionFactory;

    @Bean
    @ConditionalOnMissingBean
    public MessageReceiver messageReceiver() {
        return new MessageReceiver(applicationContext);
    }

    /**
     * 默认 Redis 消息管理容器
     */
    @Bean(name = "defaultMessageListenerContainer")
    @ConditionalOnMissingBean
    public RedisMessageListenerContainer defaultMessageListenerContainer() {
        // Subscriptions are made only when the context starts this container, so no messages
        // arrive before then.
        RedisMessageListenerContainer redisMessageListenerContainer = new RedisMessageListenerContainer();
        redisMessageListenerContainer.setConnectionFactory(redisConnectionFactory);
        // The pattern has no wildcard characters, so it matches only the channel named exactly
        // _message:queue. The adapter call goes through the configuration proxy and yields the
        // singleton adapter bean.
        redisMessageListenerContainer.addMessageListener(defaultMessageListenerAdapter(), new PatternTopic("_message:queue"));
        return redisMessageListenerContainer;
    }

    /**
     * 默认 Redis 消息适配器
     */
    @Bean(name = "defaultMessageListenerAdapter")
    @ConditionalOnMissingBean
    public MessageListenerAdapter defaultMessageListenerAdapter() {
        // The adapter finds onMessage on the receiver by name through reflection, so renaming that
        // method breaks delivery at runtime without a compile error.
        return new MessageListenerAdapter(messageReceiver(), "onMessage");
    }

    /**
     * 消息发布者
     */
    @Bean
    public MessagePublisher messagePublisher() {
        return new MessagePublisher(stringRedisTemplate);
    }

    /**
     * 消息消费者
     */
    @Bean
    public MessageConsumer messageConsumer() {
        // Registered with no missing-bean condition. This consumer, with type default, only logs
        // the payload at debug level.
        return new MessageConsumer() {
            @Override
            public String type() {
                return "default";
            }

            @Override
            public void onMessage(String data) {
                if (log.isDebugEnabled()) {
                    log.debug("[RedisQueue][default]: {}", data);
                }
            }
        };
    }

}
