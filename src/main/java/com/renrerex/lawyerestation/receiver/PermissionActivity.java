/*
 * Asks for the permissions named in the "permissions" string array extra, then closes once the
 * system answers request code 1. The extra must be present, because its length is read at once.
 * checkSelfPermission and requestPermissions need API 23 or later.
 */
package com.renrerex.lawyerestation.receiver;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class PermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String permissions[] = this.getIntent().getStringArrayExtra("permissions");
        // A single ungranted permission is enough to request the whole array, and the break keeps
        // it to one request.
        for (int i = 0; i < permissions.length; i++) {
            if(this.checkSelfPermission(permissions[i])!= PackageManager.PERMISSION_GRANTED){
                requestPermissions(permissions,1);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                boolean isAllGranted = false;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        //只要有一个权限授权成功，就置为true
                        isAllGranted = true;
                    }
                }
                if (isAllGranted){
                    Log.w("PermissionActivity","Permissions granted:");
                }
                // Closes whatever the answer was, so this screen lasts only through the system
                // prompt.
                this.finish();
                break;
            default:
                break;
        }
    }
}
