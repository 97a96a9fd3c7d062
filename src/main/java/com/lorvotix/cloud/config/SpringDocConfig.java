/*
 * Builds the OpenAPI description that springdoc serves, and only under the dev and test profiles.
 * One bean sets the title, description, contact, version and external documentation entry. It also
 * declares one HTTP bearer security scheme and requires it globally, so each operation is shown as
 * needing the Authorization header. Three further beans split the operations into named groups by
 * URL prefix: /admin, /article and /oauth.
 */
package com.lorvotix.cloud.config;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.ExternalDocumentation;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Contact;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.oas.models.security.SecurityScheme;

import org.springdoc.core.models.GroupedOpenApi;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * springDoc 配置文件SpringDocConfig
 */
@Configuration
@Profile({"dev","test"})
public class SpringDocConfig {
	
	// Used both as the key of the security scheme in components and as the name in the global
	// requirement; the two must stay equal or the requirement refers to no scheme.
	private static final String SECURITY_SCHEME_NAME = "Authorization";

	@Bean
	public OpenAPI cloudOpenApi() {
	    return new OpenAPI()
		    .info(new Info()
		    		.title("Cloud Oauth2 System接口文档")
		    		.description("SpringDoc API 接口文档")
			    	.contact(new Contact().name("devteam"))
		    		.version("v1.0.0")
		    	)
	    	.externalDocs(new ExternalDocumentation()
			    	 .description("Cloud_Oauth2_Standalone_Springboot 文档")
			    	 .url("https://docs.example")
		    	)
	    	.addSecurityItem(new SecurityRequirement().addList(SECURITY_SCHEME_NAME))
	    	.components(new Components()
	    		.addSecuritySchemes(SECURITY_SCHEME_NAME, new SecurityScheme()
	    			.name(SECURITY_SCHEME_NAME)
            		.type(SecurityScheme.Type.HTTP)
				    .scheme("bearer"))
	    	);
	}
	
	@Bean
	public GroupedOpenApi adminApi() {
	    // The ** pattern matches any depth below the prefix, so a path such as /admin/users/1
	    // falls into this group.
	    return GroupedOpenApi.builder()
	        .group("系统功能模块接口")
	        .pathsToMatch("/admin/**")
	        .build();
	}
	
	@Bean
	public GroupedOpenApi articleApi() {
	    return GroupedOpenApi.builder()
	        .group("文章模块接口")
	        .pathsToMatch("/article/**")
	        .build();
	}
	
	@Bean
	public GroupedOpenApi oauthApi() {
	    return GroupedOpenApi.builder()
	        .group("用户授权模块接口")
	        .pathsToMatch("/oauth/**")
	        .build();
	}

}
