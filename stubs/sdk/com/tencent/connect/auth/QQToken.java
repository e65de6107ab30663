// Stand-in for the QQ SDK's token holder: carries nothing, since no sign-in ever succeeds here.
package com.tencent.connect.auth;

public class QQToken {
}
