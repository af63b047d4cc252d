package net.calnovex.transfer.biz;

import com.baomidou.mybatisplus.spring.service.IService;

import java.util.List;
import java.util.Map;

import net.calnovex.transfer.entity.DatasEntity;

/**
 * 数据转换表业务
 */
public interface IDatasBiz extends IService<DatasEntity> {

    /**
     * 按实体已设置的属性及sqlWhere条件查询，按创建时间倒序
     */
    List<DatasEntity> query(DatasEntity entity);

    /**
     * 在只读事务中执行SQL，返回结果集
     */
    List excuteSql(String sql);

    /**
     * 将查询结果按字段配置逐行插入插入表
     *
     * @param entity 数据转换表
     * @param rows   查询结果
     * @param cols   字段配置：type、source、target，type为default时取value
     */
    void transferData(DatasEntity entity, List<Map> rows, List<Map> cols);
}
