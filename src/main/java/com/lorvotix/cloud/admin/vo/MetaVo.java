/*
 * Serializable holder for a menu route's display metadata: title, icon, layout, flags for caching
 * and hiding, and an optional external link. The full constructor keeps the link only when
 * StringsUtil.isHttp accepts it, while setLink stores any value without that check.
 */
package com.lorvotix.cloud.admin.vo;

import com.lorvotix.cloud.common.utils.StringsUtil;

import java.io.Serializable;

/**
 * 菜单路由元数据实体封装类
 *
 */
public class MetaVo implements Serializable {

    private String title;

    private String icon;

    private String layout;

    private boolean cache;

    private boolean hidden;

    private String link;

    public MetaVo(String title, String icon, String layout, String link, boolean cache, boolean hidden) {
        this.title = title;
        this.icon = icon;
        this.layout = layout;
        this.cache = cache;
        this.hidden = hidden;
        // When isHttp rejects the value, the field keeps its default of null instead of the given
        // link.
        if (StringsUtil.isHttp(link)) {
            this.link = link;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getLayout() {
        return layout;
    }

    public boolean isCache() {
        return cache;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getLink() {
        return link;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setIcon(final String icon) {
        this.icon = icon;
    }

    public void setLayout(final String layout) {
        this.layout = layout;
    }

    public void setCache(final boolean cache) {
        this.cache = cache;
    }

    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    public void setLink(final String link) {
        this.link = link;
    }

    /**
     * Leaves every string null and both flags false, and skips the link check done by the full
     * constructor.
     */
    public MetaVo() {
    }

}
