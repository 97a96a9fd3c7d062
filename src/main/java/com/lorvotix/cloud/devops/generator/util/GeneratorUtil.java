/*
 * Turns information_schema rows for a table and its columns into generator metadata, then renders
 * Java source from FreeMarker templates and delivers it as a zip or as files on disk. The expected
 * call order is: initTable for a new table, initColumn for each column row, writeOptions when tree
 * and menu settings are saved, then prepare to load those options back and attach the columns and
 * primary key. render needs a table whose pkColumn and columns are set. zip and write both call
 * render and map each template name through fileName to a relative path. A single static
 * FreeMarker configuration serves every call.
 */
package com.lorvotix.cloud.devops.generator.util;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.devops.generator.constant.GeneratorConstants;
import com.lorvotix.cloud.devops.generator.entity.DevopsTableColumn;
import com.lorvotix.cloud.devops.generator.entity.DevopsTableInfo;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;

/**
 * 代码生成工具：导入时的默认设置、列类型映射，以及用 templates/generator 下的 FreeMarker 模板
 * 渲染本项目的分层代码（entity、DAO、DAO impl、service、service impl、controller）。
 */
public class GeneratorUtil {

    /** 选项 JSON 中保存的键 */
    private static final String[] OPTION_KEYS = {"treeCode", "treeParentCode", "treeName", "parentMenuId", "parentMenuName"};

    /**
     * Shared by every render call and set up once in the static block below, so templates load
     * from the classpath folder templates/generator and FreeMarker caches them between calls.
     */
    private static final Configuration CONFIGURATION = new Configuration(Configuration.VERSION_2_3_34);

    static {
        CONFIGURATION.setClassForTemplateLoading(GeneratorUtil.class, "/templates/generator");
        CONFIGURATION.setDefaultEncoding("UTF-8");
        // The computer number format prints numbers without grouping separators, so 1234 renders
        // as 1234 rather than 1,234 inside generated code.
        CONFIGURATION.setNumberFormat("computer");
    }

    private GeneratorUtil() {
    }

    /**
     * 读取 information_schema 行中的值，键名不区分大小写（MySQL 8 返回大写列名）
     */
    public static String value(Map<String, Object> row, String key) {
        // A linear scan is used because row keys may come in any letter case; the first key that
        // matches ignoring case wins.
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key)) {
                // A null value, like a missing key, comes back as an empty string, so callers can
                // chain toLowerCase without null checks.
                return entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            }
        }
        return "";
    }

    /**
     * 导入时的业务表默认设置
     */
    public static DevopsTableInfo initTable(Map<String, Object> row, String packageName, String author) {
        // Lower-casing first means the class, module and business names below are all derived from
        // the lower-case form.
        String tableName = value(row, "table_name").toLowerCase();
        String comment = value(row, "table_comment");
        // With upperFirst set, bs_goods_info becomes BsGoodsInfo.
        String className = toCamel(tableName, true);
        DevopsTableInfo table = new DevopsTableInfo();
        table.setTableName(tableName);
        table.setTableComment(StringUtils.isEmpty(comment) ? tableName : comment);
        table.setClassName(className);
        table.setTplCategory("crud");
        table.setPackageName(packageName);
        // bs_goods_info -> 模块 bs，业务 goodsinfo（路由 bs/goodsinfo）
        int idx = tableName.indexOf('_');
        // With no underscore, or one at index 0, module and business name both equal the whole
        // table name; for example, goods gives module goods and business goods.
        table.setModuleName(idx > 0 ? tableName.substring(0, idx) : tableName);
        table.setBusinessName(idx > 0 ? tableName.substring(idx + 1).replace("_", "") : tableName);
        table.setFunctionName(StringUtils.isEmpty(comment) ? className : comment);
        table.setFunctionAuthor(author);
        table.setGenType("0");
        // A genPath of "/" is treated by write() like a blank path and sends output to its
        // defaultPath; the empty options make prepare leave every tree and menu field blank.
        table.setGenPath("/");
        table.setOptions("");
        return table;
    }

    /**
     * 由 information_schema.columns 行初始化（或同步）列信息，保留已有的页面设置
     */
    public static void initColumn(DevopsTableColumn column, Map<String, Object> row, DevopsTableInfo table) {
        String columnName = value(row, "column_name").toLowerCase();
        String columnType = value(row, "column_type").toLowerCase();
        // A column counts as new when it has no name yet or its database type has changed since
        // the last sync. Only then are the Java type and page flags below recomputed, so page
        // edits survive a sync that leaves the type unchanged.
        boolean isNew = StringUtils.isEmpty(column.getColumnName()) || !columnType.equals(column.getColumnType());
        column.setColumnName(columnName);
        column.setColumnType(columnType);
        // A comment that is already set is kept, so a comment edited in the page is not
        // overwritten by the database comment.
        if (StringUtils.isEmpty(column.getColumnComment())) {
            column.setColumnComment(value(row, "column_comment"));
        }
        // The key flags and the sort order are refreshed from the row whether or not the column is
        // new.
        column.setIsPk(value(row, "is_pk"));
        column.setIsIncrement(value(row, "is_increment"));
        column.setIsRequired(value(row, "is_required"));
        // If the row has no sort value, value() returns an empty string and Integer.valueOf throws
        // NumberFormatException.
        column.setSort(Integer.valueOf(value(row, "sort")));
        if (!isNew) {
            return;
        }
        column.setJavaType(javaType(columnType));
        column.setJavaField(toCamel(columnName, false));
        boolean pk = "1".equals(column.getIsPk());
        // isSuperColumn is asked with the camel-case field name, so javaField has to be set on the
        // line above first.
        boolean audit = table.isSuperColumn(column.getJavaField());
        // This groups as (pk && increment) || audit: an auto-increment key or an audit column is
        // not inserted, but a key without auto-increment still is.
        column.setIsInsert(pk && "1".equals(column.getIsIncrement()) || audit ? "0" : "1");
        column.setIsEdit(pk || audit ? "0" : "1");
        // Audit columns are hidden from the list, except createTime, which stays visible.
        column.setIsList(audit && !column.getJavaField().equals("createTime") ? "0" : "1");
        // Only String columns that are neither key, audit nor text types become query conditions;
        // for example, varchar(64) qualifies, while longtext and bigint do not.
        column.setIsQuery(!pk && !audit && "String".equals(column.getJavaType()) && !columnType.contains("text") ? "1" : "0");
        // LIKE is chosen when the field name contains "name" in any case, as in goodsName; every
        // other field compares with EQ.
        column.setQueryType(column.getJavaField().toLowerCase().contains("name") ? "LIKE" : "EQ");
        // Text types become textarea, the java.time types (LocalDateTime, LocalDate, LocalTime)
        // become datetime, and everything else becomes input.
        column.setHtmlType(columnType.contains("text") ? "textarea" : column.getJavaType().startsWith("Local") ? "datetime" : "input");
        column.setDictType("");
    }

    /**
     * 数据库列类型 -> JAVA类型
     */
    public static String javaType(String columnType) {
        // The length suffix is dropped before matching, so decimal(10,2) matches decimal and
        // int(11) unsigned matches int. A bare "int unsigned" keeps its trailing word and falls
        // through to String.
        String type = StringUtils.substringBefore(columnType, "(").trim();
        switch (type) {
            case "bigint":
                return "Long";
            case "int": case "integer": case "tinyint": case "smallint": case "mediumint":
                return "Integer";
            case "decimal": case "numeric": case "float": case "double": case "real":
                return "BigDecimal";
            case "datetime": case "timestamp":
                return "LocalDateTime";
            case "date":
                return "LocalDate";
            case "time":
                return "LocalTime";
            // tinyint(1) still maps to Integer, because its precision is stripped first; only bit
            // yields Boolean.
            case "bit":
                return "Boolean";
            default:
                return "String";
        }
    }

    /**
     * bs_goods_info -> BsGoodsInfo / bsGoodsInfo
     */
    public static String toCamel(String name, boolean upperFirst) {
        StringBuilder sb = new StringBuilder();
        // Empty parts are skipped, so stray underscores add nothing: _bs__goods_ with upperFirst
        // false gives bsGoods.
        for (String part : name.toLowerCase().split("_")) {
            if (!part.isEmpty()) {
                // Only the first appended part stays lower-case, and only when upperFirst is
                // false; every other part is capitalized.
                sb.append(sb.length() == 0 && !upperFirst ? part : StringUtils.capitalize(part));
            }
        }
        return sb.toString();
    }

    /**
     * 把树表、菜单选项（请求中的字段或 params）写成 options JSON
     */
    public static String writeOptions(DevopsTableInfo table) {
        JSONObject json = new JSONObject();
        // values lines up index by index with OPTION_KEYS, so both arrays must keep the same order
        // and length.
        String[] values = {table.getTreeCode(), table.getTreeParentCode(), table.getTreeName(), table.getParentMenuId(), table.getParentMenuName()};
        for (int i = 0; i < OPTION_KEYS.length; i++) {
            // A value in params takes precedence over the bean field with the same meaning.
            Object value = table.getParams().get(OPTION_KEYS[i]);
            value = value != null ? value : values[i];
            // Null and empty values are left out, so with nothing set the result is {}.
            if (value != null && StringUtils.isNotEmpty(value.toString())) {
                json.put(OPTION_KEYS[i], value.toString());
            }
        }
        return json.toJSONString();
    }

    /**
     * 读取 options JSON 到树表、菜单字段，并补齐列、主键
     */
    public static DevopsTableInfo prepare(DevopsTableInfo table, List<DevopsTableColumn> columns) {
        // An empty options string is read as an empty object, so each field below becomes ""
        // rather than null.
        JSONObject json = StringUtils.isEmpty(table.getOptions()) ? new JSONObject() : JSON.parseObject(table.getOptions());
        table.setTreeCode(json.getString(OPTION_KEYS[0]) == null ? "" : json.getString(OPTION_KEYS[0]));
        table.setTreeParentCode(json.getString(OPTION_KEYS[1]) == null ? "" : json.getString(OPTION_KEYS[1]));
        table.setTreeName(json.getString(OPTION_KEYS[2]) == null ? "" : json.getString(OPTION_KEYS[2]));
        table.setParentMenuId(json.getString(OPTION_KEYS[3]) == null ? "" : json.getString(OPTION_KEYS[3]));
        table.setParentMenuName(json.getString(OPTION_KEYS[4]) == null ? "" : json.getString(OPTION_KEYS[4]));
        // Because the options are also copied into params, a later writeOptions on this same
        // object prefers these copied values over any bean field changed afterwards.
        table.getParams().putAll(json);
        // With null columns, the table keeps its existing column list and primary key.
        if (columns != null) {
            table.setColumns(columns);
            // The first column flagged as primary key wins; without one, the first column is used,
            // and only an empty list leaves pkColumn null, which render rejects.
            table.setPkColumn(columns.stream().filter(c -> "1".equals(c.getIsPk())).findFirst()
                    .orElse(columns.isEmpty() ? null : columns.get(0)));
        }
        return table;
    }

    /**
     * 渲染全部模板：模板名 -> 代码文本
     */
    public static Map<String, String> render(DevopsTableInfo table) {
        // A null pkColumn means no columns were attached, so generation stops before any template
        // runs.
        if (table.getPkColumn() == null) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "表没有字段，无法生成代码");
        }
        Map<String, Object> model = new HashMap<>(32);
        model.put("table", table);
        model.put("className", table.getClassName());
        // For example, BsGoodsInfo gives bsGoodsInfo.
        model.put("classVar", StringUtils.uncapitalize(table.getClassName()));
        // Package com.example with module bs gives com.example.bs, the same path fileName turns
        // into folders.
        model.put("basePackage", table.getPackageName() + "." + table.getModuleName());
        model.put("pk", table.getPkColumn());
        model.put("columns", table.getColumns());
        List<DevopsTableColumn> queryColumns = new ArrayList<>();
        // TreeSet keeps the imports sorted and unique, so a type needed by several columns is
        // imported once.
        TreeSet<String> imports = new TreeSet<>(List.of("jakarta.persistence.Column", "jakarta.persistence.Entity",
                "jakarta.persistence.Id", "jakarta.persistence.Table", "java.io.Serializable", "lombok.AllArgsConstructor",
                "lombok.Data", "lombok.NoArgsConstructor"));
        TreeSet<String> queryImports = new TreeSet<>();
        for (DevopsTableColumn column : table.getColumns()) {
            String javaType = column.getJavaType();
            // hasCreateUser = "Long" 等：模板据此决定是否填写审计字段
            model.put("has" + StringUtils.capitalize(column.getJavaField()), javaType);
            if ("1".equals(column.getIsQuery())) {
                queryColumns.add(column);
                // The four types tested here need no import; the other query types are BigDecimal
                // from java.math or a java.time type.
                if (!"String".equals(javaType) && !"Long".equals(javaType) && !"Integer".equals(javaType) && !"Boolean".equals(javaType)) {
                    queryImports.add(("BigDecimal".equals(javaType) ? "java.math." : "java.time.") + javaType);
                }
            }
            // Long fields get the common module's Long JSON serializer pair, the same annotations
            // DevopsHostInfo carries on its id and user fields.
            if ("Long".equals(javaType)) {
                imports.addAll(List.of("com.lorvotix.cloud.common.annotation.serializer.LongJsonDeserializer",
                        "com.lorvotix.cloud.common.annotation.serializer.LongJsonSerializer",
                        "com.fasterxml.jackson.databind.annotation.JsonDeserialize",
                        "com.fasterxml.jackson.databind.annotation.JsonSerialize"));
            } else if ("LocalDateTime".equals(javaType)) {
                imports.addAll(List.of("com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer",
                        "com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer",
                        "com.fasterxml.jackson.databind.annotation.JsonDeserialize",
                        "com.fasterxml.jackson.databind.annotation.JsonSerialize",
                        "com.fasterxml.jackson.annotation.JsonFormat", "java.time.LocalDateTime"));
            } else if ("LocalDate".equals(javaType)) {
                imports.addAll(List.of("com.fasterxml.jackson.annotation.JsonFormat", "java.time.LocalDate"));
            } else if ("LocalTime".equals(javaType) || "BigDecimal".equals(javaType)) {
                imports.add(("BigDecimal".equals(javaType) ? "java.math." : "java.time.") + javaType);
            }
            // The validation import follows required(): String columns use NotEmpty, and every
            // other type uses NotNull.
            if (required(column)) {
                imports.add("String".equals(javaType) ? "jakarta.validation.constraints.NotEmpty" : "jakarta.validation.constraints.NotNull");
            }
        }
        // Only an auto-increment primary key pulls in the id-generation annotations.
        if ("1".equals(table.getPkColumn().getIsIncrement())) {
            imports.add("jakarta.persistence.GeneratedValue");
            imports.add("jakarta.persistence.GenerationType");
        }
        // Service imports start from the query imports and add LocalDateTime when createTime or
        // modifyTime has that type, read back from the has entries set in the loop.
        TreeSet<String> serviceImports = new TreeSet<>(queryImports);
        if ("LocalDateTime".equals(model.get("hasCreateTime")) || "LocalDateTime".equals(model.get("hasModifyTime"))) {
            serviceImports.add("java.time.LocalDateTime");
        }
        model.put("queryColumns", queryColumns);
        model.put("imports", importLines(imports));
        model.put("queryImports", importLines(queryImports));
        model.put("serviceImports", importLines(serviceImports));
        // The date is taken at render time in the server's default time zone.
        model.put("date", LocalDate.now().toString());
        // LinkedHashMap keeps the order of GeneratorConstants.TEMPLATES, so zip entries and
        // written files follow it.
        Map<String, String> result = new LinkedHashMap<>();
        for (String name : GeneratorConstants.TEMPLATES) {
            try (StringWriter writer = new StringWriter()) {
                Template template = CONFIGURATION.getTemplate(name);
                template.process(model, writer);
                result.put(name, writer.toString());
            } catch (Exception e) {
                throw new ServiceException(ResultCode.SYSTEM_ERROR, "渲染模板失败：" + name + "，" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * import 行，按顶级包分组，组间空一行（与本项目源码一致）
     */
    private static List<String> importLines(TreeSet<String> imports) {
        List<String> lines = new ArrayList<>();
        // Input arrives sorted, so imports from the same top-level package sit together; a blank
        // line is added only when the first segment changes, for example between com and jakarta
        // but not between two jakarta imports.
        String group = null;
        for (String imp : imports) {
            String top = StringUtils.substringBefore(imp, ".");
            if (group != null && !group.equals(top)) {
                lines.add("");
            }
            group = top;
            lines.add("import " + imp + ";");
        }
        return lines;
    }

    /**
     * 必填校验：非主键、可新增的必填列
     */
    public static boolean required(DevopsTableColumn column) {
        // A column already marked isInsert 0, such as an audit column from initColumn, gets no
        // validation even when it is NOT NULL in the database.
        return "1".equals(column.getIsRequired()) && "1".equals(column.getIsInsert()) && !"1".equals(column.getIsPk());
    }

    /**
     * 模板对应的文件名，如 main/java/com/lorvotix/cloud/bs/repository/impl/BsGoodsDaoImpl.java
     */
    public static String fileName(String template, DevopsTableInfo table) {
        // Dots become slashes, so package a.b with module bs gives main/java/a/b/bs/.
        String dir = "main/java/" + (table.getPackageName() + "." + table.getModuleName()).replace('.', '/') + "/";
        String className = table.getClassName();
        switch (template) {
            case "entity.java.ftl":
                return dir + "entity/" + className + ".java";
            case "dao.java.ftl":
                return dir + "repository/" + className + "Dao.java";
            case "daoImpl.java.ftl":
                return dir + "repository/impl/" + className + "DaoImpl.java";
            case "service.java.ftl":
                return dir + "service/" + className + "Service.java";
            case "serviceImpl.java.ftl":
                return dir + "service/impl/" + className + "ServiceImpl.java";
            // Every template name not listed above falls here, so a new template added to
            // TEMPLATES without its own case would map onto the controller path.
            default:
                return dir + "controller/" + className + "Controller.java";
        }
    }

    /**
     * 把各表的代码写入一个 zip
     */
    public static byte[] zip(List<DevopsTableInfo> tables) {
        // An empty selection is rejected before any zip is started.
        if (tables.isEmpty()) {
            throw new ServiceException(ResultCode.PARAM_IS_BLANK, "请选择要生成的表");
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // try-with-resources finishes the archive before toByteArray below; reading the buffer
        // inside the try would return an incomplete zip.
        try (ZipOutputStream zip = new ZipOutputStream(outputStream)) {
            for (DevopsTableInfo table : tables) {
                for (Map.Entry<String, String> entry : render(table).entrySet()) {
                    // Two tables with the same package, module and class name produce duplicate
                    // entry names; ZipOutputStream rejects these with an IOException, which is
                    // turned into a system error.
                    zip.putNextEntry(new ZipEntry(fileName(entry.getKey(), table)));
                    zip.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
        } catch (IOException e) {
            throw new ServiceException(ResultCode.SYSTEM_ERROR, e.getMessage());
        }
        return outputStream.toByteArray();
    }

    /**
     * 把一个表的代码写到 genPath 下（genPath 为空或 "/" 时写到 defaultPath 下），文件不得越出该目录
     */
    public static void write(DevopsTableInfo table, String defaultPath) {
        // A blank genPath or "/" selects defaultPath; any other value is used as given, and a
        // relative path resolves against the working directory.
        String genPath = StringUtils.isBlank(table.getGenPath()) || "/".equals(table.getGenPath()) ? defaultPath : table.getGenPath();
        // root is made absolute and normalized so that the startsWith check below compares like
        // with like.
        Path root = Paths.get(genPath).toAbsolutePath().normalize();
        try {
            for (Map.Entry<String, String> entry : render(table).entrySet()) {
                Path file = root.resolve(fileName(entry.getKey(), table)).normalize();
                // Normalizing after resolve collapses .. segments, so a package or module that
                // climbs out of root is refused here; files already written for earlier templates
                // stay on disk.
                if (!file.startsWith(root)) {
                    throw new ServiceException(ResultCode.PARAM_IS_INVALID, "生成路径无效");
                }
                // Missing parent folders are created, and writeString replaces any existing file.
                Files.createDirectories(file.getParent());
                Files.writeString(file, entry.getValue(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new ServiceException(ResultCode.SYSTEM_ERROR, "生成代码失败：" + e.getMessage());
        }
    }
}
