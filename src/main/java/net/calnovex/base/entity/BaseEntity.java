/*
 * Holds the fields shared by MyBatis-Plus entities: a string key, a creation timestamp, and
 * sqlWhere. Because sqlWhere is excluded from column mapping, it can carry a free-form SQL
 * condition on the entity, which DatasBizImpl.query appends to its WHERE clause when it is not
 * blank.
 */
package net.calnovex.base.entity;

import com.baomidou.mybatisplus.annotation.TableField;

import java.util.Date;

/**
 * 实体基类
 */
public class BaseEntity {

    /**
     * 主键ID
     */
    private String id;

    /**
     * 创建时间，插入时由数据库生成
     */
    private Date createDate;

    /**
     * 自定义查询条件（SQL），非表字段
     */
    @TableField(exist = false)
    private String sqlWhere;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getSqlWhere() {
        return sqlWhere;
    }

    public void setSqlWhere(String sqlWhere) {
        this.sqlWhere = sqlWhere;
    }
}
