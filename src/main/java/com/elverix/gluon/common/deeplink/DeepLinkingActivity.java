/*
 * Activity that only passes creation through to BaseActivity and adds no behavior of its own.
 */
package com.elverix.gluon.common.deeplink;

import android.os.Bundle;

import com.elverix.gluon.base.BaseActivity;

public class DeepLinkingActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
