/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalleria.common.property;

public class OPProperty {
}
