/*
 * Stand-in for the sliding menu library's drag hook (com.jeremyfeinstein.slidingmenu.lib.MenuDragCallback):
 * asked before the right pane is dragged back to the right, so a page with its own
 * horizontal gestures can keep them.
 */
package com.jeremyfeinstein.slidingmenu.lib;

public interface MenuDragCallback {

    boolean menuCanDrugRight();
}
