/*
 * Holds one token string, read and written through the public field.
 */
package com.melnoto.model;

public class TokenInfo {

    /**
     * 令牌串
     */
    public String token;
}
