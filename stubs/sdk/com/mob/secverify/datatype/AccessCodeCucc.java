/*
 * Stand-in for MobTech SecVerify's AccessCodeCucc: the China Unicom SDK's answer to the
 * authorization request (state code, description, result code, payload, access code).
 * The answer carries no validity here, so the code expires at once (it is never reused).
 */
package com.mob.secverify.datatype;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessCodeCucc extends AccessCode {

    private final int stateCode;
    private final String desc;
    private final int resultCode;
    private final Object obj;

    public AccessCodeCucc(int stateCode, String desc, int resultCode, Object obj, String token) {
        super(token, 0L);
        this.stateCode = stateCode;
        this.desc = desc;
        this.resultCode = resultCode;
        this.obj = obj;
    }

    /** The operator's answer as JSON text. */
    public String getResp() {
        JSONObject json = new JSONObject();
        try {
            json.put("stateCode", stateCode);
            json.put("resultCode", resultCode);
            json.put("desc", desc);
            json.put("obj", obj == null ? JSONObject.NULL : String.valueOf(obj));
        } catch (JSONException e) {
            // only string and number values: cannot happen
        }
        return json.toString();
    }
}
