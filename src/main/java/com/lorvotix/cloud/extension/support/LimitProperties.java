package com.lorvotix.cloud.extension.support;

import java.util.concurrent.TimeUnit;

/**
 * 自定义限流属性
 */
public interface LimitProperties {

    /**
     * 令牌投放速率
     * replenishRate：每个时间单位会有多少个令牌放入令牌桶
     */
    int replenishRate();

    /**
     * 令牌桶最大容量
     */
    int burstCapacity();

    /**
     * 时间单位
     */
    TimeUnit timeUnit();
}
