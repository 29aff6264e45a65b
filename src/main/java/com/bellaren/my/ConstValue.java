/*
 * Names the Unity receiver object and the method names for payment success and failure messages.
 */
package com.bellaren.my;

public class ConstValue {
	public static final String UNITY_OBJECT = "AndroidPlugin";
	public static final String UNITY_CALLBACK_PAYMENT_SUCCESS = "OnPaymentSuccess";
	public static final String UNITY_CALLBACK_PAYMENT_FAIL = "OnPaymentFail";
}
