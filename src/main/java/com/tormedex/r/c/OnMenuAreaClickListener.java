/*
 * Single-method callback that the reading view invokes when its menu area is tapped.
 */
package com.tormedex.r.c;

/** 点击阅读页中间区域 */
public interface OnMenuAreaClickListener {
    void onClick();
}
