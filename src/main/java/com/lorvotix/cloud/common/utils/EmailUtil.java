/*
 * Sends one HTML mail through the Spring-managed JavaMailSender from a static method. Spring
 * injects the sender into the instance field, and init copies it into a static field. Because of
 * that, sendMail works only after this component has been initialized.
 */
package com.lorvotix.cloud.common.utils;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import org.springframework.mail.MailException;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Component;

/**
 * 邮件发送工具类(spring.mail.* 配置的 SMTP 服务)
 */
@Component
public class EmailUtil {

    @Resource
    private JavaMailSender javaMailSender;

    /**
     * Static copy that sendMail reads; it stays null until init runs.
     */
    static JavaMailSender mailSender;

    @PostConstruct
    public void init() {
        mailSender = javaMailSender;
    }

    /**
     * 发送 HTML 邮件
     *
     * @param from    发件人
     * @param to      收件人
     * @param cc      抄送人
     * @param subject 主题
     * @param html    HTML 内容
     */
    public static void sendMail(String from, String[] to, String[] cc, String subject, String html) throws MessagingException {
        MimeMessage message = mailSender.createMimeMessage();
        // Multipart mode with UTF-8, so non-ASCII subjects and HTML bodies are encoded correctly.
        MimeMessageHelper helper = new MimeMessageHelper(message, true, "UTF-8");
        helper.setFrom(from);
        helper.setTo(to);
        // A null or empty cc array is skipped rather than set.
        if (cc != null && cc.length > 0) {
            helper.setCc(cc);
        }
        helper.setSubject(subject);
        helper.setText(html, true);
        try {
            mailSender.send(message);
        } catch (MailException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }
}
