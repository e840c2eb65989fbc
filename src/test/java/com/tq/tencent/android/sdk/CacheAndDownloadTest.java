/*
 * Exercises two SDK pieces on their own. The friends cache is written through FriendsProvider in
 * several steps. Groups are written twice to show a row with the same id is replaced. Friends are
 * synced twice to show rows missing from the second list are dropped, while missing fields keep
 * their stored values. Icon data is then merged in, and a clear empties the friends but keeps the
 * groups. The downloader runs against a local OpenPlatformServer: a latch waits for one report per
 * queued URL, and after stop new requests stay queued.
 */
package com.tq.tencent.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.tq.tencent.android.sdk.download.StreamDownLoad;
import com.tq.tencent.android.sdk.viewutil.FriendsProvider;
import com.tq.tencent.android.sdk.viewutil.GroupInfo;
import com.tq.tencent.android.sdk.viewutil.UserInfo;

import openplatform.OpenPlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The friends cache's sync rules and the stream downloads' queue. */
@RunWith(RobolectricTestRunner.class)
public class CacheAndDownloadTest {

    /**
     * Sets only id, nick and group; the icon fields keep their defaults.
     */
    private static UserInfo friend(String id, String nick, int group) {
        UserInfo u = new UserInfo();
        u.sOpenId = id;
        u.sNickName = nick;
        u.groupId = group;
        return u;
    }

    /**
     * Closes the cursor after counting so none stays open.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void friendsAreUpsertedPrunedAndGroupsReplaced() throws Exception {
        FriendsProvider cache = new FriendsProvider(RuntimeEnvironment.getApplication(), null, "ME");
        GroupInfo g = new GroupInfo();
        g.groupId = 1;
        g.groupName = "old";
        Vector<GroupInfo> groups = new Vector<GroupInfo>();
        groups.add(g);
        cache.addAllGroups(groups);
        // Same id with a new name: the second write replaces the row, leaving one row with "new"
        // in column 2.
        g.groupName = "new";
        cache.addAllGroups(groups);
        Cursor gc = cache.getGroupCursor();
        gc.moveToFirst();
        assertEquals(1, gc.getCount());
        assertEquals("new", gc.getString(2));

        Vector<UserInfo> all = new Vector<UserInfo>();
        all.add(friend("A", "a", 1));
        all.add(friend("B", "b", 1));
        cache.addAllFriends(all);
        // Puts the second sync at a later millisecond than the first.
        Thread.sleep(5);
        Vector<UserInfo> now = new Vector<UserInfo>();
        now.add(friend("A", null, 1));
        // B is absent from this list, so it is pruned and only A remains in group 1.
        cache.addAllFriends(now);
        Cursor c = cache.getChildrenCursorByGroupId(1);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("a", c.getString(2)); // a missing nick keeps the stored one

        UserInfo icon = new UserInfo();
        icon.sOpenId = "A";
        icon.sIconUrl = "http://icon";
        icon.iIconTime = 42;
        Vector<UserInfo> icons = new Vector<UserInfo>();
        icons.add(friend("B", null, 1)); // no icon yet: skipped, the rest still updated
        icons.add(icon);
        cache.updateListUserInfo(icons);
        c = cache.getChildrenCursorByGroupId(1);
        c.moveToFirst();
        // After the merge, column 3 holds the icon URL and column 4 its time.
        assertEquals("http://icon", c.getString(3));
        assertEquals(42, c.getLong(4));

        // Clears only friends; the group row stays.
        cache.clearUserInfoByUin();
        assertEquals(0, count(cache.getChildrenCursorByGroupId(1)));
        assertEquals(1, count(cache.getGroupCursor()));
    }

    @Test
    public void downloadsAreQueuedOnceReportedAndStopped() throws Exception {
        OpenPlatformServer server = new OpenPlatformServer();
        // Port 0 lets the server take a free port; start returns the base URL used below.
        String base = server.start(0);
        // One count per queued URL, whether it finishes or fails.
        final CountDownLatch done = new CountDownLatch(3);
        final StringBuilder told = new StringBuilder();
        StreamDownLoad dl = new StreamDownLoad();
        dl.setDownLoadListener(new StreamDownLoad.StreamDownLoadListener() {
            public void downloadStart(long total, StreamDownLoad.SDownLoadItem item) { }
            public void downloadUpdate(long n, long total, StreamDownLoad.SDownLoadItem item) { }
            public void downloadFinnish(byte[] bytes, StreamDownLoad.SDownLoadItem item) {
                // Records the key and whether the second byte of the body is 'P'.
                told.append("finished ").append(item.listenObject).append(' ').append(bytes[1] == 'P').append('\n');
                done.countDown();
            }
            public void downloadError(String error, StreamDownLoad.SDownLoadItem item) {
                told.append("error ").append(item.listenObject).append('\n');
                done.countDown();
            }
        });
        dl.addDownload(base + "/img/app.png", "icon");
        dl.addDownload(base + "/img/missing", "gone");
        dl.addDownload(base + "/img/missing/too", null); // no key of its own: still reported
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Reports arrive in the order the URLs were added, one per URL.
        assertEquals("finished icon true\nerror gone\nerror null\n", told.toString());

        dl.stop();
        Thread.sleep(200); // the worker ends
        // After stop, two adds of the same URL leave a single pending item that no worker takes.
        dl.addDownload(base + "/img/app.png", "again");
        dl.addDownload(base + "/img/app.png", "twice");
        Thread.sleep(200);
        assertEquals(1, dl.getDownloadCount()); // the stopped worker takes nothing
        server.stop();
    }
}
