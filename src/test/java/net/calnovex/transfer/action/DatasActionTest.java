/*
 * Drives the transfer-job HTTP endpoints through MockMvc against a real database, with each test
 * rolled back. Setup ensures two tables exist: t_src, loaded with two rows, and an empty t_dst; it
 * also clears stored jobs. Helpers post form parameters, save a job and return its generated id,
 * and count stored jobs directly. The tests cover paging and ordering, sqlWhere filtering, lookup
 * by id, rejected input on save and update, delete, the row copy itself, and the API docs and HTML
 * pages.
 */
package net.calnovex.transfer.action;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据转换表接口测试，在MariaDB上运行，每个测试结束后回滚
 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class DatasActionTest {

    static final String PATH = "/ms/transfer/datas/";

    /**
     * Every saved job uses this column mapping: id copies id, name goes into title, and note
     * always receives the fixed value. Copying t_src therefore fills t_dst with rows like (1, 甲,
     * 迁移).
     */
    static final String COL = "[{\"type\":\"col\",\"source\":\"id\",\"target\":\"id\"},{\"type\":\"col\",\"source\":\"name\",\"target\":\"title\"},"
            + "{\"type\":\"default\",\"source\":\"\",\"target\":\"note\",\"value\":\"迁移\"}]";

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    @BeforeEach
    void tables() {
        jdbc.execute("create table if not exists t_src (id int primary key, name varchar(50))");
        jdbc.execute("create table if not exists t_dst (id int primary key, title varchar(50), note varchar(50))");
        // The deletes run after the create statements, so each test starts from the same two
        // source rows and no jobs or copied rows, whatever an earlier run left behind.
        jdbc.update("delete from transfer_datas");
        jdbc.update("delete from t_src");
        jdbc.update("delete from t_dst");
        jdbc.update("insert into t_src values (1, '甲'), (2, '乙')");
    }

    ResultActions call(String job, String... params) throws Exception {
        var request = post(PATH + job);
        for (int i = 0; i < params.length; i += 2) {
            // params alternate name and value. A null value leaves that parameter out entirely,
            // which lets the cases test a missing field rather than an empty one.
            if (params[i + 1] != null) {
                request.param(params[i], params[i + 1]);
            }
        }
        return mvc.perform(request);
    }

    String save(String sql) throws Exception {
        String json = call("save", "datasTable", "t_dst", "datasSql", sql, "datasCol", COL)
                .andExpect(jsonPath("$.result").value(true)).andReturn().getResponse().getContentAsString();
        // The test fails unless the save reports success; the new key is then read from data.id in
        // the response body.
        return JsonPath.read(json, "$.data.id");
    }

    int count() {
        return jdbc.queryForObject("select count(*) from transfer_datas", Integer.class);
    }

    @Test
    void listPagesNewestFirst() throws Exception {
        save("select id, name from t_src");
        String newest = save("select id, name from t_src where id = 1");
        // With two jobs and size 1, total counts both while rows holds only one. That row must be
        // the second save, which checks the descending create_date order.
        call("list", "size", "1").andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.rows.length()").value(1))
                .andExpect(jsonPath("$.data.rows[0].id").value(newest));
        // An entity field that matches nothing filters every job out, giving total 0 rather than
        // an error.
        call("list", "datasTable", "other").andExpect(jsonPath("$.data.total").value(0));
    }

    @Test
    void listBySqlWhere() throws Exception {
        save("select id, name from t_src");
        String one = save("select id, name from t_src where id = 1");
        // The filter is raw SQL on column names. Only the second job's SQL ends in id = 1, so
        // exactly one row matches.
        call("list", "sqlWhere", "datas_sql like '%id = 1'").andExpect(jsonPath("$.data.total").value(1))
                .andExpect(jsonPath("$.data.rows[0].id").value(one));
    }

    @Test
    void getById() throws Exception {
        String id = save("select id, name from t_src");
        mvc.perform(get(PATH + "get").param("id", id)).andExpect(jsonPath("$.data.datasSql").value("select id, name from t_src"));
        // Without an id parameter, the endpoint answers with result false.
        mvc.perform(get(PATH + "get")).andExpect(jsonPath("$.result").value(false));
    }

    @Test
    void saveStores() throws Exception {
        save("select id, name from t_src");
        assertEquals(1, count());
    }

    @Test
    void saveAndUpdateRefuseBadInput() throws Exception {
        String id = save("select id, name from t_src");
        // Each case gives table, sql and column JSON, then a fragment of the expected message.
        // Fragments are matched with containsString. A null entry leaves that parameter out, and
        // 256 characters is one more than the stated table-name limit.
        String[][] cases = {
                {"x".repeat(256), "select 1", COL, "插入表长度必须在0到255之间"},
                {null, "select 1", COL, "插入表不能为空"},
                {"t_dst", null, COL, "sql不能为空"},
                {"t_dst", "select 1", null, "插入表字段不能为空"},
                {"t_dst", "delete from t_src", COL, "SQL只能为SELECT查询语句！"},
                {"no_table", "select 1", COL, "插入表表名错误，请检查表名是否正确"},
                {"t_dst x", "select 1", COL, "插入表表名错误"},
                {"t_dst", "select nothing from t_src", COL, "查询数据失败，请检查sql查询是否有效"},
                {"t_dst", "select 1", "{no", "JSON数据格式错误，请参照JSON格式说明"},
                {"t_dst", "select 1", "[]", "插入表字段不能为空"},
                {"t_dst", "select 1", "[{\"type\":\"col\",\"source\":\"id\"}]", "JSON数据属性配置错误"},
                {"t_dst", "select 1", "[{\"type\":\"default\",\"source\":\"\",\"target\":\"id\"}]", "请检查默认值value属性是否配置"}};
        // The same bad inputs go through both save and update, and update targets the job saved
        // above.
        for (String job : new String[]{"save", "update"}) {
            for (String[] c : cases) {
                call(job, "id", id, "datasTable", c[0], "datasSql", c[1], "datasCol", c[2]).andExpect(jsonPath("$.result").value(false))
                        .andExpect(jsonPath("$.msg").value(containsString(c[3])));
            }
        }
        // One job remains with its original SQL, so no rejected save stored a row and no rejected
        // update changed the stored job.
        assertEquals(1, count());
        mvc.perform(get(PATH + "get").param("id", id)).andExpect(jsonPath("$.data.datasSql").value("select id, name from t_src"));
    }

    @Test
    void updateById() throws Exception {
        String id = save("select id, name from t_src");
        // The update replaces the stored fields of this job, and the get that follows returns the
        // new SQL.
        call("update", "id", id, "datasTable", "t_dst", "datasSql", "select id, name from t_src where id = 2", "datasCol", COL)
                .andExpect(jsonPath("$.result").value(true));
        mvc.perform(get(PATH + "get").param("id", id)).andExpect(jsonPath("$.data.datasSql").value("select id, name from t_src where id = 2"));
    }

    @Test
    void deleteByIds() throws Exception {
        String id = save("select id, name from t_src");
        mvc.perform(post(PATH + "delete").contentType(MediaType.APPLICATION_JSON).content("[{\"id\":\"" + id + "\"}]"))
                .andExpect(jsonPath("$.result").value(true));
        assertEquals(0, count());
        // A second delete of the same id no longer finds the row and reports an id error.
        mvc.perform(post(PATH + "delete").contentType(MediaType.APPLICATION_JSON).content("[{\"id\":\"" + id + "\"}]"))
                .andExpect(jsonPath("$.msg").value("主键ID错误"));
    }

    @Test
    void transferData() throws Exception {
        String id = save("select id, name from t_src");
        // data is the number of rows copied, which is two for the two rows in t_src.
        call("transferData", "id", id).andExpect(jsonPath("$.data").value(2));
        // The rows come back as column maps, ordered by id. Their text shows each name moved into
        // title and each note filled from the default value.
        assertEquals("[{id=1, title=甲, note=迁移}, {id=2, title=乙, note=迁移}]", jdbc.queryForList("select * from t_dst order by id").toString());
        // Running the job again meets primary keys already in t_dst and returns the duplicate-key
        // message.
        call("transferData", "id", id).andExpect(jsonPath("$.msg").value("请勿重复执行，插入表中的key已经存在"));
        // An id with no stored job is reported as missing data.
        call("transferData", "id", "none").andExpect(jsonPath("$.msg").value("数据不存在"));
    }

    @Test
    void apiDocs() throws Exception {
        // The OpenAPI document must list the transferData POST under the controller's tag.
        mvc.perform(get("/v3/api-docs")).andExpect(jsonPath("$.paths['/ms/transfer/datas/transferData'].post.tags[0]").value("后台-数据转换表接口"));
    }

    @Test
    void indexPage() throws Exception {
        // The index page must contain a script that fetches list with a pageNo parameter.
        mvc.perform(get(PATH + "index")).andExpect(content().string(containsString("fetch('list?pageNo=")));
    }

    @Test
    void formPage() throws Exception {
        // The form page must contain an input named datasCol.
        mvc.perform(get(PATH + "form")).andExpect(content().string(containsString("name=\"datasCol\"")));
    }
}
