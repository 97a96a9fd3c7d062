/*
 * Supplies the TokenStore bean as an InMemoryTokenStore, so tokens are held only in this process's
 * memory and do not survive a restart.
 */
package com.lorvotix.cloud.oauth.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.InMemoryTokenStore;

/**
 * OauthController的令牌存储
 */
@Configuration
public class TokenStoreConfig {

    @Bean
    public TokenStore tokenStore() {
        return new InMemoryTokenStore();
    }
}
