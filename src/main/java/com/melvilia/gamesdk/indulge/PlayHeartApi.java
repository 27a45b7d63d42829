/*
 * Posts the session's game id and user id to games/play_heart and passes the reply to the
 * callback, which IndulgeManager reads as a String body.
 */
package com.melvilia.gamesdk.indulge;

import com.melvilia.gamesdk.c.http.Request;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.account.UserSession;

import java.util.HashMap;
import java.util.Map;

public class PlayHeartApi {
    public void sendHeartbeat(RequestCallback callback) {
        String userKey = UserSession.getInstance().getUserId();
        String gameId = UserSession.getInstance().getGameId();

        Map<String, String> params = new HashMap<>();
        params.put("game_id", gameId);
        params.put("userKey", userKey);
        Request.post(params, "games/play_heart", callback);
    }

}
