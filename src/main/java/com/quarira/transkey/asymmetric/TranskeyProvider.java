/*
 * Defines a JCA security provider that fills in its own property entries and can be installed once
 * into the JVM-wide provider list. The constructor passes the name, version and info to Provider,
 * then runs registerServices inside a privileged block through ProviderInitializer, so every
 * instance holds its entries from creation. installProvider holds the class lock while it checks
 * and sets the static installed flag. It builds one instance and places it at a position found by
 * scanning for an installed provider with a matching name, or otherwise appends it.
 */
package com.quarira.transkey.asymmetric;

import com.quarira.transkey.pattern.zhanghai.Cell;
import com.quarira.transkey.sha.StringDecoder;

import java.security.AccessController;
import java.security.Provider;
import java.security.Security;

public final class TranskeyProvider extends Provider {
    private final static String emptyValue = "";
	public static final String emptyConstant = "";

	/**
	 * This flag is set only after a successful insert or add, and it is read and written under the
	 * class lock, so repeated calls install at most one instance.
	 */
	private static boolean installed = false;

    // Registers this provider's property entries
    /*package private*/ final void registerServices() {
        // Each key and value is produced at run time by the helpers before Provider.put stores it.
        put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
		put(StringDecoder.decode(""), Cell.unmaskText(""));
    }


    public TranskeyProvider() {
        super("", .1, "");
        AccessController.doPrivileged(new ProviderInitializer(this));
    }

    public static void installProvider() {
        synchronized (TranskeyProvider.class) {
            if (!installed) {
                try {
                    final TranskeyProvider provider = new TranskeyProvider();
                    Provider[] providers = Security.getProviders();
                    // Insert at the index of a matching installed provider, otherwise append
                    for (int index = 0; index < providers.length; index++) {
                        if (providers[index].getName().equals(StringDecoder.decode(""))) {
                            Security.insertProviderAt(provider, index);
                            installed = true;
                            return;
                        }
                    }
                    
                    Security.addProvider(provider);
                    installed = true;
                } catch (SecurityException e) {
                    System.out.println(Cell.unmaskText("") + e );
                }
            }
        }
    }
}
