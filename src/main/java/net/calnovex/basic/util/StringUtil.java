/*
 * Provides string helpers for length checks and backtick quoting of table names.
 */
package net.calnovex.basic.util;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * 校验字符串长度是否在min与max之间（含）
     */
    public static boolean checkLength(String str, int min, int max) {
        return str.length() >= min && str.length() <= max;
    }

    /**
     * 按MariaDB标识符加引号：各段以`括起，段内`写作``，如 db.t 得到 `db`.`t`
     */
    public static String quoteIdentifier(String name) {
        // Backticks are doubled before dots are split, so a`b gives `a``b`. In the other order,
        // the backticks added around dots would be doubled too.
        return "`" + name.replace("`", "``").replace(".", "`.`") + "`";
    }
}
