/*
 * Stand-in for the QQ game hall app, which can't be had here. Installed on a device (a test or the
 * start example calls install), it answers the SDK's request broadcast
 * "com.tencent.qqgame.action.sdkreceiver" (MSG_ID 2) the way the hall does: a bundle with
 * RESULT_ID (0 when the game id, consumer key and secret are given, else 2, 3 or 4),
 * STARTGAME_USERID (the signed-in account's openid for that game) and its A8 login data.
 */
package gamehall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.security.MessageDigest;

public class GameHall extends BroadcastReceiver {

    public static final String ACTION_REQUEST = "com.tencent.qqgame.action.sdkreceiver";
    public static final String ACTION_RESULT = "com.tencent.qqgame.action.sdkresult";

    private final String account;

    private GameHall(String account) {
        this.account = account;
    }

    /** Puts a hall with account signed in on the device of context. */
    public static GameHall install(Context context, String account) {
        GameHall hall = new GameHall(account);
        context.getApplicationContext().registerReceiver(hall, new IntentFilter(ACTION_REQUEST), Context.RECEIVER_EXPORTED);
        return hall;
    }

    @Override
    public void onReceive(Context context, Intent request) {
        if (request.getIntExtra("MSG_ID", 0) != 2) {
            return;
        }
        int gameId = request.getIntExtra("GAME_ID", 0);
        int resultId = 0;
        if (gameId <= 0) {
            resultId = 2;
        } else if (isEmpty(request.getStringExtra("COMSUMER_KEY"))) {
            resultId = 3;
        } else if (isEmpty(request.getStringExtra("COMSUMER_SECRET"))) {
            resultId = 4;
        }
        Intent result = new Intent(ACTION_RESULT);
        result.putExtra("RESULT_ID", resultId);
        if (resultId == 0) {
            byte[] user = digest("user:" + gameId + ":" + account);
            StringBuilder openid = new StringBuilder();
            for (byte b : user) {
                openid.append(String.format("%02X", b & 0xff));
            }
            result.putExtra("STARTGAME_USERID", openid.toString());
            result.putExtra("HALL_MSF_D3A_ST", digest("st:" + account + ":" + System.currentTimeMillis()));
            result.putExtra("HALL_encryptA8AuthData", digest("a8:" + account + ":" + gameId));
        }
        context.sendBroadcast(result);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static byte[] digest(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
