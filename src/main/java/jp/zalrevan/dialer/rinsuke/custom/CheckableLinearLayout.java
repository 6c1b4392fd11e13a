/*
 * Keeps its own checked flag and exposes it to the view as the Android state_checked drawable
 * state, so state-list drawables can show whether the layout is checked. setChecked and toggle
 * both call refreshDrawableState. That makes the framework rebuild the state through
 * onCreateDrawableState, which merges the checked entry in.
 */
package jp.zalrevan.dialer.rinsuke.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * チェック状態を変更できるLinearLayoutクラス
 */
public class CheckableLinearLayout extends LinearLayout implements  Checkable {
    private boolean mChecked;
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    public CheckableLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * チェック状態をBoolean値で返します
     * @return チェック状態
     * @see Checkable#isChecked()
     */
    @Override
    public boolean isChecked()
    {
        return mChecked;
    }

    /**
     * チェック状態を設定します
     * @param state 状態をBoolean値によって設定します
     * @see Checkable#setChecked(boolean)
     */
    @Override
    public void setChecked(boolean state) {
        // Nothing is redrawn when the state is unchanged, so repeated setChecked calls with the
        // same value cost nothing.
        if (mChecked != state) {
            mChecked = state;
            refreshDrawableState();
        }
    }

    /**
     * チェック状態を逆転させます
     *
     * @see Checkable#toggle()
     */
    @Override
    public void  toggle() {
        mChecked = ! mChecked;
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for the single entry in
        // CHECKED_STATE_SET.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

}
