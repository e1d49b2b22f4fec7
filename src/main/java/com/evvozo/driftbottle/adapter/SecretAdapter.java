/*
 * Backs a list view of secrets with a list supplied by the caller, which every merge and delete
 * changes in place. New data from paging or broadcasts goes through addOrReplace,
 * addOrReplaceNoSave or addData; each finds existing rows with list.indexOf, so Secret's equality
 * decides whether an item replaces a row or is inserted. Entries with state 1 mark deletions and
 * are removed from the list instead of shown. getView binds one row and attaches click handlers
 * that call DataService, change the bound Secret, broadcast the change and update DaoSecret.
 * Methods without an "Update" suffix do not call notifyDataSetChanged, so callers must refresh the
 * view themselves after using them.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.MySecretActivity;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.SecretActivity;
import com.evvozo.driftbottle.db.DaoSecret;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.Secret;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 秘密Adapter
 */
public class SecretAdapter extends BaseAdapter {
    /**
     * Log tag for every LogUtil call here, including the calls from the image listener.
     */
    private String tag = SecretAdapter.class.getSimpleName();

    /**
     * Holds the caller's list by reference, so changes made here are visible to the caller and
     * changes made by the caller are visible here.
     */
    private List<Secret> list;//Secrets
    private Context context;//上下文
    /**
     * Passed on to goSecretDetail; at the end of getView, values 1 and 2 also hide the "more"
     * button.
     */
    private int secretType;//秘密的类型
    /**
     * Target display width of content images, set once in the constructor; the image listener uses
     * it to derive each image's height.
     */
    private int imageWidth;//图片的宽度
    private User mySelf;//自己
    /**
     * Stays null when no user is logged in, and TextUtils.equals(null, null) is true, so a creator
     * whose id is also null then counts as "self".
     */
    private String mySelfId;//自己Id
    private Resources rs;//资源

    public static final int MODE_END = 1;//结束
    public static final int MODE_START = 2;//开始

    /**
     * Reads the current user once, so a later account change is not seen by mySelf or mySelfId;
     * the click handlers fetch the user again when they run.
     */
    public SecretAdapter(List<Secret> list, int secretType, Context context) {
        this.list = list;
        this.context = context;
        this.secretType = secretType;
        rs = context.getResources();
        mySelf = UserManager.getInstance(context).getCurrentUser();
        if (mySelf != null) {
            mySelfId = mySelf.getUserId();
        }
        //图片的宽度：屏幕宽度减去4个dimen8
        imageWidth = UIManager.getDisplayMetrics(context).widthPixels - rs.getDimensionPixelSize(R.dimen.dimen8) * 4;
    }

    /**
     * 获取别人的秘密中的最大或最小Id
     *
     * @param state         0取最大值，非0取最小值
     * @param recommendType 推荐类型，2时取recommendId，否则取secretId
     */
    public int getRecentlyEffectiveServerId(int state, int recommendType) {
        // 0 means "no value yet", so the first qualifying id is always taken; if others' ids are
        // 5, 3 and 9, state 0 gives 9 and any other state gives 3. With no qualifying secret the
        // result is 0.
        int bid = 0;
        if (list != null) {
            for (Secret secret : list) {
                if (secret != null && secret.userInfo != null) {
                    // Skips the current user's own secrets, so the result is based only on other
                    // people's posts.
                    if (!TextUtils.equals(secret.userInfo.getUserId(), mySelfId)) {
                        if (state == 0) {
                            if (recommendType == 2) {
                                if (bid == 0 || secret.recommendId > bid) {
                                    bid = secret.recommendId;
                                }
                            } else {
                                if (bid == 0 || secret.secretId > bid) {
                                    bid = secret.secretId;
                                }
                            }
                        } else {
                            if (recommendType == 2) {
                                if (bid == 0 || secret.recommendId < bid) {
                                    bid = secret.recommendId;
                                }
                            } else {
                                if (bid == 0 || secret.secretId < bid) {
                                    bid = secret.secretId;
                                }
                            }
                        }
                    }
                }
            }
        }
        return bid;
    }

    /**
     * 获取列表中的Id
     *
     * @param mode 模式
     */
    public int getListServerId(int mode) {
        // MODE_END scans from the end and any other mode scans from the start; rows whose secretId
        // is 0 are skipped, and 0 is returned if every row is skipped or the list is null.
        int id = 0;
        if (list != null) {
            if (mode == MODE_END) {
                int count = getCount() - 1;
                for (int i = count; i >= 0; i--) {
                    Secret secret = list.get(i);
                    if (secret != null && secret.secretId != 0) {
                        id = secret.secretId;
                        break;
                    }
                }
            } else {
                for (Secret secret : list) {
                    if (secret != null && secret.secretId != 0) {
                        id = secret.secretId;
                        break;
                    }
                }
            }
        }
        return id;
    }

    /**
     * 获取list中第一条或者最后一条secret的id
     *
     * @param pullState 下拉状态，0取第一条，否则取最后一条
     */
    public int getId(int pullState) {
        // Same scan as getListServerId, but keyed by pull state: 0 returns the first nonzero
        // secretId and any other value returns the last.
        int id = 0;
        Secret secret;
        if (list == null) return id;
        if (pullState == 0) {
            for (Secret secret2 : list) {
                if (secret2 != null && secret2.secretId != 0) {
                    id = secret2.secretId;
                    break;
                }
            }
        } else {
            int count = getCount() - 1;
            for (int i = count; i >= 0; i--) {
                secret = list.get(i);
                if (secret != null && secret.secretId != 0) {
                    id = secret.secretId;
                    break;
                }
            }
        }
        return id;
    }

    //删除本地数据库
    private boolean delete(Secret secret) {
        // The database row is removed before the in-memory item, and the return value only shows
        // whether the list removal succeeded.
        DaoSecret.delete(secret);
        return del(secret);
    }

    /**
     * @param secret 删除秘密，返回true删除成功，返回false删除失败
     */
    public boolean del(Secret secret) {
        // Matching by clientId covers rows that have no server id yet; matching by a nonzero
        // secretId covers rows whose clientId differs from the argument's.
        if (list != null && secret != null) {
            for (Secret secret1 : list) {
                if (TextUtils.equals(secret1.clientId, secret.clientId) || (secret.secretId != 0 && secret1.secretId == secret.secretId)) {
                    // The matched list element replaces the argument, so remove() removes that
                    // element through its own equals; if nothing matches, the argument itself is
                    // passed to remove().
                    secret = secret1;
                    break;
                }
            }
        }
        return (list.remove(secret));
    }

    /**
     * 删除
     */
    public void deleteUpdate(Secret secret) {
        // Refreshes the view only when an item was actually removed from the list.
        if (delete(secret)) notifyDataSetChanged();
    }

    //添加或替换
    private void addOrReplace(ArrayList<Secret> lvSecretList, boolean isUpdateClientId, boolean isAddLast) {
        // Always inserts new items (onlyUpdate false) and always saves to the database when a user
        // is present.
        addOrReplace(lvSecretList, isUpdateClientId, isAddLast, false, true);
    }

    /**
     * 添加或替换
     *
     * @param lvSecretList    新的数据
     * @param isUpdateClient  保存数据库时是否更新clientId
     * @param isAddLast       是否添加到最后面
     * @param onlyUpdate      是否只更新
     * @param isSaveDataLocal 是否保存到数据库
     */
    public void addOrReplace(ArrayList<Secret> lvSecretList, boolean isUpdateClient, boolean isAddLast, boolean onlyUpdate, boolean isSaveDataLocal) {
        // A null or empty batch changes nothing, whether in the list, the database or through
        // deletions.
        if (lvSecretList == null || lvSecretList.size() == 0) {
            return;
        }
        ArrayList<Secret> needList = new ArrayList<>();
        ArrayList<Secret> delList = new ArrayList<>();//需要删除集合
        for (Secret tempSecret : lvSecretList) {
            // state 1 marks a server-side deletion; such entries are not saved, and they are
            // removed from the list and the database after the loop.
            if (tempSecret.state == 1) {//需要删除集合
                delList.add(tempSecret);
                continue;
            }
            // indexOf uses Secret's equals; a match is replaced at the same position, so its row
            // keeps its place.
            int index = list.indexOf(tempSecret);
            if (index == -1) {
                needList.add(tempSecret);
                LogUtil.e(tag, "添加=====" + tempSecret);
            } else {
                list.set(index, tempSecret);
                LogUtil.e(tag, "替换=====" + tempSecret);
            }
            //保存数据库
            if (mySelf != null && isSaveDataLocal) {
                // Saving happens for replaced items and for new ones alike, even when onlyUpdate
                // later keeps the new ones out of the list.
                DaoSecret.save(tempSecret, isUpdateClient);
            }
            LogUtil.e(tag, "最后=====" + tempSecret);
        }
        if (needList.size() != 0) {
            // With onlyUpdate, rows already present are still replaced and marked deletions still
            // applied; only unknown items are not inserted.
            if (!onlyUpdate) {
                if (isAddLast) {
                    list.addAll(needList);
                } else {
                    // Inserting at index 0 keeps the batch's own order at the head: list [A,B]
                    // plus new [C,D] becomes [C,D,A,B].
                    list.addAll(0, needList);
                }
            }
        }
        if (!delList.isEmpty()) {
            // Both removals match by equality, so every list entry equal to a marked entry is
            // removed.
            list.removeAll(delList);
            DaoSecret.delete(delList);
        }
    }

    /**
     * 添加or替换
     */
    public void addOrReplaceNoSave(ArrayList<Secret> lvSecretList, boolean isUpdateClientId, boolean isAddLast) {
        // Same merge as addOrReplace, but no entry is treated as a deletion and nothing is written
        // to the database.
        if (lvSecretList == null || lvSecretList.size() == 0) {
            return;
        }
        ArrayList<Secret> needList = new ArrayList<>();
        for (Secret tempSecret : lvSecretList) {
            int index = list.indexOf(tempSecret);
            if (index == -1) {
                needList.add(tempSecret);
                LogUtil.e(tag, "添加=====" + tempSecret);
            } else {
                list.set(index, tempSecret);
                LogUtil.e(tag, "替换=====" + tempSecret);
            }
            if (mySelf != null) {
            }
            LogUtil.e(tag, "最后=====" + tempSecret);
        }
        if (needList.size() != 0) {
            if (isAddLast) {
                list.addAll(needList);
            } else {
                list.addAll(0, needList);
            }
        }
    }

    /**
     * 添加or替换刷新
     */
    public void addOrReplaceUpdate(Secret secret, boolean isUpdateClientId) {
        // Wraps one secret into a batch; the overload chain passes isAddLast false, so a new
        // secret goes to the top.
        ArrayList<Secret> secretList = new ArrayList<>(1);
        secretList.add(secret);
        addOrReplaceUpdate(secretList, isUpdateClientId);
    }

    /**
     * 添加或替换刷新
     */
    public void addOrReplaceUpdate(ArrayList<Secret> lvSecretList, boolean isUpdateClientId, boolean isAddLast) {
        addOrReplace(lvSecretList, isUpdateClientId, isAddLast);
        // Refreshes even if the merge changed nothing, for example when the batch was empty.
        notifyDataSetChanged();
    }

    /**
     * 添加或替换刷新
     */
    public void addOrReplaceUpdate(ArrayList<Secret> lvSecretList, boolean isUpdateClientId) {
        // New items are put at the head of the list by default.
        addOrReplaceUpdate(lvSecretList, isUpdateClientId, false);
    }

    /**
     * 获取列表，一般只做获取数据，不要修改里面的数据
     */
    public List<Secret> getList() {
        // Returns the live list itself, so any change made through it bypasses the adapter's merge
        // rules and view refresh.
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move whenever rows are inserted above.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below that depends on the secret is set explicitly in
        // each branch to clear the previous row's state.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listitem_secret, null);
        }

        ImageView mPortrait = ViewHolder.get(convertView, R.id.listitem_secret_portrait);//头像
        TextView mNameVip = ViewHolder.get(convertView, R.id.listitem_secret_name_vip);//名称
        LinearLayout mLevel = ViewHolder.get(convertView, R.id.listitem_secret_level);//bgd
        View mMore = ViewHolder.get(convertView, R.id.listitem_secret_more);//更多
        TextView mContentText = ViewHolder.get(convertView, R.id.listitem_secret_content_text);//内容
        ImageView mContentImg = ViewHolder.get(convertView, R.id.listitem_secret_content_img);//图片
        TextView mSupportsText = ViewHolder.get(convertView, R.id.comm_support_text);//赞
        ImageView mSupportsIcon = ViewHolder.get(convertView, R.id.comm_support_icon);//赞icon
        View mSupportsContainer = ViewHolder.get(convertView, R.id.comm_support_container);//赞容器
        TextView mComments = ViewHolder.get(convertView, R.id.comm_comment);//评论
        TextView mResend = ViewHolder.get(convertView, R.id.comm_resend);//重发
        View mAnonymous = ViewHolder.get(convertView, R.id.comm_anonymous);//黑色眼罩
        TextView mTime = ViewHolder.get(convertView, R.id.comm_time);//时间
        View mMissPic = ViewHolder.get(convertView, R.id.listitem_secret_miss_pic);//审核中

        final Secret s = (Secret) getItem(position);//秘密
        // wgType 1 shows the "under review" badge and also blocks liking and opening the detail
        // page.
        final boolean isMiss = s.wgType == 1;//是否被审核
        if (isMiss) {
            mMissPic.setVisibility(View.VISIBLE);
        } else {
            mMissPic.setVisibility(View.GONE);
        }

        mTime.setText(TextManager.formatTime(context, s.createTime));//时间
        mTime.setVisibility(View.VISIBLE);
        User creator = s.userInfo;//创建人
        final int isSecret = s.isSecret;//是不是匿名
        String userId = null;

        //创建人
        if (creator != null) {
            userId = creator.getUserId();
            String portrait;//头像
            String nickName;//名称
            // Three cases choose the portrait and name: the user's own anonymous post, someone
            // else's anonymous post, or a post that is not anonymous.
            if (isSecret == 1) {//是不是匿名
                if (TextUtils.equals(userId, mySelfId)) {//是不是自己
                    //自己创建的匿名秘密
                    //秘密的头像显示临时头像
                    mAnonymous.setVisibility(View.VISIBLE);
                    // The user's own anonymous post shows the user's temporary head image with the
                    // real nickname, plus the mask view.
                    portrait = mySelf.getTempHeadImg();
                    nickName = creator.getNickName();
                } else {
                    //别人创建的匿名秘密
                    //显示匿名头像和昵称
                    mAnonymous.setVisibility(View.INVISIBLE);
                    // For someone else's anonymous post, both gender branches use the same fixed
                    // drawable URI, and a generic name string replaces the nickname.
                    if (User.isBoy(creator.getIdentityType()))
                        portrait = "drawable://2130838408";
                    else
                        portrait = "drawable://2130838408";
                    nickName = rs.getString(R.string.sectet_anonymity);
                }
            } else {
                //不是匿名
                mAnonymous.setVisibility(View.INVISIBLE);
                //显示正常头像
                portrait = User.getPortrait(mySelf, creator);
                nickName = creator.getNickName();
            }//end else
            //支持动作
            if (s.isSupported == 1)
                mSupportsIcon.setImageResource(R.drawable.support_ani);
            else
                mSupportsIcon.setImageResource(R.drawable.support_nor);
            // The mask's INVISIBLE state, set just above, marks the case of someone else's
            // anonymous post, which gets the fixed "3000" identity value and gray text.
            if (isSecret == 1 && mAnonymous.getVisibility() == View.INVISIBLE) {
                //不是自己的匿名头像
                User.setUserInfo(mPortrait, mNameVip, mLevel, portrait, "3000", nickName, creator.getIsVIP(), creator.getLevel(), creator.getBadgeList());
                mNameVip.setTextColor(rs.getColor(R.color.gray_secret_name));
            } else {
                //正常头像或自己的匿名头像
                User.setUserInfo(mPortrait, mNameVip, mLevel, portrait, creator.getIdentityType(), nickName, creator.getIsVIP(), creator.getLevel(), creator.getBadgeList());
                // Only non-anonymous posts and the user's own anonymous posts can show the VIP
                // name color.
                int color = creator.getIsVIP() == 1 ? R.color.username_vip : R.color.gray_secret_name;
                mNameVip.setTextColor(rs.getColor(color));
            }
        }//end

        //内容区域
        String content = s.content;
        if (TextUtils.isEmpty(content)) {
            mContentText.setVisibility(View.GONE);
        } else {
            mContentText.setVisibility(View.VISIBLE);
            mContentText.setText(content);
        }
        //图片
        String url = s.url;//图片
        int serverState = s.serverState;//上传状态
        if (TextUtils.isEmpty(url)) {
            mContentImg.setVisibility(View.GONE);
        } else {
            if (serverState == 1) {
                ImageManager.display(TextManager.getMapImageUrl(url), mContentImg, false, new MyImageLoadingListener(mContentImg));
            } else {
                ImageManager.display("file://" + url, mContentImg, false, new MyImageLoadingListener(mContentImg));
            }
            mContentImg.setVisibility(View.VISIBLE);
        }
        final int clientState = s.clientState;//客户端状态
        // Uploaded posts show their like and comment counts; resend is hidden because there is
        // nothing to retry.
        if (serverState == 1) {//已上传到服务器
            mSupportsText.setText(String.valueOf(s.supportNum));
            mComments.setText(String.valueOf(s.reviewNum));
            mSupportsContainer.setVisibility(View.VISIBLE);
            mComments.setVisibility(View.VISIBLE);
            mResend.setVisibility(View.INVISIBLE);
            mMore.setVisibility(View.VISIBLE);
            // Once a server id exists, clientId is set to that id, for example secretId 57 and
            // clientId "tmp" become "57", so that del() can match by clientId the copies that come
            // back from the server.
            if (!TextUtils.equals(s.clientId, String.valueOf(s.secretId)) && s.secretId != 0) {
                s.clientId = String.valueOf(s.secretId);
            }
        } else {
            // clientState 2 is a draft that was not sent: it can be resent or deleted through the
            // menu, while unsent posts in any other state get neither button.
            if (clientState == 2) {
                mResend.setVisibility(View.VISIBLE);
                mMore.setVisibility(View.VISIBLE);
            } else {
                mResend.setVisibility(View.INVISIBLE);
                mMore.setVisibility(View.INVISIBLE);
            }
            mSupportsContainer.setVisibility(View.INVISIBLE);
            mComments.setVisibility(View.INVISIBLE);
        }

        //重发
        mResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is chosen by comparing activity class names; a host other than these
                // two gets no broadcast, so the resend tap does nothing there.
                if (TextUtils.equals(context.getClass().getSimpleName(), MySecretActivity.class.getSimpleName()))
                    BroadcastUtil.bToMySecret(context, s, 2);
                else if (TextUtils.equals(context.getClass().getSimpleName(), SecretActivity.class.getSimpleName()))
                    BroadcastUtil.bToSecret(context, s, 2);
            }
        });
        //支持
        mSupportsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //是否正在添加审核或提交
                if (!isMiss) {
                    User mySelf = UserManager.getInstance(context).getCurrentUser();
                    //当前用户信息
                    if (UserManager.getInstance().userInfoOrUserStateError(context)) {
                        return;
                    }
                    //赞的动画
                    UIManager.supportAni(mSupportsIcon, String.valueOf(s.isSupported));
                    MyJSONObject param = new MyJSONObject();
                    param.put("id", s.secretId);
                    param.put("userId", mySelf.getUserId());
                    param.put("type", 1000);
                    // Only result 1014 changes anything; any other message leaves the like state
                    // and count as they were.
                    DataService.supportSecret(param, context, new MHandler(context) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 1014:
                                    //支持秘密
                                    int supportNum = s.supportNum;
                                    if (s.isSupported == 1) {
                                        s.isSupported = 0;
                                        supportNum--;
                                    } else {
                                        s.isSupported = 1;
                                        supportNum++;
                                    }
                                    s.supportNum = supportNum;
                                    // Only MySecretActivity is refreshed directly; other hosts
                                    // learn about the change through the broadcast with code 8.
                                    if (TextUtils.equals(context.getClass().getSimpleName(), MySecretActivity.class.getSimpleName()))
                                        notifyDataSetChanged();
                                    //广播
                                    BroadcastUtil.bToSecret(context, s, 8);
                                    //更新数据库
                                    DaoSecret.update2222(s);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }
        });
        // Copies the creator id into a final local so that the menu's click handler can use it.
        final String finalUserId2 = userId;
        //更多
        mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final User mySelf = UserManager.getInstance(context).getCurrentUser();
                //当前用户信息
                if (UserManager.getInstance().userInfoOrUserStateError(context)) {
                    return;
                }
                // Shadows the adapter's list field; inside the dialog handler, "list" refers to
                // these menu entries.
                ArrayList<DialogData> list = new ArrayList<>();
                // Uploaded own posts offer delete, uploaded posts by others offer report and "no
                // interest", drafts offer delete, and any other state opens an empty menu.
                if (serverState == 1) {
                    if (TextUtils.equals(finalUserId2, mySelf.getUserId())) {//是不是自己
                        list.add(new DialogData(R.string.delete));
                    } else {
                        list.add(new DialogData(R.string.report));
                        list.add(new DialogData(R.string.dialog_action_sheet_no_interest));
                    }//end else
                } else if (clientState == 2) {//草稿
                    list.add(new DialogData(R.string.delete));
                }//end else
                UIManager.getDialogListActionSheet(context, list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        int itemName = list.get(position).itemName;
                        switch (itemName) {
                            case R.string.delete:
                            case R.string.dialog_action_sheet_no_interest:
                                //草稿
                                if (clientState == 2) {
                                    BroadcastUtil.bToSecret(context, s, 3);
                                    DaoSecret.delete(s);
                                    if (TextUtils.equals(context.getClass().getSimpleName(), MySecretActivity.class.getSimpleName()))
                                        BroadcastUtil.bToSecret(context, s, 3);
                                } else {
                                    MyJSONObject param = new MyJSONObject();
                                    param.put("secretId", s.secretId);
                                    param.put("userId", mySelf.getUserId());
                                    final int delType;
                                    // The server learns which kind of removal this is: 101 for "no
                                    // interest" and 100 for a real delete.
                                    if (R.string.dialog_action_sheet_no_interest == itemName)
                                        delType = 101;
                                    else
                                        delType = 100;
                                    param.put("delType", delType);
                                    DataService.delSecret(param, context, new MHandler(context) {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            switch (msg.what) {
                                                // After result 1015, the post is always removed from
                                                // the database; it leaves this adapter's list only
                                                // on "no interest", or on a real delete while the
                                                // host is MySecretActivity.
                                                case 1015:
                                                    //删除秘密
                                                    BroadcastUtil.bToSecret(context, s, 3);
                                                    DaoSecret.delete(s);
                                                    // In other hosts, a real delete relies on the code 3
                                                    // broadcast to update the list.
                                                    if (delType == 100 && TextUtils.equals(context.getClass().getSimpleName(), MySecretActivity.class.getSimpleName())) {
                                                        if (del(s))
                                                            notifyDataSetChanged();
                                                    } else if (delType == 101) {//没有兴趣
                                                        if (del(s)) notifyDataSetChanged();
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                }
                                break;
                            case R.string.report:
                                User userInfo = s.userInfo;
                                // A report needs the creator's id and name, so a post without
                                // userInfo cannot be reported; 5 is passed as the report type.
                                if (userInfo != null) {
                                    SkipManager.goReport(context, String.valueOf(s.secretId), mySelf.getUserId(), userInfo.getUserId(), userInfo.getNickName(), 5, s.content);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
            }
        });

        //绑定值用的
        final int finalServerState = serverState;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //是否正在添加审核或提交
                if (!isMiss && finalServerState == 1) {
                    // Tapping a row opens the detail page only for uploaded posts that are not
                    // under review; other taps are ignored.
                    SkipManager.goSecretDetail(s, secretType, context);
                }
            }
        });

        //评论
        final int finalServerState1 = serverState;
        mComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as a row tap, with an extra checkIsWarn gate before the detail page
                // opens.
                if (!UserManager.getInstance().checkIsWarn()) {
                    //是否正在添加审核或提交
                    if (!isMiss && finalServerState1 == 1) {
                        SkipManager.goSecretDetail(s, secretType, context);
                    }
                }
            }
        });

        // Applied last, so for types 1 and 2 it overrides the visibility that the upload-state
        // branch gave the "more" button.
        if (secretType == 2 || secretType == 1) {
            mMore.setVisibility(View.GONE);
        } else {
            mMore.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * @param secretList 数据集合
     * @param pullState  下拉状态  0：放在头部  其他：放在底部
     * @return true修改过 , false没有修改过
     */
    public boolean addData(List<Secret> secretList, int pullState) {
        //添加最后
        int addLast = pullState == 0 ? MODE_START : MODE_END;
        // pullState 0 puts new rows at the head (MODE_START), and any other value appends them
        // (MODE_END).
        boolean isModify = false;//是否修改过List
        if (secretList == null || secretList.size() == 0) return false;
        //需要添加的数据
        List<Secret> needAddList = new ArrayList<>();
        List<Secret> needDelList = new ArrayList<>();//needDelList需要删除集合
        Secret maxInfo = null;
        //取得Server最大值
        if (pullState == 0 && list != null && !list.isEmpty()) {
            // For pull-to-refresh, the current head row's secretId is the threshold for which
            // unknown items count as newer.
            maxInfo = list.get(0);
        }
        for (Secret info : secretList) {
            int state = info.state;
            //是否需要删除
            if (state == 1) {
                needDelList.add(info);
                continue;
            }
            //是否存在List
            int index = list.indexOf(info);
            if (index != -1) {
                // A matched row is replaced in place and marks the list as modified.
                Secret replace = list.set(index, info);
                // set() returns the element it replaced, so this is true whenever a match was
                // found. Later add or remove steps combine with the value rather than overwrite
                // it.
                isModify = replace != null;
                continue;
            }
            //是否最新的
            if (pullState == 0) {
                // On refresh with a non-empty list, only unknown items with a greater id are
                // added: with a head id of 40, incoming 42 is inserted and 38 is dropped.
                if (maxInfo != null) {
                    //Server最大值
                    int maxInfoBidInt = maxInfo.secretId;
                    int infoBidInt = info.secretId;
                    if (infoBidInt > maxInfoBidInt)
                        needAddList.add(info);
                } else {
                    needAddList.add(info);
                }
            } else {
                needAddList.add(info);
            }
        }//end for
        //是否有数据，添加数据
        if (!needAddList.isEmpty()) {
            if (addLast == MODE_END) {
                // addAll runs before the || so it is never short-circuited, and an earlier true
                // value of isModify is kept.
                isModify = list.addAll(needAddList) || isModify;
            } else {
                isModify = list.addAll(0, needAddList) || isModify;
            }
        }
        //删除数据
        if (!needDelList.isEmpty()) {
            // Marked deletions are removed only from the list; unlike addOrReplace, this method
            // never touches DaoSecret.
            isModify = list.removeAll(needDelList) || isModify;
        }
        // Returns whether anything changed but does not refresh the view, so the caller decides
        // whether to call notifyDataSetChanged.
        return isModify;
    }

    /**
     * 图片加载监听
     */
    private class MyImageLoadingListener implements ImageLoadingListener {
        /**
         * The view whose height is adjusted once its bitmap has loaded.
         */
        private View mContentImg;

        /**
         * @param mContentImg 内容图片
         */
        public MyImageLoadingListener(View mContentImg) {
            this.mContentImg = mContentImg;
        }

        @Override
        public void onLoadingStarted(String s, View view) {
            LogUtil.i(tag, "onLoadingStarted");
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            LogUtil.i(tag, "onLoadingFailed");
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            // A null bitmap leaves the height unchanged; the cast below requires the image's
            // parent to be a LinearLayout.
            if (mContentImg != null && bitmap != null) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentImg.getLayoutParams();
                // Keeps the bitmap's aspect ratio at the display width, multiplying before
                // dividing to limit integer truncation: with imageWidth 984 and a 600x400 bitmap,
                // 984*400/600 = 656.
                params.height = imageWidth * bitmapHeight / bitmapWidth;
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
        }
    }
}
