package com.priretec.lockmodule.core;

import android.os.Bundle;

/**
 * 인증 과정의 메시지와 인증 결과를 전달받는 콜백 인터페이스입니다.
 */

public interface AuthenListener {

    /**
     * 인증 결과 전달 콜백
     *
     * @param success  인증 성공 여부
     * @param action   수행된 작업 종류
     * @param kindType 인증 방식 종류
     * @param extras   추가 데이터
     */
    boolean AuthenResult(boolean success, int action, int kindType, Bundle extras);

    /**
     * 인증 과정에서 발생한 메시지 전달 콜백
     *
     * @param messageCode    메시지 코드
     * @param messageString  메시지 문자열
     * @param patternCount   횟수 값
     */
    boolean AuthenMessage(int messageCode, String messageString, int patternCount);
}
