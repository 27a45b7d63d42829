/*
 * Checks that role data the game submits through MLSDK reaches member/gamehandle. createRole and
 * upgrade events upload as createRole and levelUp, the game's "提交角色" button uploads as
 * enterServer, and identical data is not sent twice. submit builds the key-value map a game would
 * pass, and uploadsOnceThere waits for a count and returns every upload so far. The second test
 * shows that other events, and submissions before login, send nothing, and how empty or malformed
 * values are normalised.
 */
package jobs;

import static org.junit.Assert.*;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUserExtraData;

import harness.GameHarness;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The game's role data (create, level up, enter game) reaches member/gamehandle, once per change. */
public class RoleDataTest extends GameHarness {

    /**
     * Arguments are read as key, value pairs; an odd count throws on the missing value.
     */
    private static void submit(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        MLUserExtraData data = new MLUserExtraData();
        data.setMapUserExtraData(map);
        MLSDK.getInstance().submitExtraData(data);
    }

    private static void submitRole(String eventName, String level) {
        submit("eventName", eventName, "roleId", "r1001", "roleName", "勇者", "roleLevel", level,
                "serverId", "1", "serverName", "一区", "vipLevel", "1");
    }

    /**
     * Waits for at least n uploads, then returns the whole list received so far.
     */
    private List<JSONObject> uploadsOnceThere(final int n) {
        waitFor(n + " role uploads", () -> server.received("member/gamehandle").size() >= n);
        return server.received("member/gamehandle");
    }

    @Test
    public void createLevelUpAndEnterGameAreUploadedWithTheRolesFields() {
        String userId = server.addAccount("player01", "secret88", "");
        launchGame();
        PlayerSteps.logIn(game, "player01", "secret88");

        submitRole("createRole", "1");
        // Each upload is awaited before the next submit, so their order on the server is fixed.
        uploadsOnceThere(1);
        submitRole("upgrade", "10");
        uploadsOnceThere(2);
        pressGameButton(game, "提交角色");
        JSONObject enter = uploadsOnceThere(3).get(2);
        assertEquals("createRole", server.received("member/gamehandle").get(0).optString("type"));
        assertEquals("levelUp", server.received("member/gamehandle").get(1).optString("type"));
        assertEquals("enterServer", enter.optString("type"));
        // userKey is the account's user id; serverId, serverName and vipLevel go out as zoneId,
        // zoneName and vip.
        assertEquals(userId, enter.optString("userKey"));
        assertEquals("r1001", enter.optString("roleId"));
        assertEquals("勇者", enter.optString("roleName"));
        assertEquals("10", enter.optString("roleLevel"));
        assertEquals("1", enter.optString("zoneId"));
        assertEquals("一区", enter.optString("zoneName"));
        assertEquals("1", enter.optString("vip"));

        pressGameButton(game, "提交角色");        // the same data again: not sent
        submitRole("upgrade", "11");
        List<JSONObject> all = uploadsOnceThere(4);
        // Exactly four: the repeated enter press added nothing, and the level change to 11 did
        // upload.
        assertEquals(4, all.size());
        assertEquals("11", all.get(3).optString("roleLevel"));
    }

    // ---- rules: which events upload, and how missing or odd values are sent ----

    @Test
    public void onlyRoleEventsOfALoggedInPlayerUploadAndOddValuesAreNormalised() {
        server.addAccount("player01", "secret88", "");
        launchGame();
        pressGameButton(game, "提交角色");        // nobody logged in yet
        PlayerSteps.logIn(game, "player01", "secret88");

        submit("roleId", "r1001", "roleLevel", "3");                  // no eventName
        submit("eventName", "exitGame", "roleId", "r1001");
        submit("eventName", "payDone", "roleId", "r1001");
        submit("eventName", "createRole", "roleId", "r2002", "roleName", "", "roleLevel", "12a",
                "vipLevel", "-3", "serverId", "7");
        // Only the createRole submission uploads; a missing eventName, exitGame and payDone send
        // nothing.
        JSONObject sent = uploadsOnceThere(1).get(0);
        assertEquals(1, server.received("member/gamehandle").size());
        assertEquals("createRole", sent.optString("type"));
        assertEquals("r2002", sent.optString("roleId"));
        // Empty or missing names become "无", a non-numeric level and a negative vip level become
        // "0", and a missing professionName is sent as "无".
        assertEquals("无", sent.optString("roleName"));
        assertEquals("0", sent.optString("roleLevel"));
        assertEquals("0", sent.optString("vip"));
        assertEquals("7", sent.optString("zoneId"));
        assertEquals("无", sent.optString("zoneName"));
        assertEquals("无", sent.optString("professionName"));
    }
}
