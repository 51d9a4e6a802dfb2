/*
 * Gives the SDK its own OPProperty type, adding no members.
 */
package com.dalleria.wellavik.onepass.sdk.common;

import com.dalleria.common.property.OPProperty;

public class SdkProperty extends OPProperty {
}
