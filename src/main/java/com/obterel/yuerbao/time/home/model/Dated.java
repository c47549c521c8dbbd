/*
 * Common contract for items that expose a long date value.
 */
package com.obterel.yuerbao.time.home.model;

/**
 * 带日期数据
 *
 */
public interface Dated {
    long getDate();
}
