/*
 * Forwards every broadcast it receives, whatever its action or extras, to one optional listener as
 * a bare change notice, and does nothing when no listener is set.
 */
package com.galmetor.sportsdaytalk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadsetConnectionReceiver extends BroadcastReceiver {

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface HeadsetConnectionListener
    {
        void headsetConnectionDidChange();
    }

    private HeadsetConnectionListener headsetConnectionListener;

    public void setHeadsetConnectionListener(HeadsetConnectionListener headsetConnectionListener) {
        this.headsetConnectionListener = headsetConnectionListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (headsetConnectionListener != null)
        {
            headsetConnectionListener.headsetConnectionDidChange();
        }
    }
}
