package com.priretec.onepass.motp.authnr.pattern.ui;

import android.content.DialogInterface;

/*
 * 다이얼로그가 dismiss 되었을 때, 패턴 인증 화면을 종료하고 전환될 이전 화면의 설정을 설정한 형태로 변경하기 위한 리스너
 */
class ActivityDismissListener implements DialogInterface.OnDismissListener
{
	final PatternAuthActivity activity;

	ActivityDismissListener(PatternAuthActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		this.activity.finish();
		this.activity.applyTransition();
	}
}
