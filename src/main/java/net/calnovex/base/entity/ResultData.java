/*
 * Builds a response body fluently: build(), then success or error. Each call sets the result flag,
 * adds data or msg if given, and returns the same instance for chaining.
 */
package net.calnovex.base.entity;

import java.util.HashMap;

/**
 * 接口返回结果：{"result":true,"data":…} 或 {"result":false,"msg":"…"}
 */
public class ResultData extends HashMap<String, Object> {

    public static ResultData build() {
        return new ResultData();
    }

    public ResultData success() {
        put("result", true);
        return this;
    }

    /**
     * Passing null still stores a data key, with null as its value.
     */
    public ResultData success(Object data) {
        put("data", data);
        return success();
    }

    public ResultData error() {
        put("result", false);
        return this;
    }

    public ResultData error(String msg) {
        put("msg", msg);
        return error();
    }
}
