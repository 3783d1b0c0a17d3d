/*
 * Stand-in for the pay SDK's system helper (com.dzpay.recharge.utils.SystemUtils): the SDK can't be had.
 */
package com.dzpay.recharge.utils;

import android.os.Build;

public class SystemUtils {

    /**
     * @return whether the device's primary ABI is an Intel one
     */
    public static boolean isIntelCpu() {
        String abi = Build.CPU_ABI;
        return abi != null && abi.startsWith("x86");
    }
}
