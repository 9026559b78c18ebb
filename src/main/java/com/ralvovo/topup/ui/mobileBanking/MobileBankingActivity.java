/*
 * An empty screen that takes all of its behaviour from BaseActivity.
 */
package com.ralvovo.topup.ui.mobileBanking;

import unnamed.BaseActivity;

public class MobileBankingActivity extends BaseActivity {}
