/*
 * Holds an update-check response: a business code, a message and an UpdateInfo payload with app
 * name, version number, APK path, download URL and the must flag.
 */
package com.neusoft.jilinpmi.user.bean;

public class UpdateBean {

    private String busCode;
    private String busMsg;
    private UpdateInfo data;

    public String getBusCode() {
        return busCode;
    }

    public String getBusMsg() {
        return busMsg;
    }

    public UpdateInfo getData() {
        return data;
    }

    /**
     * A non-static inner class, so each instance is bound to an enclosing UpdateBean; only must
     * has a setter, so callers can change it after loading.
     */
    public class UpdateInfo {

        private String appname;
        private String apkpath;
        private String must;
        private String downloadurl;
        private String vsno;   //版本号

        public String getAppname() {
            return appname;
        }

        public String getVsno() {
            return vsno;
        }

        public String getApkpath() {
            return apkpath;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public String getMust() {
            return must;
        }

        public void setMust(String must) {
            this.must = must;
        }
    }
}
