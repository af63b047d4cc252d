/*
 * Lets list endpoints take paging from the current request's parameters and then wrap the query
 * result in a PageInfo.
 */
package net.calnovex.basic.util;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 基础工具类
 */
public class BasicUtil {

    /**
     * 按当前请求的pageNo、size开始分页，默认第1页、每页10条
     */
    public static void startPage() {
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        String pageNo = request.getParameter("pageNo");
        String size = request.getParameter("size");
        // PageHelper applies this page to the next MyBatis query on the same thread, so call this
        // right before the list query. For example, size=1 with no pageNo gives page 1 with one
        // row; a non-numeric value throws NumberFormatException.
        PageHelper.startPage(pageNo == null ? 1 : Integer.parseInt(pageNo), size == null ? 10 : Integer.parseInt(size));
    }

    /**
     * 结束分页，返回分页信息
     */
    public static PageInfo endPage(List list) {
        return new PageInfo(list);
    }
}
