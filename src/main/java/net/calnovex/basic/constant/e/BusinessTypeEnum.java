/*
 * Lists the kinds of operation the log annotation can tag, with OTHER as its default.
 */
package net.calnovex.basic.constant.e;

/**
 * 业务类型
 */
public enum BusinessTypeEnum {
    INSERT, UPDATE, DELETE, OTHER
}
