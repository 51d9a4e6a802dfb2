package com.priretec.onepass.motp.authnr.pattern.ui.widget;

/**
 * 바이트 처리를 위한 인터페이스
 * 
 */
public interface ByteProcessor {

	int process(byte[] data);
}
