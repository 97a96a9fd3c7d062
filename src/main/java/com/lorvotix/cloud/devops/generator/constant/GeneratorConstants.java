package com.lorvotix.cloud.devops.generator.constant;

/**
 * 代码生成通用常量
 */
public class GeneratorConstants {

    /**
     * 树表实体字段（生成的树表实体不再单独编辑这些字段）
     */
    public static final String[] TREE_ENTITY = {"parentId", "parentName", "orderNum", "ancestors", "children"};

    /**
     * 审计字段：由服务端填写，不在新增/修改表单中出现
     */
    public static final String[] BASE_ENTITY = {"createUser", "createTime", "modifyUser", "modifyTime"};

    /**
     * 模板文件（相对 templates/generator），按生成顺序
     */
    public static final String[] TEMPLATES = {"entity.java.ftl", "dao.java.ftl", "daoImpl.java.ftl",
            "service.java.ftl", "serviceImpl.java.ftl", "controller.java.ftl"};

    private GeneratorConstants() {
    }
}
