// A small working stand-in for the UpdateAppUtils library (packages update, model, listener), written from its callers here.
package model;

/**
 * How the update dialog looks: uiType "CUSTOM" with a layout of the app that holds the views named
 * tv_update_title, tv_update_content, btn_update_sure and (optionally) btn_update_cancel. Any other type, or no
 * layout, gives a plain dialog.
 */
public class UiConfig {

    private String uiType;
    private Integer customLayoutId;

    public String getUiType() {
        return uiType;
    }

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public Integer getCustomLayoutId() {
        return customLayoutId;
    }

    public void setCustomLayoutId(Integer customLayoutId) {
        this.customLayoutId = customLayoutId;
    }
}
