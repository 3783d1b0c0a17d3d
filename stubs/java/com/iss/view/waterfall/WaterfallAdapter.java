/*
 * Stand-in for the in-house library's waterfall adapter base (com.iss.view.waterfall.WaterfallAdapter):
 * a list adapter that also says into how many columns its items go.
 */
package com.iss.view.waterfall;

import android.widget.BaseAdapter;

public abstract class WaterfallAdapter extends BaseAdapter {

    public abstract int getColumnCount();
}
