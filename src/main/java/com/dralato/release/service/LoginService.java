/*
 * Declares only a nested callback with a success method that takes user info and a failure method
 * that takes a message.
 */
package com.dralato.release.service;

import com.dralato.release.model.UserInfoModel;

public class LoginService {
    public interface GameLoginListener {
        void LoginSuccess(UserInfoModel userInfo);

        void LoginFail(String msg);
    }
}
