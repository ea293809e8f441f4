// A small working stand-in for the UpdateAppUtils library (packages update, model, listener), written from its callers here.
package model;

/**
 * How the update behaves.
 */
public class UpdateConfig {

    /** Ask before downloading when the active network is not Wi-Fi. */
    private boolean checkWifi;
    /** Small icon of the download notification (0: the system's download icon). */
    private int notifyImgRes;
    /** A forced update: the dialog cannot be dismissed and stays up while downloading. */
    private boolean force;

    public boolean isCheckWifi() {
        return checkWifi;
    }

    public void setCheckWifi(boolean checkWifi) {
        this.checkWifi = checkWifi;
    }

    public int getNotifyImgRes() {
        return notifyImgRes;
    }

    public void setNotifyImgRes(int notifyImgRes) {
        this.notifyImgRes = notifyImgRes;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
