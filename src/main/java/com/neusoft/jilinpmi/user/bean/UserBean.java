/*
 * Holds a user response: a business code, a message and a UserInfo payload with the person's
 * names, ID fields, token, auth code, expiry and insurance area. ZxzhActivity reads certno and
 * psnName from the stored UserInfo to request a certify id.
 */
package com.neusoft.jilinpmi.user.bean;

public class UserBean {

    private String busCode;
    private String busMsg;
    private UserInfo data;

    public String getBusCode() {
        return busCode;
    }

    public String getBusMsg() {
        return busMsg;
    }

    public UserInfo getData() {
        return data;
    }

    /**
     * A non-static inner class tied to an enclosing UserBean. Only insuAdmdvs, expire, authcode
     * and isEcState have setters; the other fields have getters only.
     */
    public class UserInfo {

        private String name;
        private String idcode;
        private String psnName;
        private String certno;
        private String token;
        private String authcode;
        private String isEcState;
        /**
         * A primitive long, so it reads 0 when never set, unlike the String fields, which read
         * null.
         */
        private long expire;
        private String insuAdmdvs;

        private String user_id; //用户标识

        public String getInsuAdmdvs() {
            return insuAdmdvs;
        }

        public void setInsuAdmdvs(String insuAdmdvs) {
            this.insuAdmdvs = insuAdmdvs;
        }

        public long getExpire() {
            return expire;
        }

        public void setExpire(long expire) {
            this.expire = expire;
        }

        public String getAuthcode() {
            return authcode;
        }

        public void setAuthcode(String authcode) {
            this.authcode = authcode;
        }

        public String getIdcode() {
            return idcode;
        }

        public String getName() {
            return name;
        }

        public String getPsnName() {
            return psnName;
        }

        public String getCertno() {
            return certno;
        }

        public String getToken() {
            return token;
        }

        public String getIsEcState() {
            return isEcState;
        }

        public void setIsEcState(String isEcState) {
            this.isEcState = isEcState;
        }

        public String getUser_id() {
            return user_id;
        }
    }
}
