package com.telvivex.sdk;

/**
 * 各页面的基类: 无标题栏, 可滑动返回(见 TelvivexBaseBk2Activity)
 */
public class TelvivexBaseActivity extends TelvivexBaseBk2Activity {
}
