package com.priretec.lockmodule.core;

import android.os.Bundle;

public interface PatternResultListener {

    /**
     * 패턴 관련 결과를 수신하는 콜백 메소드입니다.
     *
     * @param result     결과 코드
     * @param data       전달된 데이터
     * @param length     길이 값
     * @param extra      추가 정보
     */
    boolean patternResult(int result, byte[] data, short length, Bundle extra);
}
