/*
 * Hosts the barcode scan fragment inside the camera layout's preview container on API 21 and
 * later.
 */
package com.telradex.android.imaging.scan;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telradex.android.imaging.R2;

@TargetApi(21)
public class CameraActivityLollipop extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.Layout.activity_camera);
        // The fragment is added only on first creation, because on recreation the fragment manager
        // restores the existing one and replacing it would discard that state.
        if (null == savedInstanceState) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R2.Id.camera_preview, BarcodeScanFragment.newInstance())
                    .commit();
        }
    }

}
