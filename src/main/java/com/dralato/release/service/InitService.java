/*
 * Declares only a nested callback that receives an auto-login flag together with the user info
 * model.
 */
package com.dralato.release.service;

import com.dralato.release.model.UserInfoModel;

public class InitService {
    public interface GameInitListener {
        void initSuccess(boolean isAutoLogin, UserInfoModel userInfo);
    }
}
