/*
 * Registers the activity as ActivityHolder's current activity when it is created, so code with no
 * activity of its own can reach it. It also offers two helpers: one starts a given intent, and the
 * other asks Android for only those permissions not yet granted.
 */
package com.valsatia.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import util.ActivityHolder;

public class MainActivity extends Activity {
    /**
     * The request code that Android hands back with the permission result for requests made here.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHolder.getInstance().setCurrentActivity(this);
    }

    public void openVideoSelector(Intent intent) {
        startActivity(intent);
    }

    /**
     * Takes the activity and the context separately: the context is used for the checks and the
     * activity for the request. For example, if CAMERA is granted and RECORD_AUDIO is not, only
     * RECORD_AUDIO is requested.
     */
    public void requestAppPermissions(Activity activity, String[] permissions, Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When every permission is already granted, nothing is requested and no dialog appears.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }
}
