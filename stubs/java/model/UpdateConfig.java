// A small working stand-in for the UpdateAppUtils library (packages update, model, listener), written from its callers here.
package model;

/**
 * How the update behaves.
 */
public class UpdateConfig {

    /** Ask before downloading when the active network is not Wi-Fi. */
    private boolean checkWifi;

    public boolean isCheckWifi() {
        return checkWifi;
    }

    public void setCheckWifi(boolean checkWifi) {
        this.checkWifi = checkWifi;
    }

    /** Icon of the library's download notification; this stand-in shows the progress on the dialog instead. */
    public void setNotifyImgRes(int notifyImgRes) {
    }
}
