package ${basePackage}.service.impl;

import ${basePackage}.entity.${className};
import ${basePackage}.repository.${className}Dao;
import ${basePackage}.service.${className}Service;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
<#if pk.javaType == "Long" && pk.isIncrement != "1">
import com.lorvotix.cloud.common.utils.IdWorker;
</#if>
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

<#if serviceImports?has_content>
<#list serviceImports as line>
${line}
</#list>

</#if>
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * ${table.functionName} 业务处理类
 *
 * @author ${table.functionAuthor}
 * @date ${date}
 */
@Service("${className}Service")
public class ${className}ServiceImpl extends BaseServiceImpl<${className}> implements ${className}Service {

    @Resource(name = "${className}Dao")
    private ${className}Dao ${classVar}Dao;

    @Override
    public QueryResult<${className}> query${className}Result(int start, int limit<#list queryColumns as column>, ${column.javaType} ${column.javaField}</#list>) {
        return this.${classVar}Dao.query${className}Result(start, limit<#list queryColumns as column>, ${column.javaField}</#list>);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void insert${className}(${className} ${classVar}) {
<#if pk.javaType == "Long" && pk.isIncrement != "1">
        ${classVar}.set${pk.javaField?cap_first}(IdWorker.getInstance().nextId());
</#if>
<#if (hasCreateTime!"") == "LocalDateTime">
        ${classVar}.setCreateTime(LocalDateTime.now());
</#if>
        this.${classVar}Dao.insert(${classVar});
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void update${className}(${className} ${classVar}) {
        ${className} stored = this.${classVar}Dao.findByPk(${className}.class, ${classVar}.get${pk.javaField?cap_first}());
        if (stored == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
<#if hasCreateUser??>
        // 创建信息沿用原记录
        ${classVar}.setCreateUser(stored.getCreateUser());
</#if>
<#if hasCreateTime??>
        ${classVar}.setCreateTime(stored.getCreateTime());
</#if>
<#if (hasModifyTime!"") == "LocalDateTime">
        ${classVar}.setModifyTime(LocalDateTime.now());
</#if>
        this.${classVar}Dao.update(${classVar});
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void delete${className}(${pk.javaType} ${pk.javaField}) {
        if (this.${classVar}Dao.findByPk(${className}.class, ${pk.javaField}) == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        this.${classVar}Dao.delete(${className}.class, ${pk.javaField});
    }

}
