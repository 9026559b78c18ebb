/*
 * An empty screen that takes all of its behaviour from BaseActivity.
 */
package com.ralvovo.topup.ui.loan;

import unnamed.BaseActivity;

public class LoanActivity extends BaseActivity {}
