/*
 * Gson fills the fields by name, so they keep the JSON's snake_case keys. Callers compare
 * getCertify_state() with "SUCCESS" and read getUserInfo().getToken(); userInfo stays null when
 * the text lacks it.
 */
package com.neusoft.jilinpmi.user.bean;

/**
 * Face check result, read by Gson from the JSON text that alipayVerificationQuery returns as its
 * data. certify_state "SUCCESS" means the check passed.
 */
public class VerifyBean {

    private String certify_state;
    private String alive_photo;
    private UserInfo userInfo;

    public String getCertify_state() {
        return certify_state;
    }

    public String getAlive_photo() {
        return alive_photo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public class UserInfo {

        private String token;

        public String getToken() {
            return token;
        }
    }
}
