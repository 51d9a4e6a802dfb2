package com.priretec.onepass.motp.authnr.pattern.ui.patternlock;

import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.priretec.onepass.motp.crypto.Sha1Digest;
import com.priretec.onepass.motp.sdk.R;

import java.util.HashMap;
import java.util.List;

/** 앱 접근성을 높이기 위한 탐색 함수 */
public final class PatternExploreHelper extends ExploreByTouchHelper {

    private Rect bounds;
    private HashMap<Integer, CellInfo> cellInfos;
    final PatternView patternView;

    public PatternExploreHelper(final PatternView patternView, final View host) {
        super(host);

        this.bounds = new Rect();
        this.cellInfos = new HashMap<Integer, CellInfo>();
        this.patternView = patternView;
    }

    /**
     * 지정된 x,Y 좌표의 가상 뷰 Id 를 결정 함
     *
     * @param x : view 좌표 x
     * @param y : view 좌표 Y
     * @return : 해당 지점의 가상 View ID , 찾을 수 없을 때 Integer.MIN_VALUE 리턴
     */
    @Override
    protected int getVirtualViewAt(float x, float y) {
        return getCellIndexAt(x, y);
    }


    /**
     * 패턴 입력 중일 때 모든 셀의 가상 뷰 Id 를 리스트에 추가
     *
     * @param virtualViewIds : 가상 뷰 Id 리스트
     */
    @Override
    protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        if (!this.patternView.patternInProgress) {
            return;
        }

        for (int i = 1; i < this.patternView.rowCount * this.patternView.columnCount + 1; i++) {
            if (!this.cellInfos.containsKey(i)) {
                CharSequence target = this.getCellDescription(i);
                final CellInfo ci = new CellInfo(this, target);

                this.cellInfos.put(i, ci);

            }

            virtualViewIds.add(i);
        }
    }

    /**
     * 가상 뷰의 텍스트를 이벤트에 채움
     *
     * @param virtualViewId View Id 에 대한 Text 를 채움
     * @param event : 텍스트를 채울 이벤트 컨테이너
     */
    @Override
    protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
        if (this.cellInfos.containsKey(virtualViewId)) {
            CharSequence s = this.cellInfos.get(virtualViewId).text;
            List<CharSequence> text = event.getText();
            text.add(s);
        }

    }

    @Override
    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(host, event);

        if (this.patternView.patternInProgress == true) {
            return;
        }

        if (this.patternView.descriptionSuppressed == false) {
            event.setContentDescription(this.patternView.getContext().getText(R.string.pat_pd_pattern_area));
        } else {
            this.patternView.descriptionSuppressed = false;
        }
    }

    /**
     * 지정된 가상 뷰 ID에 대한 노드 정보를 채움
     *
     * @param virtualViewId : 지정된 가상 뷰의 ID.
     * @param accessibilityNodeInfoCompat : 발행할 노드 정보 컨테이너
     */
    @Override
    protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {

        accessibilityNodeInfoCompat.setText(this.getCellDescription(virtualViewId));
        accessibilityNodeInfoCompat.setContentDescription(this.getCellDescription(virtualViewId));
        if (this.patternView.patternInProgress) {
            accessibilityNodeInfoCompat.setFocusable(true);
            if (this.isCellEnabled(virtualViewId)) {
                accessibilityNodeInfoCompat.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                accessibilityNodeInfoCompat.setClickable(this.isCellEnabled(virtualViewId));
            }
        }
        accessibilityNodeInfoCompat.setBoundsInParent(this.getCellBounds(virtualViewId));
    }

    /**
     * 아직 그려지지 않은 패턴셀 검사
     *
     * @param virtualViewId : 패턴 셀 Id
     * @return : 패턴 셀이 아직 그려지지 않았으면 True , 아니면 false
     */
    private boolean isCellEnabled(final int virtualViewId) {
        if (virtualViewId == Integer.MIN_VALUE) {
            return false;
        }
        int row = (virtualViewId - 1) / this.patternView.columnCount;
        int col = (virtualViewId - 1) % this.patternView.columnCount;
        return !this.patternView.drawnCells[row][col];
    }

    /**
     * 지정된 가상 뷰에서 지정된 작업을 수행한다. 클릭 작업만 처리
     *
     * @param virtualViewId : 작업을 수행할 가상 뷰 Id
     * @param action : 수행할 작업
     * @param args : 일부 동작의 선택 인수
     * @return : 작업을 처리한 경우 true
     */
    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle args) {
        switch (action) {
            case AccessibilityNodeInfo.ACTION_CLICK:
                return this.invalidateAndNotify(virtualViewId);
            default:
                return false;
        }
    }

    /**
     * 가상 뷰를 갱신하고 <code>AccessibilityEvent.TYPE_VIEW_CLICKED</code> 이벤트 전송
     *
     * @param virtualViewId : 대상 가상 뷰 Id
     * @return 항상 true
     */
    boolean invalidateAndNotify(int virtualViewId) {
        this.invalidateVirtualView(virtualViewId);

        this.sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_CLICKED);
        return true;

    }

    /**
     * 지정한 패턴영역의 Bound 를 얻는 함수
     *
     * @param virtualViewId 지정된 가상 보기의 Id
     * @return 셀 영역
     */
    private Rect getCellBounds(int virtualViewId) {
        int row = (virtualViewId - 1) / this.patternView.columnCount;
        int col = (virtualViewId - 1) % this.patternView.columnCount;
        float centerX = this.patternView.getCenterXForColumn(col);
        float centerY = this.patternView.getCenterYForRow(row);
        float cellHeight = this.patternView.cellHeight * this.patternView.hitFactor * 0.5f;
        float cellWidth = this.patternView.cellWidth * this.patternView.hitFactor * 0.5f;
        this.bounds.left = (int) (centerX - cellWidth);
        this.bounds.right = (int) (centerX + cellWidth);
        this.bounds.top = (int) (centerY - cellHeight);
        this.bounds.bottom = (int) (centerY + cellHeight);
        return this.bounds;
    }

    /** 설정값 또는 헤드셋 연결 여부 */
    private boolean isAudioOutputActive() {
        boolean settingEnabled = Settings.Secure.getInt(
                this.patternView.getContext().getContentResolver(), Sha1Digest.unscramble(""), 0) != 0;

        boolean headset = this.patternView.audioManager != null && (this.patternView.audioManager.isWiredHeadsetOn() || this.patternView.audioManager.isBluetoothA2dpOn());

        return settingEnabled || headset;
    }

    /** 셀 설명 (빈 문자열) */
    private CharSequence getCellDescription(final int virtualViewId) {
        this.patternView.getResources();
        return "";
    }

    /**
     * 지정한 x,Y 좌표의 가상 Cell Id
     *
     * @param x 좌표 X
     * @param y 좌표 Y
     * @return 해당 위치의 아직 그려지지 않은 셀 Id. 없으면 Integer.MIN_VALUE return
     */
    private int getCellIndexAt(final float x, final float y) {

        final int row = this.patternView.getRowHit(y);

        if (row < 0) {
            return Integer.MIN_VALUE;
        }
        final int col = this.patternView.getColumnHit(x);

        if (col < 0) {
            return Integer.MIN_VALUE;
        }

        final boolean ignoring = this.patternView.drawnCells[row][col];

        final int virtualId = row * this.patternView.columnCount + col + 1;

        return ignoring ? Integer.MIN_VALUE : virtualId;
    }
}
