package ${basePackage}.repository.impl;

import ${basePackage}.entity.${className};
import ${basePackage}.repository.${className}Dao;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.impl.BaseDaoImpl;

<#if queryImports?has_content>
<#list queryImports as line>
${line}
</#list>

</#if>
import org.springframework.stereotype.Repository;

/**
 * ${table.functionName} 数据访问
 *
 * @author ${table.functionAuthor}
 * @date ${date}
 */
@Repository("${className}Dao")
public class ${className}DaoImpl extends BaseDaoImpl<${className}> implements ${className}Dao {

    @Override
    public QueryResult<${className}> query${className}Result(int start, int limit<#list queryColumns as column>, ${column.javaType} ${column.javaField}</#list>) {
<#if queryColumns?has_content>
        // 空字符串（或 null）的条件不参与过滤
</#if>
        String hql = "FROM ${className} WHERE 1 = 1<#list queryColumns as column><#assign n = column?index + 1><#assign op = {"NE": "!=", "GT": ">", "GTE": ">=", "LT": "<", "LTE": "<="}[column.queryType]!"="><#if column.queryType == "LIKE" && column.javaType == "String"> AND ${column.javaField} LIKE ?${n}<#elseif column.javaType == "String"> AND (${column.javaField} ${op} ?${n} OR '' = ?${n})<#else> AND (?${n} IS NULL OR ${column.javaField} ${op} ?${n})</#if></#list> ORDER BY ${pk.javaField} DESC";
        return getQueryResultByHQL(start, limit, hql<#list queryColumns as column>, <#if column.queryType == "LIKE" && column.javaType == "String">"%" + ${column.javaField} + "%"<#else>${column.javaField}</#if></#list>);
    }

}
