/*
 * Keeps the player out of the splash screen until four runtime permissions are granted. On API 23
 * and later with any of them missing, onCreate starts a background thread that keeps re-checking
 * and launches SplashLogo once all four are held. It also shows a dialog whose buttons either
 * request the permissions or finish the activity. On older systems, or when everything is already
 * granted, it forwards to SplashLogo at once. onStop finishes the activity, so it does not stay
 * behind once hidden.
 */
package com.jalnomex.sprinkle;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class Authority extends Activity {
    /**
     * Array handed to requestPermissions; it holds the same four permissions as per in a different
     * order.
     */
    private String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SEND_SMS,
    };
        /**
         * Array used for every grant check; order does not matter because hasPermission needs all
         * four granted.
         */
        String[] per = {Manifest.permission.SEND_SMS,Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private Thread thread ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves the layout named "authority" in this package by name at runtime instead of
        // through a generated R constant.
        setContentView(getResources().getIdentifier("authority","layout",getPackageName()));

        // The polling thread and both direct paths share this one intent.
        final Intent intent=new Intent(this,SplashLogo.class);
        // Polls until the permissions are granted, then moves on to the splash screen
        Runnable authRunnable=new Runnable() {
                    @Override
                    public void run() {
                        // Re-checks with no delay between passes and ends only through the return
                        // after all four are granted.
                        while(true){
                            boolean hasPermission=hasPermission(Authority.this,per);
                            if(hasPermission){
                                startActivity(intent);
                                return;
                            }
                        }
                    }
                };

        thread=new Thread(authRunnable);
        // 6.0(API 23)才加入的运行时权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = hasPermission(this,per);
            if (!hasPermission) {
                // Started before the dialog so a grant made through the system prompt is picked up
                // without any result callback.
                thread.start();
                int themeVersion = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    themeVersion = android.R.style.Theme_Material_Dialog_Alert;
                }
                final AlertDialog dialog = new AlertDialog.Builder(this, themeVersion).create();
                dialog.setTitle("您必须授权以下权限方可继续游戏");
                dialog.setMessage("·读取手机的设备信息\n·读写手机储存\n·发送短信");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only raises the system prompt; the outcome is noticed by the polling
                        // thread, not here.
                        getAuth();
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                // Outside touches no longer dismiss the dialog; the back key is not affected by
                // this call.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                Log.d("anoithe", "Is not has permission");
                startActivity(intent);
                this.finish();
            }
        } else {
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Returns true only when the first four entries are all PERMISSION_GRANTED; the array must
     * hold at least four entries or indexing throws.
     */
    public static boolean hasPermission(Context context,String[] permission){
        int result1=context.checkCallingOrSelfPermission(permission[0]);
        int result2=context.checkCallingOrSelfPermission(permission[1]);
        int result3=context.checkCallingOrSelfPermission(permission[2]);
        int result4=context.checkCallingOrSelfPermission(permission[3]);
        if(result1 == PackageManager.PERMISSION_GRANTED&&result2 == PackageManager.PERMISSION_GRANTED&&result3 == PackageManager.PERMISSION_GRANTED&&result4 == PackageManager.PERMISSION_GRANTED){
            return  true;
        }else{
            return false;
        }
    }
    private void getAuth()
    {
        // The request code is not read back anywhere in this class.
        ActivityCompat.requestPermissions(Authority.this, permissions, 321);
    }
    @Override
    public void onStop(){
        super.onStop();
        // Finishing on stop removes this screen from the back stack once SplashLogo covers it.
        finish();
    }
}
