// Stand-in for the QQ Connect SDK: the app only declares a field of this type and never calls it.
package com.tencent.connect;

public class UserInfo {
}
