package net.calnovex.basic.bean;

import java.util.List;

/**
 * 分页列表：{"rows":[…],"total":N}
 *
 * @param rows  当前页数据
 * @param total 总记录数
 */
public record EUListBean(List rows, int total) {
}
