package in.tank.corp.proximitypro;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * MarshMallowPermission
 * <hr>
 * <b>Note: This class is used to check whether all the required runtime permission Marsh Mallow
 * is declared in the AndroidMainifest and is ask during runtime
 * This class contains the all the unique and required permission by the application.
 */
public class MarshMallowPermission
{

    /**
     * Used both for the permission check and for the request, so it must be the live Activity
     * passed to the constructor.
     */
    Activity activity;//context of activity
    //method to check if all the permission are granted or not
    public boolean checkAllPermission()
    {
        // Install-time entries such as INTERNET or VIBRATE report as granted, so the result
        // depends on the runtime ones such as CAMERA, READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE.
        for(String perm:PERMISSIONS)
        {
            //if any one of the permission is not granted then it will return false
            if(ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        //if all permission are granted then return true
        return true;
    }

    //method to ask for all the permission required by the application
    public void requestAllPermission()
    {
        //asking all the list of permission
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 0);
    }

    //initialize all the permission required by the application
    public final String[] PERMISSIONS={
            "android.permission.BLUETOOTH_ADMIN",
            "android.permission.BLUETOOTH",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.CHANGE_WIFI_STATE",
            "android.permission.CHANGE_NETWORK_STATE",
            "android.permission.INTERNET",
            "android.permission.CAMERA",
            "android.permission.FLASHLIGHT",
            "android.permission.READ_PHONE_STATE",
            "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.DISABLE_KEYGUARD",
            "android.permission.VIBRATE",
            "android.permission.WAKE_LOCK",
            "android.permission.KILL_BACKGROUND_PROCESSES"};

    //returns the object of MarshMallowPermission by initializing the context with the give parameter
    public  MarshMallowPermission(Activity activity)
    {
        // requestAllPermission uses request code 0, so results come back to this activity's
        // onRequestPermissionsResult with code 0.
        this.activity=activity;
    }

}
