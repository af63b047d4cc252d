/*
 * Maps one transfer job to the transfer_datas table. A job has the query whose rows are read, the
 * table they are written to, and a JSON array of column mappings. Each mapping is an object with
 * type, source and target, plus value when type is default.
 */
package net.calnovex.transfer.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import net.calnovex.base.entity.BaseEntity;

/**
 * 数据转换表实体
 */
@TableName("transfer_datas")
public class DatasEntity extends BaseEntity {

    /**
     * sql
     */
    private String datasSql;

    /**
     * 插入表
     */
    private String datasTable;

    /**
     * 插入表字段（JSON）
     */
    private String datasCol;

    public String getDatasSql() {
        return datasSql;
    }

    public void setDatasSql(String datasSql) {
        this.datasSql = datasSql;
    }

    public String getDatasTable() {
        return datasTable;
    }

    public void setDatasTable(String datasTable) {
        this.datasTable = datasTable;
    }

    public String getDatasCol() {
        return datasCol;
    }

    public void setDatasCol(String datasCol) {
        this.datasCol = datasCol;
    }
}
