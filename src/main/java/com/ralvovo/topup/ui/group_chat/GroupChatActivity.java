/*
 * An empty screen that takes all of its behaviour from BaseActivity.
 */
package com.ralvovo.topup.ui.group_chat;

import unnamed.BaseActivity;

public class GroupChatActivity extends BaseActivity {}
