/*
 * Wraps the provider's service registration as a privileged action, so the provider constructor
 * can run it through AccessController.doPrivileged.
 */
package com.quarira.transkey.asymmetric;

import java.security.PrivilegedAction;

class ProviderInitializer implements PrivilegedAction<Void> {
    final TranskeyProvider provider;

    @Override
    public Void run() {
        provider.registerServices();
        return null;
    }

    ProviderInitializer(TranskeyProvider provider) {
        this.provider = provider;
    }
}
