package com.welreZo.ble;

import android.app.Activity;

import com.welreZo.MainActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Service for DFU Bootloader
 */
public class DfuService extends DfuBaseService {
    /**
     * Activity the DFU notification opens when tapped: the app's launcher screen.
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return MainActivity.class;
    }
}
