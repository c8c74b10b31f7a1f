package com.velvatra.core.util;

import com.velvatra.core.api.MCMediationAdapter;

import java.lang.reflect.Constructor;

/**
 * Factory class to create an instance of mediated adapter. The adapter instance creation is done with reflection.
 */
public final class MediationAdapterFactory {
    /**
     * Returns null for a null name or on any failure to find, access or build the class, including
     * when it has no no-argument constructor.
     */
    public static MCMediationAdapter loadAdapter(String className) {
        if (className != null) {
            try {
                Constructor<?> adapterConstructor = Class.forName(className).getDeclaredConstructor();
                // Allows adapters whose no-argument constructor is not public.
                adapterConstructor.setAccessible(true);
                return (MCMediationAdapter) adapterConstructor.newInstance();
            } catch (Throwable ignore) {
                return null;
            }
        }
        return null;
    }
}
