/*
 * Holds one SecureRandomSource, created when this class is first initialized.
 */
package com.quarira.transkey.util;

class InstanceHolder
{
	public static final SecureRandomSource INSTANCE = new SecureRandomSource();

	private InstanceHolder()
	{
	}
}
