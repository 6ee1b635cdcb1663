/*
 * Groups an app ID, a merchant ID and an API key as public string constants.
 */
package net.sourceforge.gallarel;

/**
 * 微信应用参数配置
 */
public class WxConstants {

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String MCH_ID = "YOUR_MCH_ID";
    public static final String API_KEY = "YOUR_API_KEY";
}
