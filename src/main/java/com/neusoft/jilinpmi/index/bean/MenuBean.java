/*
 * Holds a server response whose data is a list of AppMenu groups. Each group carries a modelType
 * and its own list of MenuInfo entries, so a caller walks from MenuBean to each AppMenu and then
 * to its models. All three levels expose getters only, and every MenuInfo value is returned as
 * stored, with no defaults.
 */
package com.neusoft.jilinpmi.index.bean;

import java.util.List;

public class MenuBean {
    private String busCode;
    private String busMsg;
    private List<AppMenu> data;

    public String getBusCode() {
        return busCode;
    }

    public String getBusMsg() {
        return busMsg;
    }

    public List<AppMenu> getData() {
        return data;
    }

    /**
     * AppMenu is a non-static inner class, so each group needs an enclosing MenuBean instance.
     */
    public class AppMenu {
        private String modelType;
        private List<MenuInfo> models;

        public String getModelType() {
            return modelType;
        }

        public List<MenuInfo> getModels() {
            return models;
        }

        /**
         * MenuInfo is nested one level deeper, so an instance needs an AppMenu, which in turn
         * needs a MenuBean. Any value absent when the object was filled comes back as null.
         */
        public class MenuInfo {

            private String id;
            private String title;
            private String cont;
            private String ico;
            private String type;
            private String area;
            private String url;
            private String style;
            private String isidno;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getCont() {
                return cont;
            }

            public String getIco() {
                return ico;
            }

            public String getUrl() {
                return url;
            }

            public String getType() {
                return type;
            }

            public String getArea() {
                return area;
            }

            public String getStyle() {
                return style;
            }

            public String getIsidno() {
                return isidno;
            }
        }
    }
}
