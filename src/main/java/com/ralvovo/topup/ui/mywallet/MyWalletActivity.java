/*
 * An empty screen that takes all of its behaviour from BaseActivity.
 */
package com.ralvovo.topup.ui.mywallet;

import unnamed.BaseActivity;

public class MyWalletActivity extends BaseActivity {}
