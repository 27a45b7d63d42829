/*
 * Asks the server for a user's statistic counts and reports their sum through one callback. A
 * request error and an unsuccessful response both report 0, so a caller always gets exactly one
 * number.
 */
package com.melvilia.gamesdk.panel;

import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.c.http.Request;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatisticsLoader {

    public interface StatisticsCallback {
        void onCountLoaded(int totalCount);
    }

    /**
     * The game id and user key are read from UserSession when this is called; a null callback is
     * allowed and simply receives nothing.
     */
    public void fetchStatistics(final StatisticsCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", UserSession.getInstance().getGameId());
        params.put("userkey", UserSession.getInstance().getUserId());

        Request.post(params, "member/get_statistic_nums", new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Throwable exception, boolean isOnCallback) {
                if (callback != null) {
                    callback.onCountLoaded(0);
                }
            }

            private void handleResponse(String response) {
                int total = 0;
                if (JsonUtils.isSuccess(response)) {
                    JSONObject data = JsonUtils.getDataObject(response);
                    // optInt gives 0 for a missing or non-numeric key, so absent counts add
                    // nothing: 2, 0, 1, 3 and a missing key sum to 6.
                    total = data.optInt("gift_pack_nums")
                            + data.optInt("content_nums")
                            + data.optInt("notice_nums")
                            + data.optInt("message_nums")
                            + data.optInt("game_zone_nums");
                }
                if (callback != null) {
                    callback.onCountLoaded(total);
                }
            }
        });
    }
}
