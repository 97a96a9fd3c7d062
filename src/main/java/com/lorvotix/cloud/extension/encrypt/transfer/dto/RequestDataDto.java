package com.lorvotix.cloud.extension.encrypt.transfer.dto;

/**
 * 请求对象
 */
public record RequestDataDto(String data, String extra, String salt, String timestamp, String signature) {
}
