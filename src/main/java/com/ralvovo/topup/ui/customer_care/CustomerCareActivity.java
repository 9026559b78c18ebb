/*
 * An empty screen that takes all of its behaviour from BaseActivity.
 */
package com.ralvovo.topup.ui.customer_care;

import unnamed.BaseActivity;

public class CustomerCareActivity extends BaseActivity {}
