package com.quarira.transkey;

/** Per-key notification: 0 = key added, 1 = backspace, 2 = cleared, -1 = clear button. */
public interface ITransKeyActionListenerEx {
	void input(int type);
}
