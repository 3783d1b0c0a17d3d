/*
 * Stand-in for the pay SDK's phone kinds (com.dzpay.bean.PhoneType): the SDK can't be had.
 * UnCare: the phone needs no special handling.
 */
package com.dzpay.bean;

public enum PhoneType {
    UnCare
}
