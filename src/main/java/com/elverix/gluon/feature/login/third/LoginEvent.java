/*
 * Message posted on the shared login state: type names the provider, code the outcome, and payload
 * carries provider data such as a result or an error message.
 */
package com.elverix.gluon.feature.login.third;

public final class LoginEvent {
    public static final int TYPE_FACEBOOK = 1;
    public static final int TYPE_GOOGLE = 2;

    public static final int CODE_SUCCESS = 1;
    public static final int CODE_ERROR = 2;
    public static final int CODE_CANCEL = 3;

    public int type;
    public int code;
    public Object payload;
}
