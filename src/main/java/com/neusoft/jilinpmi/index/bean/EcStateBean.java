/*
 * Holds a server response with a business code, a message and one EcStateInfo record of auth
 * state, name, mobile, idno, auth code and link URL. There are no setters, so the values are only
 * read after the object is filled.
 */
package com.neusoft.jilinpmi.index.bean;

public class EcStateBean {
    private String busCode;
    private String busMsg;
    private EcStateInfo data;

    public String getBusCode() {
        return busCode;
    }

    public String getBusMsg() {
        return busMsg;
    }

    public EcStateInfo getData() {
        return data;
    }

    /**
     * EcStateInfo is a non-static inner class tied to an enclosing EcStateBean. getData returns
     * null when no record was filled.
     */
    public class EcStateInfo {

        private String authState;
        private String name;
        private String mobile;
        private String idno;
        private String authCode;
        private String linkUrl;

        public String getAuthState() {
            return authState;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getIdno() {
            return idno;
        }

        public String getAuthCode() {
            return authCode;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
