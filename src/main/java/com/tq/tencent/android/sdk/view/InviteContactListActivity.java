/*
 * Shows the user's friends in an expandable list grouped by friend group, lets them tick up to 20
 * to invite, and hands the choice back to the calling activity. Groups and friends are read as
 * cursors from the SDK's FriendsProvider. The group-friend list is fetched from the server once
 * per process and stored in the provider, and the adapter's cursor is then swapped. Binding a
 * child row loads its avatar from a soft-reference cache or an SD card file, queues a download
 * when the avatar is absent or stale, and schedules a delayed icon-URL request for its block of
 * rows. Download completions and icon-URL responses return through mHandler, which rebinds the
 * list.
 */
package com.tq.tencent.android.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ResourceCursorTreeAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tq.tencent.android.sdk.OpenApiSdk;
import com.tq.tencent.android.sdk.SdkCallException;
import com.tq.tencent.android.sdk.SdkCallbackHandler;
import com.tq.tencent.android.sdk.Tencent;
import com.tq.tencent.android.sdk.common.CommonUtil;
import com.tq.tencent.android.sdk.common.Logger;
import com.tq.tencent.android.sdk.download.FileDownLoad;
import com.tq.tencent.android.sdk.viewutil.FaceUtil;
import com.tq.tencent.android.sdk.viewutil.FriendsProvider;
import com.tq.tencent.android.sdk.viewutil.GroupInfo;
import com.tq.tencent.android.sdk.viewutil.UserInfo;
import com.tq.tencent.sdk.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the selection in checkedList, which is edited in place by row clicks, and keeps
 * orignalList as the state to restore on back; it also listens for avatar downloads so finished
 * files can be shown.
 */
public class InviteContactListActivity extends Activity implements View.OnClickListener, FileDownLoad.FileDownLoadListener
{

    private static final String TAG = InviteContactListActivity.class.getSimpleName();

    private Button backBtn;

    private Button inviteBtn;

	private TextView choosePersonTips;

    /**
     * Size of a row block for icon-URL requests; a child row at position p belongs to the block
     * starting at (p / 20) * 20.
     */
    private static final int MAX_REQUEST_COUNT = 20;
    /**
     * The two what codes handled by mHandler: FRESH_ADAPTER rebinds rows, REQUEST_USERS_INFO
     * fetches icon URLs for one block.
     */
    private static final int      FRESH_ADAPTER                  = 0;
    private static final int      REQUEST_USERS_INFO             = 1;
    /**
     * Avatar bitmaps keyed by openId; soft references let the GC reclaim them, and a cleared
     * reference makes bindChildView decode the SD card file again.
     */
    private HashMap<String, SoftReference<Bitmap>> mBitmapCache  = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Keys are "groupId_startPosition" and only their presence matters; this class never removes a
     * key, so each block is requested at most once per activity instance.
     */
    private HashMap<String, String>               requestInfosMap = new HashMap<String, String>();
	

    private ExpandableListView listView;
    private ResourceCursorTreeAdapter mAdapter;
    private Cursor                    mGroupCursor;

    private ArrayList<UserInfo> orignalList;

    /**
     * 用户选择的联系人列表
     */
    private ArrayList<UserInfo> checkedList;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_invite_expand);
        backBtn = (Button) findViewById(R.id.Button2);
        backBtn.setOnClickListener(this);
        inviteBtn = (Button) findViewById(R.id.Button1);
        inviteBtn.setOnClickListener(this);
		
        listView = (ExpandableListView) findViewById(R.id.expand_list);
        choosePersonTips = (TextView) findViewById(R.id.textView2);
        checkedList = Tencent.getInstance().getCheckedList();
        // Copy taken before any row is toggled, so the back button can put the entry state back.
        orignalList = new ArrayList<UserInfo>(checkedList);
        choosePersonTips.setText(createNumTipsCharSequence(checkedList.size()));

        mGroupCursor = Tencent.getInstance().getFriendsProvider().getGroupCursor();

        mAdapter = new MyExpandableListAdapter(this, mGroupCursor);

        listView.setAdapter(mAdapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
            {
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
                {
                    // The tag is the ChildHolder set in newChildView and refreshed by
                    // bindChildView, so openId and nick belong to the clicked row.
                    MyExpandableListAdapter.ChildHolder childHolder = (MyExpandableListAdapter.ChildHolder) v.getTag();
                    boolean isCheck = isCheckByUin(childHolder.openId);
                    if (isCheck) {
                        childHolder.checkBox.setChecked(false);
                        removeListItemByUin(childHolder.openId);
                    } else {
                        // Refuses the 21st selection before anything changes, so the box stays
                        // unticked and the count text is not updated.
                        if (checkedList.size() >= 20) {
                            Toast.makeText(InviteContactListActivity.this, R.string.sdk_invite_max, Toast.LENGTH_LONG).show();
                            return false;
                        }
                        childHolder.checkBox.setChecked(true);

                        // The new entry carries only openId and nick, which is all isCheckByUin
                        // and removeListItemByUin compare on.
                        UserInfo friend = new UserInfo();
                        friend.sOpenId = childHolder.openId;
                        friend.sNickName = childHolder.nick;
                        checkedList.add(friend);
                    }

                    choosePersonTips.setText(createNumTipsCharSequence(checkedList.size()));
                    return false;
                }
            });

        // Requested after the adapter is set, because the response handler swaps the adapter's
        // cursor.
        getGroupFriends();
        // Assigned here, after the list is set up; bindChildView uses it to queue avatar downloads
        // once rows are bound.
        fileDownload = new FileDownLoad();
        fileDownload.setDownLoadListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closes the latest group cursor, since GroupFriendsCallHandler may have replaced the one
        // opened in onCreate.
        if (mGroupCursor != null) {
            mGroupCursor.close();
        }
    }

    /**
     * Collects the openIds of one block of up to MAX_REQUEST_COUNT friends in a group, starting at
     * startPosition, and asks the server for their icon URLs. It is reached only through a delayed
     * REQUEST_USERS_INFO message from bindChildView.
     */
    private void startRequestFriendsInfoFromLoad(int requestGroupId, int startPosition)
    {
        Cursor cursor = Tencent.getInstance().getFriendsProvider().getChildrenCursorByGroupId(requestGroupId);
        if (cursor != null) {
            // If the group has no row at startPosition nothing is requested, but the cursor is
            // still closed below.
            if (cursor.getCount() > startPosition) {

                cursor.moveToFirst();
                cursor.moveToPosition(startPosition);
                int i = 0;

                ArrayList<UserInfo> infos = new ArrayList<UserInfo>();
                // Example: with 45 friends and startPosition 40, rows 40 to 44 give 5 ids; with
                // startPosition 20, the i < 20 limit stops after rows 20 to 39.
                do {
                    UserInfo u = new UserInfo();
                    u.sOpenId = cursor.getString(FriendsProvider.ALLFRIENDS_OPENID_INDEX);
                    infos.add(u);

                    i++;

                } while (cursor.moveToNext() && i < MAX_REQUEST_COUNT);

                if (i > 0) {
                    getFriendsUrlInfo(infos);
                }

            }
            cursor.close();
        }
    }

    /**
     * Linear scan by openId over the selection; an empty list gives false.
     */
    public boolean isCheckByUin(String openId)
    {
        boolean isCheck = false;
        int size = checkedList.size();
		for (int i = 0; i < size; i++)
		{
            UserInfo userInfo = checkedList.get(i);
            if (userInfo.sOpenId.equals(openId)) {
				isCheck = true;
				break;
			}
		}
        return isCheck;
	}

    /**
     * Removes only the first entry with this openId; the break matters because the removal shifts
     * later indices while size stays stale.
     */
    public void removeListItemByUin(String openId)
    {
        int size = checkedList.size();
		for (int i = 0; i < size; i++)
		{
            UserInfo userInfo = checkedList.get(i);
            if (userInfo.sOpenId.equals(openId)) {
                checkedList.remove(i);
				break;
			}
		}
	}

    /**
     * Builds "tips1 + count + tips2" and colours only the count.
     */
    private CharSequence createNumTipsCharSequence(int num)
    {
        String str1 = getString(R.string.sdk_choose_person_tips1);
        String str2 = num + "";
        String str3 = getString(R.string.sdk_choose_person_tips2);
        SpannableString ss = new SpannableString(str1 + str2 + str3);
        // Example: if tips1 has 5 characters and num is 12, the span covers indexes 5 to 7,
        // exclusive at the end, which are the two digits.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.qz_tips_num)), str1.length(), str1.length() + str2.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

	@Override
	public void onClick(View v)
	{
        if (v == backBtn) {
            // Back discards this visit's toggles by handing the snapshot from onCreate back
            // through setCheckedList.
            Tencent.getInstance().setCheckedList(orignalList);
            finish();

        } else if (v == inviteBtn) {
            // Invite returns RESULT_OK only with at least one person chosen; an empty selection
            // shows a toast and the activity stays open.
            if (checkedList.size() > 0)
            {
                Intent intent = new Intent(this, InviteEditContactsActivity.class);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(this, R.string.sdk_select_empty, Toast.LENGTH_SHORT).show();
            }
        }
	}

    private void getGroupFriends()
    {
        // The friend list is fetched only while the static flag is false; GroupFriendsCallHandler
        // sets it after storing a response.
        if (!Tencent.mIsGetFriendsList) {
            OpenApiSdk.getInstance().getGroupFriends(new GroupFriendsCallHandler(), true);
        }
    }

    private void getFriendsUrlInfo(ArrayList<UserInfo> list)
    {
        OpenApiSdk.getInstance().getFriendInfo(new FriendInfoCallHandler(), list);
    }

    /**
     * Parses an icon-URL response into UserInfo records holding only openId and icon URL, and
     * stores them in the provider. A non-zero ret shows a toast with the code, and any parse error
     * shows a generic one.
     */
    class FriendInfoCallHandler implements SdkCallbackHandler
    {

        @Override
        public void onSuccess(String rspContent, int statusCode)
        {
            try {
                JSONObject o = new JSONObject(rspContent);
                int ret = o.getInt("ret");
                if (ret == 0) {
                    JSONArray itemsArray = o.optJSONArray("items");
                    if (itemsArray != null) {
                        int itemsSize = itemsArray.length();
                        Vector<UserInfo> list = new Vector<UserInfo>();
                        for (int i = 0; i < itemsSize; i++) {
                            JSONObject itemObject = (JSONObject) itemsArray.opt(i);

                            String iconUrl = itemObject.optString("figureurl", "");
                            String openId = itemObject.optString("openid", "");

                            // Each item's openid is used, falling back to its id field when openid
                            // is absent or empty.
                            if (TextUtils.isEmpty(openId)) {
                                openId = itemObject.optString("id", "");
                            }

                            UserInfo u = new UserInfo();

                            u.sOpenId = openId;
                            u.sIconUrl = iconUrl;
                            list.add(u);
                        }

                        // The provider is updated before the refresh message, so rebinding reads
                        // the new URLs and bindChildView can queue downloads for them.
                        Tencent.getInstance().getFriendsProvider().updateListUserInfo(list);
                        list.clear();
                        // Sent without an openId, so nothing is dropped from the bitmap cache; the
                        // rows are only rebound.
                        mHandler.sendEmptyMessage(FRESH_ADAPTER);

                    }

                } else {
                    CommonUtil.showWaningToast(InviteContactListActivity.this, getString(R.string.sdk_openapi_errorcode_tips, ret));
                }
            } catch (Exception e) {
                CommonUtil.showWaningToast(InviteContactListActivity.this, getString(R.string.sdk_openapi_error_tips));
            }
        }

        @Override
        public void onFailure(SdkCallException e)
        {
            CommonUtil.showWaningToast(InviteContactListActivity.this, getString(R.string.sdk_openapi_error_tips));
        }

    }

    /**
     * Parses the group-friend response: each entry is a group whose data array holds its friends.
     * Groups and friends are stored in the provider, the adapter is moved to a fresh group cursor,
     * and the fetch is marked done.
     */
    class GroupFriendsCallHandler implements SdkCallbackHandler
    {

        @Override
        public void onSuccess(String rspContent, int statusCode)
        {
            try {
                JSONObject aJsonRootObject = new JSONObject(rspContent);

                int ret = aJsonRootObject.getInt("ret");
                if (ret == 0)
                {
                    JSONArray groupArray = aJsonRootObject.optJSONArray("entry");
                    if (groupArray != null) {
                        Vector<GroupInfo> vGroups = new Vector<GroupInfo>();
                        Vector<UserInfo> vUserInfos = new Vector<UserInfo>();

                        int groupSize = groupArray.length();

                        for (int i = 0; i < groupSize; i++) {

                            JSONObject groupObject = (JSONObject) groupArray.opt(i);
                            // 填充组信息
                            GroupInfo group = new GroupInfo();

                            String id = groupObject.getString("id");
                            // The string group id is reduced to an int with String.hashCode so it
                            // fits the provider's integer group id and the Message arg1 used for
                            // block requests.
                            group.groupId = id.hashCode();
                            group.groupName = groupObject.optString("name", "default");

                            // 填充 组 员好友
                            JSONArray childArray = groupObject.optJSONArray("data");
                            // A group with no data array is not added at all, so it never shows up
                            // in the list.
                            if (childArray != null) {
                                int childSize = childArray.length();
                                group.groupChildCount = childSize;

                                vGroups.add(group);

                                for (int j = 0; j < childSize; j++) {
                                    JSONObject childObject = (JSONObject) childArray.opt(j);
                                    UserInfo user = new UserInfo();
                                    user.sOpenId = childObject.optString("id", "");
                                    // When displayName is missing, the nickname falls back to the
                                    // friend's id.
                                    user.sNickName = childObject.optString("displayName", user.sOpenId);

                                    user.groupId = group.groupId;
                                    vUserInfos.add(user);

                                }
                            }
                        }

                        Tencent.getInstance().getFriendsProvider().addAllGroups(vGroups);
                        Tencent.getInstance().getFriendsProvider().addAllFriends(vUserInfos);

                        // A new group cursor is required to see the stored groups; mGroupCursor is
                        // kept so onDestroy closes this one.
                        mGroupCursor = Tencent.getInstance().getFriendsProvider().getGroupCursor();
                        mAdapter.changeCursor(mGroupCursor);

                        // Set only after a successful parse, so an error or failure lets a later
                        // getGroupFriends call try again.
                        Tencent.mIsGetFriendsList = true;
                    }

                } else {
                    CommonUtil.showWaningToast(InviteContactListActivity.this, getString(R.string.sdk_openapi_errorcode_tips, ret));

                }

            } catch (Exception e) {
                // Each stack frame goes to the SDK Logger before the generic error toast.
                StackTraceElement[] stackA = e.getStackTrace();
                for (int i = 0; i != stackA.length; i++) {
                    Logger.error(stackA[i].toString());
                }
                CommonUtil.showWaningToast(InviteContactListActivity.this, getString(R.string.sdk_openapi_error_tips));

            }

        }

        @Override
        public void onFailure(SdkCallException e)
        {
            CommonUtil.showWaningToast(InviteContactListActivity.this, getString(R.string.sdk_openapi_error_tips));
        }

    }

    /**
     * Tree adapter over the provider's group cursor, whose child cursors come from
     * getChildrenCursor. View holders are created once per inflated row and reused through view
     * tags.
     */
    public class MyExpandableListAdapter extends ResourceCursorTreeAdapter {

        public MyExpandableListAdapter(Context context, Cursor cursor) {
            super(context, cursor, R.layout.sdk_expand_groups, R.layout.sdk_expand_childs);
        }

        @Override
        protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
            ChildHolder holder = (ChildHolder) view.getTag();
            holder.childTextView.setText(cursor.getString(FriendsProvider.ALLFRIENDS_NICK_INDEX));
            holder.openId = cursor.getString(FriendsProvider.ALLFRIENDS_OPENID_INDEX);
            holder.nick = cursor.getString(FriendsProvider.ALLFRIENDS_NICK_INDEX);

            Bitmap bitmap = null;

            // Lookup by openId; a missing key or a cleared soft reference both leave bitmap null.
            SoftReference<Bitmap> ref = mBitmapCache.get(holder.openId);

            if (ref != null) {
                bitmap = ref.get();
            }

            String accoutOpenId = Tencent.getInstance().getOpenId();

            if (bitmap == null) {
                // Falls back to the avatar file whose path FaceUtil builds from the account's
                // openId and the friend's openId, caching it when it decodes.
                String filePath = FaceUtil.uinToSDCardFileName(accoutOpenId, holder.openId);
                File file = new File(filePath);
                if (file.exists()) {
                    try (FileInputStream fin = new FileInputStream(file)) {
                        bitmap = BitmapFactory.decodeStream(fin);
                        if (bitmap != null) {
                            mBitmapCache.put(holder.openId, new SoftReference<Bitmap>(bitmap));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            boolean isHeadTimeOut = false;
            // 存在图片
            if (bitmap != null) {
                holder.iconImage.setImageBitmap(bitmap);

                long lastTime = cursor.getLong(FriendsProvider.ALLFRIENDS_ICON_TIME_INDEX);
                // head image older than three days
                if ((System.currentTimeMillis() - lastTime) > 259200000L) {
                    isHeadTimeOut = true;
                }

            } else {
                holder.iconImage.setImageResource(R.drawable.sdk_default_head);
            }

            // A missing or stale avatar triggers both a file download and a block icon-URL
            // request, since the download needs a URL that may not be stored yet.
            if (bitmap == null || isHeadTimeOut) {

                String iconUrl = cursor.getString(FriendsProvider.ALLFRIENDS_ICON_URL_INDEX);

                // The URL check keeps repeated binds of the same row from queuing the same
                // download again; the openId is passed as the listen object that
                // fileDownloadFinnish reads back.
                if (!fileDownload.isUrlExist(iconUrl)) {
                    if ((iconUrl != null) && (iconUrl.length() > 0)) {
                        String saveFilePath = FaceUtil.uinToSDCardFileName(accoutOpenId, holder.openId);
                        fileDownload.addDownload(iconUrl, saveFilePath, holder.openId);
                    }
                }
                int p = cursor.getPosition();
                int groupId = cursor.getInt(FriendsProvider.ALLFRIENDS_GROUP_ID_INDEX);
                // Example: row position 45 gives (45 / 20) * 20 = 40, so rows 40 to 59 of this
                // group share one request and key.
                int startPosition = (p / MAX_REQUEST_COUNT) * MAX_REQUEST_COUNT;
                String blockKey = groupId + "_" + startPosition;

                // The key is stored before the message is sent, so later binds of rows in the same
                // block do not send it again.
                if (requestInfosMap.get(blockKey) == null) {
                    requestInfosMap.put(blockKey, "");
                    Message msg = new Message();
                    msg.what = REQUEST_USERS_INFO;
                    msg.arg1 = groupId;
                    msg.arg2 = startPosition;
                    // The one-second delay leaves the request for later instead of making it
                    // during binding.
                    mHandler.sendMessageDelayed(msg, 1000L);

                }

            }

			// The tick state comes from checkedList on each bind, so a reused view shows its
			// current row's selection.
			boolean isCheck = isCheckByUin(holder.openId);

			holder.checkBox.setChecked(isCheck);
        }

        @Override
        protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
            // The group name, which may be null, and the child count are shown as
            // "name ( count )".
            GroupHolder holder = (GroupHolder) view.getTag();
            int count = cursor.getInt(FriendsProvider.GROUP_CHILD_COUNT_COL_INDEX);
            String str = cursor.getString(FriendsProvider.GROUPS_GROUP_NAME_COL_INDEX);
            StringBuilder sb = new StringBuilder();
            if (str != null) {
                sb.append(str);
            }
            sb.append(" ( ");
            sb.append(count);
            sb.append(" ) ");
            holder.groupTextView.setText(sb.toString());
            if (isExpanded) {
                holder.iconImage.setImageResource(R.drawable.sdk_arrow_select);
            } else {
                holder.iconImage.setImageResource(R.drawable.sdk_arrow);
            }
        }

        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            // Child cursors are looked up by the group's integer id, the same value written to
            // each friend's groupId when the response was parsed.
            int groupId = groupCursor.getInt(FriendsProvider.GROUPS_GROUP_ID_COL_INDEX);
            return Tencent.getInstance().getFriendsProvider().getChildrenCursorByGroupId(groupId);
        }

        @Override
        public View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
            // The holder is set as the tag here, once per inflated view; bindChildView and the
            // click listener both depend on it.
            View view = super.newChildView(context, cursor, isLastChild, parent);
            ChildHolder holder = new ChildHolder();
            holder.iconImage = (ImageView) view.findViewById(R.id.imageView1);
            holder.childTextView = (TextView) view.findViewById(R.id.textChild);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
            view.setTag(holder);
            return view;
        }

        @Override
        public View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
            View view = super.newGroupView(context, cursor, isExpanded, parent);
            GroupHolder holder = new GroupHolder();
            holder.iconImage = (ImageView) view.findViewById(R.id.imageView1);
            holder.groupTextView = (TextView) view.findViewById(R.id.textGroup);
            view.setTag(holder);

            return view;
        }

        /**
         * Cached view lookups for a group row.
         */
        class GroupHolder {
            public ImageView iconImage;
            public TextView groupTextView;
        }

        /**
         * Cached views for a child row, plus the openId and nick of the row bound last, which the
         * click listener reads.
         */
        class ChildHolder {
            public String openId;
            public String nick;
            public ImageView iconImage;
            public TextView childTextView;
            public CheckBox checkBox;
        }
    }

    private FileDownLoad                  fileDownload;

    /**
     * Runs its work on the thread that created the activity, where the adapter and
     * REQUEST_USERS_INFO follow-ups are handled.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case FRESH_ADAPTER:
                    // msg.obj is the openId from fileDownloadFinnish, whose cached bitmap is
                    // dropped so the new file is decoded on rebind.
                    mBitmapCache.remove(msg.obj);
                    mAdapter.notifyDataSetChanged();
                    break;

                case REQUEST_USERS_INFO:
                    int groupId = msg.arg1;
                    int startPosition = msg.arg2;
                    // arg1 and arg2 carry the group id and block start set in bindChildView.
                    startRequestFriendsInfoFromLoad(groupId, startPosition);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Nothing is done when a download starts.
     */
    @Override
    public void fileDownloadStart(long fileLength, FileDownLoad.FDownLoadItem item)
    {
    }

    @Override
    public void fileDownloadFinnish(FileDownLoad.FDownLoadItem item)
    {
        Vector<UserInfo> friendsList = new Vector<UserInfo>(1);

        UserInfo u = new UserInfo();
        // The listen object is the openId that bindChildView passed to addDownload.
        u.sOpenId = (String) (item.listenObject);
        // Recording the download time makes the staleness check in bindChildView treat this avatar
        // as fresh.
        u.iIconTime = System.currentTimeMillis();

        friendsList.add(u);

        Tencent.getInstance().getFriendsProvider().updateListUserInfo(friendsList);
        friendsList.clear();

        // Drops this friend's cached bitmap and rebinds rows, so the new avatar file is decoded and
        // shown.
        mHandler.obtainMessage(FRESH_ADAPTER, u.sOpenId).sendToTarget();
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void fileDownloadUpdate(long readDataLeng, long fileLength, FileDownLoad.FDownLoadItem item)
    {

    }

    /**
     * Errors are ignored; the row keeps whatever image bindChildView set.
     */
    @Override
    public void fileDownloadError(String msg, FileDownLoad.FDownLoadItem item)
    {

    }

}
