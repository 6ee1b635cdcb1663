/*
 * Holds the fixed merchant and member identifiers and the default test server address used for
 * payments.
 */
package com.telvivex.android.alipay;

public class Config {
	//商户ID
    public static final String MERCHANTID = "YOUR_MERCHANT_ID";  
    
    //会员号
    public static final String MEMBERCODE = "YOUR_MEMBER_CODE";  
    
    //默认的测试环境服务器地址
    public static final String URL_TEST_SERVER = "https://mobile.99bill.com:443/payment";
}
