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
}
