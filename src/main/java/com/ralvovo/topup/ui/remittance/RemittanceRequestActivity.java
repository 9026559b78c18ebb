/*
 * An activity that adds nothing to what BaseActivity provides.
 */
package com.ralvovo.topup.ui.remittance;

import unnamed.BaseActivity;

public class RemittanceRequestActivity extends BaseActivity {}
