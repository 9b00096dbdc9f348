package com.welreZo.ble;

import android.app.Activity;
import android.app.ListActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Service for DFU Bootloader
 */
public class DfuService extends DfuBaseService {
    /**
     * Activity the DFU notification opens when tapped.
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return ListActivity.class;
    }
}
