package ${basePackage}.repository;

import ${basePackage}.entity.${className};
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

<#if queryImports?has_content>
<#list queryImports as line>
${line}
</#list>

</#if>
/**
 * ${table.functionName} 数据访问
 *
 * @author ${table.functionAuthor}
 * @date ${date}
 */
public interface ${className}Dao extends BaseDao<${className}> {

    /**
     * 分页查询${table.functionName}
     */
    QueryResult<${className}> query${className}Result(int start, int limit<#list queryColumns as column>, ${column.javaType} ${column.javaField}</#list>);

}
