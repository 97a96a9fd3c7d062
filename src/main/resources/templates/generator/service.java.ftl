package ${basePackage}.service;

import ${basePackage}.entity.${className};
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.BaseService;

<#if queryImports?has_content>
<#list queryImports as line>
${line}
</#list>

</#if>
/**
 * ${table.functionName} Service接口
 *
 * @author ${table.functionAuthor}
 * @date ${date}
 */
public interface ${className}Service extends BaseService<${className}> {

    QueryResult<${className}> query${className}Result(int start, int limit<#list queryColumns as column>, ${column.javaType} ${column.javaField}</#list>);

    void insert${className}(${className} ${classVar});

    /**
     * Throws RECORD_NOT_FOUND for an unknown ${pk.javaField}.
     */
    void update${className}(${className} ${classVar});

    /**
     * Throws RECORD_NOT_FOUND for an unknown ${pk.javaField}.
     */
    void delete${className}(${pk.javaType} ${pk.javaField});
}
