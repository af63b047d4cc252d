/*
 * Spring MVC controller for admin endpoints that manage data-transfer records and run the transfer
 * each record describes. A record holds a SELECT statement, a target table name and a JSON array
 * of column mappings. list and get read records, and save and update run the same chain of checks
 * before they persist anything. Those checks test the target table with a count probe, then run
 * the SELECT, then parse and check the mapping. transferData reloads a stored record by id, runs
 * its SELECT and hands the rows and parsed mappings to datasBiz.transferData.
 */
package net.calnovex.transfer.action;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONException;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.calnovex.base.entity.BaseEntity;
import net.calnovex.base.entity.ResultData;
import net.calnovex.basic.annotation.LogAnn;
import net.calnovex.basic.bean.EUListBean;
import net.calnovex.basic.constant.e.BusinessTypeEnum;
import net.calnovex.basic.util.BasicUtil;
import net.calnovex.basic.util.StringUtil;
import net.calnovex.transfer.biz.IDatasBiz;
import net.calnovex.transfer.entity.DatasEntity;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every endpoint path resolves under the configured ms.manager.path property, so save is served at
 * /{that path}/transfer/datas/save.
 */
@Tag(name = "后台-数据转换表接口")
@Controller("dbDatasAction")
@RequestMapping("/${ms.manager.path}/transfer/datas")
public class DatasAction extends BaseAction {

    /**
     * All reads, raw SQL execution, persistence and the transfer itself go through this one
     * collaborator; the controller keeps no other state.
     */
    @Autowired
    private IDatasBiz datasBiz;

    /**
     * 数据转换表管理首页
     *
     * @param response
     * @param request
     * @return
     */
    @GetMapping("/index")
    public String index(HttpServletResponse response, HttpServletRequest request) {
        // Returns a view name for the view resolver rather than a response body, and adds nothing
        // to the model.
        return "/transfer/datas/index";
    }

    /**
     * 获取数据转换表列表
     *
     * @param datas    数据转换表
     * @param response
     * @param request
     * @param model
     * @param result   验证结果集
     * @return ResultData
     */
    @Operation(summary = "查询数据转换表列表接口")
    @Parameters({
            @Parameter(name = "datasSql", description = "sql", in = ParameterIn.QUERY),
            @Parameter(name = "datasTable", description = "插入表", in = ParameterIn.QUERY),
            @Parameter(name = "datasCol", description = "插入表字段", in = ParameterIn.QUERY)
    })
    @RequestMapping(value = "/list", method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public ResultData list(@ModelAttribute @Parameter(hidden = true) DatasEntity datas, HttpServletResponse response, HttpServletRequest request, @Parameter(hidden = true) ModelMap model, BindingResult result) {
        // The query runs between startPage and endPage, and the total in the response comes from
        // endPage applied to the same result list.
        BasicUtil.startPage();
        List datasList = null;
        // A non-null sqlWhere sends the request to the biz query method. Otherwise the bound
        // entity serves as the MyBatis-Plus condition template, and rows come back newest first by
        // create date.
        if (datas.getSqlWhere() != null) {
            datasList = datasBiz.query(datas);
        } else {
            LambdaQueryWrapper<DatasEntity> wrapper = new LambdaQueryWrapper<>(datas)
                    .orderByDesc(BaseEntity::getCreateDate);
            datasList = datasBiz.list(wrapper);
        }

        // The long total from endPage is narrowed to int for EUListBean, next to the page of rows.
        return ResultData.build().success(new EUListBean(datasList, (int) BasicUtil.endPage(datasList).getTotal()));
    }

    /**
     * 数据转换表表单
     *
     * @param datas
     * @param response
     * @param request
     * @param model
     * @return
     */
    @GetMapping("/form")
    public String form(@ModelAttribute DatasEntity datas,
                       HttpServletResponse response, HttpServletRequest request, ModelMap model) {

        // Returns only the form view name; the bound entity is still exposed to the view as a
        // model attribute.
        return "/transfer/datas/form";
    }

    /**
     * 根据编号获取数据
     *
     * @param datas
     * @param response
     * @param request
     * @param model
     * @return
     */
    @Operation(summary = "获取数据转换表列表接口")
    @Parameter(name = "id", description = "主键ID", required = true, in = ParameterIn.QUERY)
    @GetMapping("/get")
    @ResponseBody
    public ResultData get(@ModelAttribute @Parameter(hidden = true) DatasEntity datas,
                          HttpServletResponse response, HttpServletRequest request, @Parameter(hidden = true) ModelMap model) {
        // A missing id returns a generic error without touching the database. If no row matches,
        // getById's null is returned inside a success result.
        if (datas.getId() == null) {
            return ResultData.build().error();
        }
        return ResultData.build().success(datasBiz.getById(datas.getId()));
    }

    /**
     * 保存数据转换表
     *
     * @param datas
     * @param response
     * @param request
     * @return ResultData
     */
    @Operation(summary = "保存数据转换表列表接口")
    @Parameters({
            @Parameter(name = "datasSql", description = "sql", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "datasTable", description = "插入表", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "datasCol", description = "插入表字段", required = true, in = ParameterIn.QUERY)
    })
    @PostMapping("/save")
    @ResponseBody
    @LogAnn(title = "保存数据转换表", businessType = BusinessTypeEnum.INSERT)
    @RequiresPermissions("transfer:datas:save")
    public ResultData save(@ModelAttribute @Parameter(hidden = true) DatasEntity datas, HttpServletResponse response, HttpServletRequest request) {
        // The length check runs before the null check, and concatenating with "" turns a null name
        // into the four-character text "null". That passes this test and is rejected by the next
        // one, while a 256-character name fails here.
        if (!StringUtil.checkLength(datas.getDatasTable() + "", 0, 255)) {
            return ResultData.build().error(getResString("err.length", getResString("datas.table"), "0", "255"));
        }
        if (datas.getDatasTable() == null) {
            return ResultData.build().error(getResString("err.empty", getResString("datas.table")));
        }
        /**
         * 校验SQL查询属性
         */
        if (datas.getDatasSql() == null) {
            return ResultData.build().error(getResString("err.empty", getResString("datas.sql")));
        }
        /**
         * 校验插入表字段属性
         */
        if (datas.getDatasCol() == null) {
            return ResultData.build().error(getResString("err.empty", getResString("datas.col")));
        }
        /**
         * 去除SQL左右空格，并且转大写进行判断
         */
        String trimDataSqlUpper = datas.getDatasSql().trim().toUpperCase();
        // Trimming and upper-casing let input such as "  select id from t" pass as "SELECT ID FROM
        // T". Only the prefix is checked; the rest of the statement is not inspected here.
        if (!trimDataSqlUpper.startsWith("SELECT")) {
            return ResultData.build().error("SQL只能为SELECT查询语句！");
        }
        /**
         * 判断插入表表名是否正确
         */
        try {
            // The name is passed through quoteIdentifier and counted to prove the table can be
            // queried. Only BadSqlGrammarException is turned into the wrong-table-name message;
            // any other exception from this probe is not caught in this method.
            String testTableSQL = "select count(*) from " + StringUtil.quoteIdentifier(datas.getDatasTable());
            datasBiz.excuteSql(testTableSQL);
        } catch (BadSqlGrammarException e) {
            e.printStackTrace();
            return ResultData.build().error("插入表表名错误，请检查表名是否正确");
        }
        /**
         * 执行SQL查询校验是否有效，并转换JSON数组集合
         */
        try {
            // The whole SELECT is executed only to prove it runs, and its rows are discarded.
            // JSONException is caught before the general Exception, so parse errors get the
            // JSON-format message and SQL failures get the query message.
            datasBiz.excuteSql(datas.getDatasSql());
            // datasCol must be a JSON array of objects, one map per mapping. The text "[]" parses
            // to an empty list, which is rejected just below as empty.
            List<Map> datasCols = JSONUtil.toList(datas.getDatasCol(), Map.class);
            if (datasCols.isEmpty()) {
                return ResultData.build().error(getResString("err.empty", getResString("datas.col")));
            }
            /**
             * 校验插入表列表数据结构是否一致
             */
            for (Map datasCol : datasCols) {
                // Each mapping needs at least the keys type, source and target, and extra keys are
                // allowed. For example, {"type":"default","source":"a","target":"b"} passes this
                // check but then fails the value check below because it has no value key.
                if (!(datasCol.keySet().containsAll(Arrays.asList("type", "source", "target")))) {
                    return ResultData.build().error("JSON数据属性配置错误：" + datasCol);
                }
                // Only the type "default" gets an extra requirement here, a non-null value; other
                // type strings are accepted as they are.
                if ("default".equals(datasCol.get("type"))) {
                    Object value = datasCol.get("value");
                    if (ObjectUtil.isNull(value)) {
                        return ResultData.build().error("JSON数据属性配置错误，请检查默认值value属性是否配置：" + datasCol);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ResultData.build().error("JSON数据格式错误，请参照JSON格式说明");
        } catch (Exception e) {
            e.printStackTrace();
            return ResultData.build().error("查询数据失败，请检查sql查询是否有效");
        }
        // The record is saved only after every check has passed, and the same entity object is
        // returned as the result data.
        datasBiz.save(datas);
        return ResultData.build().success(datas);
    }

    /**
     * 删除数据转换表
     *
     * @param datass
     * @param response
     * @param request
     * @return ResultData
     */
    @Operation(summary = "批量删除数据转换表列表接口")
    @PostMapping("/delete")
    @ResponseBody
    @LogAnn(title = "删除数据转换表", businessType = BusinessTypeEnum.DELETE)
    @RequiresPermissions("transfer:datas:del")
    public ResultData delete(@RequestBody List<DatasEntity> datass, HttpServletResponse response, HttpServletRequest request) {
        // Only the id of each posted entity is used, and all other fields are ignored. A false
        // result from removeByIds is reported as an id error.
        List<String> ids = datass.stream().map(p->p.getId()).collect(Collectors.toList());
        return datasBiz.removeByIds(ids) ?
                ResultData.build().success() :
                ResultData.build().error(getResString("err.error", getResString("id")));
    }

    /**
     * 更新数据转换表
     *
     * @param datas
     * @param request
     * @param response
     * @return
     */
    @Operation(summary = "更新数据转换表列表接口")
    @Parameters({
            @Parameter(name = "datasSql", description = "sql", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "datasTable", description = "插入表", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "datasCol", description = "插入表字段", required = true, in = ParameterIn.QUERY)
    })
    @PostMapping("/update")
    @ResponseBody
    @LogAnn(title = "更新数据转换表", businessType = BusinessTypeEnum.UPDATE)
    @RequiresPermissions("transfer:datas:update")
    public ResultData update(@ModelAttribute @Parameter(hidden = true) DatasEntity datas, HttpServletResponse response, HttpServletRequest request) {
        // update repeats save's validation step for step, so a change to one chain of checks needs
        // the same change in the other to keep both endpoints accepting the same records.
        if (!StringUtil.checkLength(datas.getDatasTable() + "", 0, 255)) {
            return ResultData.build().error(getResString("err.length", getResString("datas.table"), "0", "255"));
        }
        if (datas.getDatasTable() == null) {
            return ResultData.build().error(getResString("err.empty", getResString("datas.table")));
        }
        /**
         * 校验SQL查询属性
         */
        if (datas.getDatasSql() == null) {
            return ResultData.build().error(getResString("err.empty", getResString("datas.sql")));
        }
        /**
         * 校验插入表字段属性
         */
        if (datas.getDatasCol() == null) {
            return ResultData.build().error(getResString("err.empty", getResString("datas.col")));
        }
        /**
         * 去除SQL左右空格，并且转大写进行判断
         */
        String trimDataSqlUpper = datas.getDatasSql().trim().toUpperCase();
        if (!trimDataSqlUpper.startsWith("SELECT")) {
            return ResultData.build().error("SQL只能为SELECT查询语句！");
        }
        /**
         * 判断插入表表名是否正确
         */
        try {
            String testTableSQL = "select count(*) from " + StringUtil.quoteIdentifier(datas.getDatasTable());
            datasBiz.excuteSql(testTableSQL);
        } catch (BadSqlGrammarException e) {
            e.printStackTrace();
            return ResultData.build().error("插入表表名错误，请检查表名是否正确");
        }
        /**
         * 执行SQL查询校验是否有效，并转换JSON数组集合
         */
        try {
            // As in save, the SELECT runs only as a validity test and its rows are not kept.
            datasBiz.excuteSql(datas.getDatasSql());
            List<Map> datasCols = JSONUtil.toList(datas.getDatasCol(), Map.class);
            if (datasCols.isEmpty()) {
                return ResultData.build().error(getResString("err.empty", getResString("datas.col")));
            }
            /**
             * 校验插入表列表数据结构是否一致
             */
            for (Map datasCol : datasCols) {
                if (!(datasCol.keySet().containsAll(Arrays.asList("type", "source", "target")))) {
                    return ResultData.build().error("JSON数据属性配置错误：" + datasCol);
                }
                if ("default".equals(datasCol.get("type"))) {
                    Object value = datasCol.get("value");
                    if (ObjectUtil.isNull(value)) {
                        return ResultData.build().error("JSON数据配置错误，请检查默认值value属性是否配置：" + datasCol);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ResultData.build().error("JSON数据格式错误，请参照JSON格式说明");
        } catch (Exception e) {
            e.printStackTrace();
            return ResultData.build().error("查询数据失败，请检查sql查询是否有效");
        }
        // The row to change is chosen by the id bound from the request, which is not checked for
        // null in this method.
        datasBiz.updateById(datas);
        return ResultData.build().success(datas);
    }

    /**
     * 执行数据迁移
     *
     * @param data     数据转换表
     * @param response
     * @param request
     */
    @Operation(summary = "执行数据迁移接口")
    @Parameter(name = "id", description = "主键ID", required = true, in = ParameterIn.QUERY)
    @PostMapping("transferData")
    @LogAnn(title = "执行数据迁移", businessType = BusinessTypeEnum.OTHER)
    @RequiresPermissions("transfer:datas:transfer")
    @ResponseBody
    public ResultData transferData(@ModelAttribute @Parameter(hidden = true) DatasEntity data, HttpServletResponse response, HttpServletRequest request) {
        // Only the id is taken from the request. The SQL, table and mappings all come from the
        // stored record, so an unsaved edit has no effect on a transfer.
        DatasEntity _data = datasBiz.getById(data.getId());
        if (_data == null) {
            return ResultData.build().error(getResString("err.not.exist", "数据"));
        }
        try {
            // The mappings are parsed before the SELECT runs, so malformed JSON fails without
            // querying. It falls into the general catch below and gets the insert-failed message.
            List<Map> datasCols = JSONUtil.toList(_data.getDatasCol(), Map.class);
            List<Map> datasSqlResult = datasBiz.excuteSql(_data.getDatasSql());
            datasBiz.transferData(_data, datasSqlResult , datasCols);
            // The count reported is the number of rows the SELECT returned, not a count coming
            // back from transferData.
            return ResultData.build().success(datasSqlResult.size());
        } catch (DuplicateKeyException e) {
            e.printStackTrace();
            return ResultData.build().error("请勿重复执行，插入表中的key已经存在");
        } catch (Exception e) {
            e.printStackTrace();
            return ResultData.build().error("插入数据失败，请检查JSON字段是否正确");
        }
    }

}
