/*
 * Hosts the chat screen by supplying a ChatFragment from createFragment. BaseActivity decides how
 * that fragment is shown.
 */
package com.renvifen.core.chat;

import android.os.Bundle;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;

public class ChatActivity extends BaseActivity {

    private static final String TAG = ChatActivity.class.getCanonicalName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseFragment createFragment() {
        return new ChatFragment();
    }
}
