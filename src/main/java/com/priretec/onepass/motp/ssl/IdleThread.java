package com.priretec.onepass.motp.ssl;

/**
 * Thread whose run method does nothing.
 */
class IdleThread extends Thread {
	
	private IdleThread() {
	}

	@Override
	public void run() {
	}
}
