/*
 * Enum with eighteen constants; reordering them changes each constant's ordinal.
 */
package com.melnoto.types;

public enum ProfilePage {
    SETIING, PERSONAL, NICKNAME, PASSWORD, PHONE, ADDRESS, ADDADDRESS, JION, WINNING, REGIST,
    FORGET, FORGETPWD, SUN, RECHARGE, RECHARGER, DIS, PROMOTION, EXPRESSIVE
}
