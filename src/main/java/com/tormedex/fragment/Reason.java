/*
 * Holds the string constant that marks a successful request result.
 */
package com.tormedex.fragment;

/**
 * 请求结果的原因
 */
public class Reason {

    public static final String SUCCESS = "success";
}
