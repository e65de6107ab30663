/*
 * Public string fields for a sign-in result: day count, score, type and tip.
 */
package com.melnoto.model;

public class SignInfo {

    /**
     * 天数
     */
    public String daysCount;

    /**
     * 积分
     */
    public String scoreCount;

    /**
     * 类型
     */
    public String type;

    /**
     * 提示
     */
    public String tip;

    /**
     * Prints snake_case labels such as days_count, and a null field as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "SignInfo{" +
                "days_count='" + daysCount + '\'' +
                ", score_count='" + scoreCount + '\'' +
                ", type='" + type + '\'' +
                ", tip='" + tip + '\'' +
                '}';
    }
}
