/*
 * Shows short toasts through one shared Toast built on the application context, so a new message
 * replaces the text of the current toast instead of queuing another.
 */
package com.neusoft.jilinpmi.utils;

import android.widget.Toast;

import com.neusoft.jilinpmi.application.SZApplication;

public class ToastUtils {


    /**
     * Created lazily by the first makeText call and kept afterwards, even after cancel.
     */
    private static Toast toast;

    /**
     * 吐丝
     *
     * @param text
     */
    public static void makeText(CharSequence text){
        try {
            if (toast == null) {
                toast = Toast.makeText(SZApplication.getContext(), text, Toast.LENGTH_SHORT);
            }
            // The text is set again because an existing instance still holds the previous message.
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 吐丝
     *
     * @param id
     */
    public static void makeText(int id){
        try {
            if (toast == null) {
                toast = Toast.makeText(SZApplication.getContext(), id, Toast.LENGTH_SHORT);
            }
            toast.setText(id);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 取消吐丝
     */
    public static void cancel(){
        try {
            if (toast != null) {
                toast.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
