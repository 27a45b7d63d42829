/*
 * Collects token request fields into a map that getParams returns directly, so later setter calls
 * change a map that was already returned.
 */
package com.dralato.release.api;

import java.util.HashMap;

/**
 * token 请求的表单字段；只带已设置的字段。
 */
public class GetTokenApi {
    /**
     * A setter given null still adds the key; HttpEngine.encode then sends it as an empty value.
     */
    private final HashMap<String, String> params = new HashMap<>();

    public void setUid(String uid) {
        params.put("uid", uid);
    }

    public void setIsAuthenticated(String isAuthenticated) {
        params.put("isAuthenticated", isAuthenticated);
    }

    public void setBirthday(String birthday) {
        params.put("birthday", birthday);
    }

    public void setAge(String age) {
        params.put("age", age);
    }

    public HashMap<String, String> getParams() {
        return params;
    }
}
