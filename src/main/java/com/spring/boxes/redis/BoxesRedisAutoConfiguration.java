/*
 * Registers the key, value and hash serializers and the two Redis templates before Spring Boot's
 * own Redis auto-configuration, so that configuration's missing-bean conditions find these beans
 * and back off. Each serializer is a named bean, created only when no bean of that name exists.
 * The object template pulls all four serializers through the container, so defining one of those
 * names swaps it in.
 */
package com.spring.boxes.redis;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * 预装 RedisTemplate
 */
@Configuration
@AutoConfigureBefore({RedisAutoConfiguration.class})
@ConditionalOnClass(value = {RedisOperations.class})
@EnableConfigurationProperties(RedisProperties.class)
@Slf4j
public class BoxesRedisAutoConfiguration {

    // Injected rather than built here, so both templates share this one connection factory.
    @Autowired
    private RedisConnectionFactory redisConnectionFactory;

    @Bean(name = "redisKeySerializer")
    @ConditionalOnMissingBean(name = "redisKeySerializer")
    public RedisSerializer redisKeySerializer() {
        // Keys are stored as readable UTF-8 strings, so the object template and the string
        // template can address the same keys.
        return StringRedisSerializer.UTF_8;
    }

    @Bean(name = "redisValueSerializer")
    @ConditionalOnMissingBean(name = "redisValueSerializer")
    public RedisSerializer redisValueSerializer() {
        // The JSON serializer records the value's class in the payload, so a read gives back the
        // original type rather than a generic map.
        return new GenericJackson2JsonRedisSerializer();
    }

    @Bean(name = "redisHashKeySerializer")
    @ConditionalOnMissingBean(name = "redisHashKeySerializer")
    public RedisSerializer redisHashKeySerializer() {
        return StringRedisSerializer.UTF_8;
    }

    @Bean(name = "redisHashValueSerializer")
    @ConditionalOnMissingBean(name = "redisHashValueSerializer")
    public RedisSerializer redisHashValueSerializer() {
        return new GenericJackson2JsonRedisSerializer();
    }

    @Bean(name = "redisTemplate")
    @ConditionalOnMissingBean
    public RedisTemplate<Object, Object> redisTemplate() {
        RedisTemplate<Object, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(redisConnectionFactory);
        template.setKeySerializer(redisKeySerializer());
        template.setValueSerializer(redisValueSerializer());
        template.setHashKeySerializer(redisHashKeySerializer());
        template.setHashValueSerializer(redisHashValueSerializer());
        return template;
    }

    @Bean
    @ConditionalOnMissingBean
    public StringRedisTemplate stringRedisTemplate() {
        StringRedisTemplate template = new StringRedisTemplate();
        template.setConnectionFactory(redisConnectionFactory);
        template.setKeySerializer(redisKeySerializer());
        return template;
    }

}
