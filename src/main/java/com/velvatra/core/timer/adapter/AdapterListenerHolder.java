/*
 * Mutable holder for a single adapter listener; each set replaces the previous one, and get
 * returns null until one is set.
 */
package com.velvatra.core.timer.adapter;

import com.velvatra.core.api.MCAdapterListener;

public class AdapterListenerHolder {
    private MCAdapterListener listener;

    public final void setAdapterListener(MCAdapterListener listener){
        this.listener = listener;
    }


    public final MCAdapterListener getAdapterListener(){
        return this.listener;
    }
}
