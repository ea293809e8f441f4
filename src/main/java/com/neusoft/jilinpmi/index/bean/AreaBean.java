/*
 * Holds a server response made of a business code, a message and a list of AreaInfo entries. Every
 * field has only a getter, except each entry's selected flag, which can be set.
 */
package com.neusoft.jilinpmi.index.bean;

import java.util.List;

public class AreaBean {

    private String busCode;
    private String busMsg;
    private List<AreaInfo> data;
    public String getBusCode() {
        return busCode;
    }

    public String getBusMsg() {
        return busMsg;
    }

    public List<AreaInfo> getData() {
        return data;
    }

    /**
     * AreaInfo is a non-static inner class, so each instance belongs to an enclosing AreaBean.
     * Only selected has a setter; id, title and disable stay as they were filled.
     */
    public class AreaInfo {

        private String id;
        private String title;
        private String disable;
        private boolean selected;
        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDisable() {
            return disable;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
