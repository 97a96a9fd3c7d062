package com.lorvotix.cloud.security.utils;

import com.lorvotix.cloud.admin.service.SysMessageRecordService;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * SSE 长连接工具类
 */
@Component
public class SseEmitterUtil {

    private static final Logger log = LoggerFactory.getLogger(SseEmitterUtil.class);

    @Resource
    private SysMessageRecordService messageRecordService;

    private static SseEmitterUtil sseEmitterUtil;

    @PostConstruct
    public void init() {
        sseEmitterUtil = this;
        sseEmitterUtil.messageRecordService = messageRecordService;
    }

    /**
     * 当前连接数
     */
    private static AtomicInteger count = new AtomicInteger(0);

    /**
     * 存放SSE连接的Map
     */
    private static Map<Long, SseEmitter> sseEmitterMap = new ConcurrentHashMap<>();

    /**
     * 创建连接
     *
     * @param userId 每个连接的唯一身份标识
     * @return {@link SseEmitter }
     * @throws IOException 异常
     */
    public static SseEmitter connect(Long userId) throws IOException {
        SseEmitter sseEmitter = sseEmitterMap.get(userId);
        try {
            if (sseEmitter == null) {
                // 设置超时时间，0表示不过期
                sseEmitter = new SseEmitter(0L);
                // 注册回调
                sseEmitter.onCompletion(completionCallBack(userId));
                sseEmitter.onTimeout(timeoutCallBack(userId));
                sseEmitter.onError(errorCallBack(userId));

                // 同一用户并发创建时只保留先存入的连接
                SseEmitter stored = sseEmitterMap.putIfAbsent(userId, sseEmitter);
                if (stored != null) {
                    return stored;
                }

                // 数量+1
                count.getAndIncrement();

                log.info("创建新的连接，当前用户：{}", userId);

                sseEmitter.send(SseEmitter.event()
                        .id(String.valueOf(HttpStatus.CREATED.value()))
                        .data(userId, MediaType.APPLICATION_JSON));

                sseEmitterUtil.messageRecordService.statisticsPushUnreadMessage(userId);
            }
        } catch (IOException e) {
            log.error("创建长链接异常，用户ID:{}   异常信息:{}", userId, e.getMessage());
        }

        return sseEmitter;
    }

    /**
     * 断开SSE连接
     */
    public static void close(Long userId) {
        SseEmitter sseEmitter = sseEmitterMap.get(userId);
        if (sseEmitter != null) {
            sseEmitter.complete();
        }
    }

    /**
     * 推送消息给指定用户
     *
     * @param userId  用户ID
     * @param event   消息事件
     * @param id      消息ID
     * @param message 消息内容
     */
    public static void sendMessage(Long userId, String event, String id, String message) {
        // 判断map中是否包含用户对应的连接,如果包含则获取连接
        if (sseEmitterMap.containsKey(userId)) {
            try {
                // 推送消息到指定用户
                sseEmitterMap.get(userId).send(SseEmitter.event()
                        .name(event)
                        .id(id)
                        .data(message));
            } catch (IOException e) {
                log.error("用户[{}]推送异常:{}", userId, e.getMessage());
                close(userId);
            }
        }
    }

    public static void sendMessage(Long userId, String message) {
        // 判断map中是否包含用户对应的连接,如果包含则获取连接
        if (sseEmitterMap.containsKey(userId)) {
            try {
                // 推送消息到指定用户
                sseEmitterMap.get(userId).send(message);
            } catch (IOException e) {
                log.error("用户[{}]推送异常:{}", userId, e.getMessage());
                close(userId);
            }
        }
    }

    /**
     * 推送消息给指定用户
     *
     * @param message 消息内容
     * @param ids     用户ID列表
     */
    public static void batchSendMessage(String message, List<Long> ids) {
        ids.forEach(userId -> sendMessage(userId, message));
    }

    /**
     * 推送消息给所有用户
     */
    public static void batchSendMessage(String wsInfo) {
        sseEmitterMap.forEach((k, v) -> {
            try {
                v.send(wsInfo, MediaType.APPLICATION_JSON);
            } catch (IOException e) {
                log.error("用户[{}]推送异常:{}", k, e.getMessage());
                close(k);
            }
        });
    }

    /**
     * 移除用户连接
     *
     * @param userId 用户ID
     */
    public static void removeUser(Long userId) {
        // 数量-1，同一连接的多个回调只计一次
        if (sseEmitterMap.remove(userId) != null) {
            count.getAndDecrement();
        }
        log.info("移除用户：{}", userId);
    }

    /**
     * 获取当前连接的用户ID
     *
     * @return {@link List}<{@link Long}>
     */
    public static List<Long> getIds() {
        return new ArrayList<>(sseEmitterMap.keySet());
    }

    /**
     * 获取当前连接数量
     *
     * @return int
     */
    public static int getUserCount() {
        return count.intValue();
    }

    private static Runnable completionCallBack(Long userId) {
        return () -> {
            log.info("sse连接结束：{}", userId);
            removeUser(userId);
        };
    }

    private static Runnable timeoutCallBack(Long userId) {
        return () -> {
            log.info("sse连接超时：{}", userId);
            removeUser(userId);
        };
    }

    private static Consumer<Throwable> errorCallBack(Long userId) {
        return throwable -> {
            log.info("连接异常：{}", userId);
            removeUser(userId);
        };
    }

}
