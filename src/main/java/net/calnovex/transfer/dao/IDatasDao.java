package net.calnovex.transfer.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import net.calnovex.transfer.entity.DatasEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 数据转换表持久层
 */
@Mapper
public interface IDatasDao extends BaseMapper<DatasEntity> {
}
