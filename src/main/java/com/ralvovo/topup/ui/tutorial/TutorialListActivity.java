/*
 * An activity with no members of its own; it extends BaseActivity.
 */
package com.ralvovo.topup.ui.tutorial;

import unnamed.BaseActivity;

public class TutorialListActivity extends BaseActivity {}
