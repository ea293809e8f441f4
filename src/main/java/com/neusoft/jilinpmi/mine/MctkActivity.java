/*
 * Sets the layout on create and requests the external storage read and write permissions when
 * either is missing. It also attaches click listeners to two views, the first of which calls
 * getSM2CertWithAttribute. That method moves its work to a new thread and builds a map of
 * certificate subject attributes there. onRequestPermissionsResult handles request code 1. If
 * either permission is denied, it shows a help dialog whose confirm button asks for both
 * permissions again. A further denial therefore lands back in the same method and shows the dialog
 * again until the user grants them or cancels.
 */
package com.neusoft.jilinpmi.mine;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.neusoft.jilinpmi.R;

import java.util.HashMap;
import java.util.Map;

public class MctkActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mctk);
        //判断是否有权限
        if(ActivityCompat.checkSelfPermission(MctkActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(MctkActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            // Both permissions are requested together under code 1, even when only one is missing.
            // This keeps the result order fixed as read first, then write, which the result
            // handler indexes on.
            ActivityCompat.requestPermissions(MctkActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }
        findViewById(R.id.dfjlkj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on the UI thread, but the called method starts a separate thread at once,
                // so the click returns immediately.
                getSM2CertWithAttribute();
            }
        });
        findViewById(R.id.dfjlkj1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 组装证书属性参数
     */
    private void getSM2CertWithAttribute() {
        //异步线程，避免阻塞ui线程
         new Thread(new Runnable() {
            // Each click creates and starts a new Thread, so repeated taps run separate threads.
            // The attribute map exists only inside run.
            @Override
            public void run() {
                //属性参数，由开发者填写属性信息
                Map<String, String> subject_kv = new HashMap<String, String>();
                subject_kv.put("username", "张三");
                subject_kv.put("userassort", "09");
                subject_kv.put("organization", "NHSA");
                subject_kv.put("usercountry", "CN");
                subject_kv.put("PSN_NO", "00000000000000000000");
            }
        }).start();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android delivers when the request is interrupted, counts as
        // denied. Otherwise index 0 is the read result and index 1 the write result, in request
        // order.
        if(requestCode == 1 && (grantResults.length<=0 ||(grantResults[0] != PackageManager.PERMISSION_GRANTED||grantResults[1] != PackageManager.PERMISSION_GRANTED))) {
            // Confirm asks again with code 1, so the result returns to this method. Cancel only
            // closes the dialog and leaves the permissions as they are.
            new AlertDialog.Builder(MctkActivity.this).setTitle("帮助").setMessage("请点击\"设置\"-\"应用权限\"-打开所需权限").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(MctkActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        }
    }
}
