/*
 * Scroll phases of a list; the gesture listener sets TOUCH_SCROLL while a finger drags.
 */
package com.meldaro.mobile.zanlife.view;

/**
 * 滑动状态 空闲，触摸，快速滚动
 */
public enum ScrollState {
    SCROLL_STATE_IDLE,
    SCROLL_STATE_TOUCH_SCROLL,
    SCROLL_STATE_FLING;
}
