/*
 * Server reply whose busData is parsed directly as T, so the bean itself holds busCode, busMsg and
 * its data. Unlike BaseResult, no fixed wrapper sits in between.
 */
package com.neusoft.jilinpmi.base;

/**
 * Server reply {"code","msg","busData"} whose busData is a bean that carries busCode, busMsg and
 * its own typed data (AreaBean, MenuBean, UserBean, MsgBean, ...).
 */
public class BaseDataResult<T> {

    private int code;
    private String msg;
    private T busData;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getBusData() {
        return busData;
    }
}
