/*
 * Lets a controller parameter marked @CurrentUser receive the LoginUser stored on the current
 * request. supportsParameter accepts the parameter only when the annotation is present and the
 * declared type can hold a LoginUser. resolveArgument then reads the request-scoped attribute
 * CURRENT_USER, which must already be set when the handler method's arguments are resolved.
 */
package com.lorvotix.cloud.extension.security.support.resolver;

import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;

import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.multipart.support.MissingServletRequestPartException;

@Component
public class CurrentUserMethodArgumentResolver implements HandlerMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // isAssignableFrom is called on the parameter type, so LoginUser itself or any supertype
        // such as Object qualifies, while a subclass of LoginUser does not.
        return parameter.hasParameterAnnotation(CurrentUser.class) &&
                parameter.getParameterType().isAssignableFrom(LoginUser.class);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                  NativeWebRequest webRequest, WebDataBinderFactory binderFactory)
            throws MissingServletRequestPartException {
        LoginUser user = (LoginUser) webRequest.getAttribute("CURRENT_USER", RequestAttributes.SCOPE_REQUEST);
        if (user == null) {
            // An absent user fails the call instead of passing null into the controller.
            throw new MissingServletRequestPartException("CURRENT_USER");
        }
        return user;
    }

}
