package com.neusoft.jilinpmi.utils;

import android.widget.Toast;

import com.neusoft.jilinpmi.application.SZApplication;

public class ToastUtils {


    private static Toast makeText;

    /**
     * 吐丝
     *
     * @param text
     */
    public static void makeText(CharSequence text){
        try {
            if (makeText == null) {
                makeText = Toast.makeText(SZApplication.getContext(), text, Toast.LENGTH_SHORT);
            }
            makeText.setText(text);
            makeText.setDuration(Toast.LENGTH_SHORT);
            makeText.show();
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
            if (makeText == null) {
                makeText = Toast.makeText(SZApplication.getContext(), id, Toast.LENGTH_SHORT);
            }
            makeText.setText(id);
            makeText.setDuration(Toast.LENGTH_SHORT);
            makeText.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 取消吐丝
     */
    public static void cancel(){
        try {
            if (makeText != null) {
                makeText.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
