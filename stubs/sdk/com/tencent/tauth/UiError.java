// Stand-in for the QQ SDK's error value: only used as a parameter type; never created here.
package com.tencent.tauth;

public class UiError {
}
