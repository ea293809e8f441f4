// A small working stand-in for the UpdateAppUtils library (packages update, model, listener), written from its callers here.
package model;

/**
 * How the update dialog looks: a layout of the app that holds the views named tv_update_title, tv_update_content,
 * btn_update_sure and (optionally) btn_update_cancel.
 */
public class UiConfig {

    /**
     * Always shown: setUiType keeps nothing, unlike the library's switch on type.
     */
    private Integer customLayoutId;

    /** The callers always pick "CUSTOM", the only type this stand-in shows. */
    public void setUiType(String uiType) {
    }

    public Integer getCustomLayoutId() {
        return customLayoutId;
    }

    public void setCustomLayoutId(Integer customLayoutId) {
        this.customLayoutId = customLayoutId;
    }
}
