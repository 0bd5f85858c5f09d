/*
 * Passes local status broadcasts on to registered handlers. One shared receiver registers itself
 * with LocalBroadcastManager for the APIManager.Broadcast action when a handler is added. It
 * unregisters once the last handler is removed. Each broadcast reaches a handler only through an
 * extra keyed by the class name of a service that handler declares.
 */
package com.galmetor.sportsdaytalk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmetor.sportsdaytalk.GalvestonApplication;

import java.util.ArrayList;
import java.util.List;

public class APIUpdateStatusReceiver extends BroadcastReceiver {

    private static APIUpdateStatusReceiver instance;

    private List<APIUpdateHandler> apiUpdateHandlers;
    private boolean isRegistered = false;

    public static APIUpdateStatusReceiver getInstance() {
        if ( instance == null ) {
            instance = new APIUpdateStatusReceiver();
        }

        return instance;
    }

    /**
     * Duplicates are not checked, so adding one handler twice makes it receive each status twice.
     */
    public void addHandler(APIUpdateHandler handler) {
        apiUpdateHandlers.add(handler);

        if ( isRegistered == false && !apiUpdateHandlers.isEmpty() ) {
            IntentFilter intentFilter = new IntentFilter(APIManager.Broadcast);
            LocalBroadcastManager.getInstance(GalvestonApplication.getInstance().getApplicationContext()).registerReceiver(this, intentFilter);
            isRegistered = true;
        }
    }

    public void removeHandler(APIUpdateHandler handler) {
        apiUpdateHandlers.remove(handler);

        if ( isRegistered && apiUpdateHandlers.isEmpty() ) {
            LocalBroadcastManager.getInstance(GalvestonApplication.getInstance().getApplicationContext()).unregisterReceiver(this);
            isRegistered = false;
        }
    }

    private APIUpdateStatusReceiver() {
        apiUpdateHandlers = new ArrayList<>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A handler may be called several times for one broadcast, once for each of its services
        // that has a status extra in the intent.
        for ( APIUpdateHandler handler : apiUpdateHandlers ) {
            for ( Class serviceClass : handler.getAssociatedServices() ) {
                String className = serviceClass.getName();
                String status = intent.getStringExtra(className);
                if ( status != null ) {
                    handler.handleStatus(status, className, intent.getExtras());
                }
            }
        }
    }

    /**
     * getAssociatedServices decides which extras apply to a handler, and handleStatus receives the
     * status, the service class name and all extras.
     */
    public interface APIUpdateHandler {
        Class[] getAssociatedServices();
        void handleStatus(String status, String serviceName, Bundle intentExtras);
    }

}
