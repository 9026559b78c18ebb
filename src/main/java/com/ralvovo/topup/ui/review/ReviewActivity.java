/*
 * An empty activity that inherits all of its behaviour from BaseActivity.
 */
package com.ralvovo.topup.ui.review;

import unnamed.BaseActivity;

public class ReviewActivity extends BaseActivity {}
