package ${basePackage}.controller;

import ${basePackage}.entity.${className};
import ${basePackage}.service.${className}Service;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
<#if (hasCreateUser!"") == "Long" || (hasModifyUser!"") == "Long">
import com.lorvotix.cloud.common.model.LoginUser;
</#if>
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.QueryResult;
<#if (hasCreateUser!"") == "Long" || (hasModifyUser!"") == "Long">
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
</#if>
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;

import jakarta.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * ${table.functionName} 接口
 *
 * @author ${table.functionAuthor}
 * @date ${date}
 */
@RestController
@RequestMapping("${table.moduleName}/${table.businessName}")
public class ${className}Controller {
    private final ${className}Service ${classVar}Service;

    public ${className}Controller(${className}Service ${classVar}Service) {
        this.${classVar}Service = ${classVar}Service;
    }

    /**
     * 分页查询${table.functionName}
     */
    @GetMapping("listPage")
    public ReqResult query${className}Result(@ModelAttribute PageDto pageDto, @ModelAttribute ${className} ${classVar}) {
        QueryResult<${className}> queryResult = this.${classVar}Service.query${className}Result(
                (pageDto.getPageNo() - 1) * pageDto.getPageSize(), pageDto.getPageSize()<#list queryColumns as column>,
                ${classVar}.get${column.javaField?cap_first}()</#list>);
        return ReqResult.success(queryResult);
    }

    /**
     * 新增${table.functionName}
     */
    @PostMapping("insert")
    @Log(title = "新增${table.functionName?j_string}", businessType = BusinessTypeEnum.INSERT)
    public ReqResult insert${className}(@RequestBody @Valid ${className} ${classVar}<#if (hasCreateUser!"") == "Long">, @CurrentUser LoginUser user</#if>) {
<#if (hasCreateUser!"") == "Long">
        ${classVar}.setCreateUser(user.getUserId());
</#if>
        this.${classVar}Service.insert${className}(${classVar});
        return ReqResult.success("新增成功");
    }

    /**
     * 获取${table.functionName}详情
     */
    @GetMapping("detail/{${pk.javaField}}")
    public ReqResult detail${className}(@PathVariable ${pk.javaType} ${pk.javaField}) {
        ${className} query${className} = this.${classVar}Service.findByPk(${className}.class, ${pk.javaField});
        return query${className} == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(query${className});
    }

    /**
     * 修改${table.functionName}
     */
    @PostMapping("update")
    @Log(title = "修改${table.functionName?j_string}", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult update${className}(@RequestBody @Valid ${className} ${classVar}<#if (hasModifyUser!"") == "Long">, @CurrentUser LoginUser user</#if>) {
<#if (hasModifyUser!"") == "Long">
        ${classVar}.setModifyUser(user.getUserId());
</#if>
        this.${classVar}Service.update${className}(${classVar});
        return ReqResult.success("修改成功");
    }

    /**
     * 删除${table.functionName}
     */
    @PostMapping("delete/{${pk.javaField}}")
    @Log(title = "删除${table.functionName?j_string}", businessType = BusinessTypeEnum.DELETE)
    public ReqResult delete${className}(@PathVariable ${pk.javaType} ${pk.javaField}) {
        this.${classVar}Service.delete${className}(${pk.javaField});
        return ReqResult.success("删除成功");
    }
}
