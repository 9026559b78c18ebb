/*
 * An empty screen that takes all of its behaviour from BaseActivity.
 */
package com.ralvovo.topup.ui.recharge;

import unnamed.BaseActivity;

public class RechargeActivity extends BaseActivity {}
