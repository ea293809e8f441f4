/*
 * Callers check getCode() first, then getBusData().getBusCode(), and read getData() only after
 * both succeed; T fixes the payload type when the call is declared with one.
 */
package com.neusoft.jilinpmi.base;

/**
 * Server reply {"code","msg","busData":{"busCode","busMsg","data"}}. code 0 means the call went
 * through (41: not logged in); busCode "0" means the business step succeeded. Used raw, the data
 * is read as Object (a JSON string arrives as a String).
 */
public class BaseResult<T> {

    private int code;
    private String msg;
    private BusData<T> busData;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public BusData<T> getBusData() {
        return busData;
    }

    /**
     * Static nested, so it can be created without an outer BaseResult instance.
     */
    public static class BusData<T> {

        /**
         * A String, so compare it with "0".equals(...), not ==.
         */
        private String busCode;
        private String busMsg;
        private T data;

        public String getBusCode() {
            return busCode;
        }

        public String getBusMsg() {
            return busMsg;
        }

        public T getData() {
            return data;
        }
    }
}
