/*
 * Serves the transfer jobs stored in transfer_datas. It lists them with optional extra SQL
 * conditions and runs a job's query inside a read-only transaction. It then copies the result rows
 * into the job's target table with one parameterized INSERT per row, all inside a single
 * transaction.
 */
package net.calnovex.transfer.biz.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.spring.service.impl.ServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.calnovex.basic.util.StringUtil;
import net.calnovex.transfer.biz.IDatasBiz;
import net.calnovex.transfer.dao.IDatasDao;
import net.calnovex.transfer.entity.DatasEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据转换表业务实现
 */
@Service
public class DatasBizImpl extends ServiceImpl<IDatasDao, DatasEntity> implements IDatasBiz {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public List<DatasEntity> query(DatasEntity entity) {
        String sqlWhere = entity.getSqlWhere();
        // QueryWrapper(entity) turns each non-null mapped field into an equality condition, and
        // apply adds sqlWhere only when it is not blank. Results come newest first by create_date.
        return list(new QueryWrapper<>(entity).apply(StrUtil.isNotBlank(sqlWhere), sqlWhere).orderByDesc("create_date"));
    }

    @Override
    @Transactional(readOnly = true)
    public List excuteSql(String sql) {
        // Each row comes back as a map keyed by column label, which transferData later reads by
        // source name.
        return jdbcTemplate.queryForList(sql);
    }

    @Override
    @Transactional
    public void transferData(DatasEntity entity, List<Map> rows, List<Map> cols) {
        List<String> targets = new ArrayList<>();
        for (Map col : cols) {
            targets.add(String.valueOf(col.get("target")));
        }
        // One statement is shared by all rows. For example, targets id, title, note and table
        // t_dst give insert into `t_dst` (id,title,note) values (?,?,?).
        String sql = "insert into " + StringUtil.quoteIdentifier(entity.getDatasTable()) + " (" + String.join(",", targets) + ") values ("
                + StrUtil.repeatAndJoin("?", targets.size(), ",") + ")";
        for (Map row : rows) {
            List<Object> values = new ArrayList<>();
            for (Map col : cols) {
                // Values follow the order of cols so they line up with the placeholders. A default
                // column supplies its fixed value; any other looks up its source key in the row
                // and gets null if that key is absent.
                values.add("default".equals(col.get("type")) ? col.get("value") : row.get(col.get("source")));
            }
            // Because the method is @Transactional, a runtime failure on any row, such as a
            // duplicate key, rolls back the rows already inserted in this call.
            jdbcTemplate.update(sql, values.toArray());
        }
    }
}
