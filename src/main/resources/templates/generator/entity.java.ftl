package ${basePackage}.entity;

<#list imports as line>
${line}
</#list>

/**
 * ${table.functionName}
 *
 * @author ${table.functionAuthor}
 * @date ${date}
 * @TableName ${table.tableName}
 */
@Data
@Entity
@Table(name = "${table.tableName}")
@NoArgsConstructor
@AllArgsConstructor
public class ${className} implements Serializable {
<#list columns as column>

    /**
     * ${column.columnComment}
     */
<#if column.columnName == pk.columnName>
    @Id
<#if column.isIncrement == "1">
    @GeneratedValue(strategy = GenerationType.IDENTITY)
</#if>
</#if>
    @Column(name = "${column.columnName}"<#if column.columnName == pk.columnName || column.isRequired == "1">, nullable = false</#if>)
<#if column.javaType == "Long">
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
<#elseif column.javaType == "LocalDateTime">
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
<#elseif column.javaType == "LocalDate">
    @JsonFormat(pattern = "yyyy-MM-dd")
</#if>
<#if column.isRequired == "1" && column.isInsert == "1" && column.isPk != "1">
<#if column.javaType == "String">
    @NotEmpty(message = "${(column.columnComment?has_content)?then(column.columnComment, column.javaField)?j_string}不能为空")
<#else>
    @NotNull(message = "${(column.columnComment?has_content)?then(column.columnComment, column.javaField)?j_string}不能为空")
</#if>
</#if>
    private ${column.javaType} ${column.javaField} = <#if column.javaType == "String">""<#else>null</#if>;
</#list>
}
