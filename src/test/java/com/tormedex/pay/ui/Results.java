package com.tormedex.pay.ui;

import com.dzpay.bean.MsgResult;
import com.tormedex.pay.Listener;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay tests' listener: keeps each result it is handed.
 */
class Results extends Listener {
    /**
     * Results in the order they arrive.
     */
    final List<MsgResult> got = new ArrayList<MsgResult>();

    @Override
    public void execute(MsgResult result) {
        got.add(result);
    }

    @Override
    public void writeErrLog() {
    }
}
