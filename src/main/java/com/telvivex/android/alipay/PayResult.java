/*
 * Scans the raw pay result for name={value} fields and keeps only resultStatus and result. Null
 * input is read as empty, which leaves both fields null.
 */
package com.telvivex.android.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析支付宝返回的结果: resultStatus={状态码};memo={说明};result={结果}
 */
public class PayResult {
    /**
     * The lazy value ends at the first } that is followed by ;name={ or by the end. So
     * a={x}};b={y} gives a = x} and b = y.
     */
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        Matcher m = FIELD.matcher(rawResult == null ? "" : rawResult);
        while (m.find()) {
            if (m.group(1).equals("resultStatus")) {
                resultStatus = m.group(2);
            } else if (m.group(1).equals("result")) {
                result = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
