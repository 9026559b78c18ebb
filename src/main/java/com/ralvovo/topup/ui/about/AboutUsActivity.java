/*
 * An empty screen that takes all of its behaviour from BaseActivity.
 */
package com.ralvovo.topup.ui.about;

import unnamed.BaseActivity;

public class AboutUsActivity extends BaseActivity {}
