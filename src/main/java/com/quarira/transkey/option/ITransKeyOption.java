package com.quarira.transkey.option;

/** Marker for keypad views that take TransKey options. */
public interface ITransKeyOption {
}
