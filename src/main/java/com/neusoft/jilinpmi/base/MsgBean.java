/*
 * Holds the parsed busData of the message calls. busCode and busMsg report the business outcome,
 * and data lists one MsgInfo per message with its id, creation time, read flag and linked page.
 */
package com.neusoft.jilinpmi.base;

import java.util.List;

/**
 * busData of queryMsg / updateMsg: the payment messages (orders) of the user.
 */
public class MsgBean {

    private String busCode;
    private String busMsg;
    /**
     * Stays null when the reply carries no data field, so check it before iterating.
     */
    private List<MsgInfo> data;

    public String getBusCode() {
        return busCode;
    }

    public String getBusMsg() {
        return busMsg;
    }

    public List<MsgInfo> getData() {
        return data;
    }

    public class MsgInfo {

        private String rid;
        private String orderCreateTime;
        private String isRead;      //"0" 未读
        private String redirectUrl; //支付页面

        public String getRid() {
            return rid;
        }

        public String getOrderCreateTime() {
            return orderCreateTime;
        }

        public String getIsRead() {
            return isRead;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }
}
