package com.lanrato.riversdk.core.activity;

import android.app.Activity;

/**
 * SDK页面的基类
 */
public class BaseActivity extends Activity {
}
