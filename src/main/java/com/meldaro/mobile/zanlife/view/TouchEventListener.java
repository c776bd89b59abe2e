/*
 * Contract for receiving a MotionEvent together with a caller-chosen String tag.
 */
package com.meldaro.mobile.zanlife.view;

import android.view.MotionEvent;

/**
 * 接受触控动作
 */
public interface TouchEventListener {
    public void onTouchWithTag(MotionEvent event, String tag);
}
