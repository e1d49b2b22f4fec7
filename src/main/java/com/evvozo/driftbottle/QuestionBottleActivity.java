/*
 * Shows one question bottle or sign bottle: a header with the author, time, text, optional image
 * and answer count, a paged list of answers below it, and a reply bar for posting an answer.
 * onCreate picks the title from the branch extra, and the initViews, initDatas and initEvents
 * overrides each end by calling the base version. Every DataService request reports back through
 * the shared handler, which switches on the message code to update mList, bottleInfo, pageIndex
 * and the reply bar. The adapter receives the same handler and posts row actions (support, report,
 * delete, open profile) into it. A receiver on ACTION applies answer updates and deletions made on
 * other screens.
 */
package com.evvozo.driftbottle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elmetec.manager.BroadcastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.QuestionBottleAnswerAdapter;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.BaseBottelInfo;
import com.evvozo.driftbottle.model.BaseUserInfo;
import com.evvozo.driftbottle.model.NetBaseModel;
import com.evvozo.driftbottle.model.QueryAnswerBottleInfoModel;
import com.evvozo.driftbottle.model.QueryMoreAnswerInfoModel;
import com.evvozo.driftbottle.model.QuestionBottleAddAnswerModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VoQuestionBottleAnswerUserInfo;
import com.evvozo.driftbottle.model.VoQuestionBottleMyAnswerInfo;
import com.evvozo.driftbottle.model.VoRewardItem;
import com.elmetec.manager.DateUtil;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.PasteEditText;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrelio.ui.emoji.EmojiKeyboard;
import com.selrelio.ui.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 提问瓶 和 自定义瓶
 * 
 */
public class QuestionBottleActivity extends BaseActivity implements EmojiKeyboard.EventListener,
        OnItemClickListener, OnTouchListener, OnRefreshListener2 {

    /**
     * 匿名标记（isSecret 为 "1" 表示匿名）
     */
    private static final String ANONYMOUS = "1";

    /**
     * 一问一答
     */
    public static final int BRANCH_QUESTION = 1;
    /**
     * 自定义瓶
     */
    public static final int BRANCH_SIGN = 2;

    // ===========================广播=======================
    /**
     * 提问瓶广播，本类进行分分支处理的字符串
     */
    public static final String ACTION = QuestionBottleActivity.class.getSimpleName();
    /**
     * 更新内容，评论，赞的信息
     */
    public static final int RECEIVER_BRANCH_UPDATE_INFO = 1;
    /**
     * 删除回答
     */
    public static final int RECEIVER_BRANCH_DELETE_ANSWER = 2;

    // =================VIEW=======================
    private LinearLayout tvBottleUserLevel;
    private TextView tvBottleUserName;

    private TextView tvBottletime;

    private TextView tvBottleAnswerNum;

    private ImageView ivBottleUserHeadImage;
    private ImageView ivBottleContentImg;
    private ToggleButton mAnonymous;
    private PasteEditText mCommentEt;
    private ImageButton mFace;
    private EmojiKeyboard mEmojiKeyboard;
    private LinearLayout linAnonymous;
    private EmojiTextView tvBottleContentTxt;
    /**
     * Reply bar with the input, emoji button and anonymous toggle; hidden once the current user
     * has answered or has just posted.
     */
    private View mBottomContainer;
    /**
     * Divider above the reply bar, always shown and hidden together with mBottomContainer.
     */
    private View lineBottomContainer;
    /**
     * Emoji panel that setFace and onTouch swap against the soft keyboard.
     */
    private View mFaceContainer;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Header row inflated in initViews and added to the list; it stays GONE until initBottleInfo
     * first runs.
     */
    private View mHeadView;
    private ListView mListView;

    // ======================数据=======================
    /**
     * 接收数据返回的实体类
     */
    private List<VoQuestionBottleAnswerUserInfo> mList;
    /** 传入的瓶子ID */
    private String bottleId;
    /**
     * Starts at 1 and is advanced by every 1002, 1003 and 1007 reply before its result is checked.
     * The first load goes out with 1, its reply raises it to 2, so the first pull-up asks for page
     * 2.
     */
    private int pageIndex = 1;
    /**
     * Row index of this bottle in the calling screen, passed back in the results set by the 1011
     * case and onBackPressed.
     */
    private int position;// listview的位置
    /**
     * Only BRANCH_SIGN is tested anywhere, so the default of -1 and BRANCH_QUESTION both take the
     * question path.
     */
    private int branch;
    /**
     * Null until a successful load; addAnswer sends nothing and showMoreDialog shows an error
     * toast while it is null.
     */
    private BaseBottelInfo bottleInfo;
    /** 回答实体类 */
    private VoQuestionBottleMyAnswerInfo mAnswerInfo;
    /**
     * 自定义瓶回复邮票实体类
     */
    private List<VoRewardItem> rewardList;
    /**
     * Kept from onCreate so that initDatas can read bottleId and position later.
     */
    private Intent intent;
    private Resources rs;
    /**
     * Read once in initDatas; while it is null, both queries and addAnswer return without sending
     * anything.
     */
    private User myself;

    /** 图片的宽 */
    private int imageWidth;
    /** 适配器 */
    private QuestionBottleAnswerAdapter adapterQuestionBottleAnswer;

    /**
     * Receives the result of every request started here and every row action posted by the
     * adapter, switching on msg.what.
     */
    private MHandler handler = new MHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, not only page loads, so a pending pull-up spinner is always
            // released.
            mPullToRefreshListView.onRefreshComplete();
            super.handleMessage(msg);
            switch (msg.what) {
                // Reply to addAnswer.
                case 1005:
                    /**
                     * 点击发布回答后的消息处理
                     */
                    UIManager.hideSoftInputIsShow(QuestionBottleActivity.this, mCommentEt);
                    // The input is cleared whatever the outcome, including a null reply or an
                    // error code.
                    mCommentEt.setText("");
                    QuestionBottleAddAnswerModel addAnswerInfo = (QuestionBottleAddAnswerModel) msg.obj;
                    if (addAnswerInfo == null) {
                        showToast(R.string.toast_add_answer_error);
                    } else if (TextUtils.equals(String.valueOf(8001),
                            addAnswerInfo.getCode())) {
                        showToast(R.string.toast_bottle_not_exist);
                        finish();
                    } else if (TextUtils.equals("0", addAnswerInfo.getCode())) {

                        if (mList == null) {
                            mList = new ArrayList<VoQuestionBottleAnswerUserInfo>();
                        }
                        // The new answer is appended locally only while the list holds fewer than
                        // 20 rows, the page size used in the queries; otherwise only a success
                        // toast appears.
                        if (mList.size() < 20) {
                            mList.add(addAnswerInfo.getAnswerForm());
                            adapterQuestionBottleAnswer.setmList(mList);
                            adapterQuestionBottleAnswer.notifyDataSetChanged();
                        } else {
                            To.show(QuestionBottleActivity.this, R.string.toast_answer_success);
                        }
                        // The count goes up even when the row was not appended, because the answer
                        // was still accepted.
                        bottleInfo.setAnswerNum(bottleInfo.getAnswerNum() + 1);
                        tvBottleAnswerNum.setText(bottleInfo.getAnswerNum() + "个回答");
                        // Hides the reply bar after a successful post, matching the state the load
                        // reply sets for a user who has already answered.
                        mBottomContainer.setVisibility(View.GONE);
                        lineBottomContainer.setVisibility(View.GONE);
                    } else {
                        showToast(addAnswerInfo.getMsg());
                    }
                    break;
                // Bottle detail replies; both codes are handled the same way.
                case 1002:
                case 1003:
                    // Incremented before the result is inspected, so a failed or null reply still
                    // moves the page on.
                    pageIndex++;
                    QueryAnswerBottleInfoModel bottleInfoModel = (QueryAnswerBottleInfoModel) msg.obj;
                    if (bottleInfoModel == null) {
                        showToast(R.string.toast_error);
                        finish();
                    } else if (TextUtils.equals(bottleInfoModel.getCode(),
                            String.valueOf(100060))) {
                        showToast(R.string.toast_this_bottle_is_pornographic_and_can_not_be_viewed);
                        finish();
                    } else if (TextUtils.equals(String.valueOf(8001),
                            bottleInfoModel.getCode())) {
                        showToast(R.string.toast_bottle_not_exist);
                        finish();
                    } else if (TextUtils.equals(String.valueOf(0),
                            bottleInfoModel.getCode())) {
                        // An isMore of "0" turns pulling off; any other value, including null,
                        // keeps pull-from-end enabled.
                        if (TextUtils.equals(String.valueOf(0), bottleInfoModel.getIsMore())) {
                            mPullToRefreshListView.setMode(Mode.DISABLED);
                        } else {
                            mPullToRefreshListView.setMode(Mode.PULL_FROM_END);
                        }
                        mAnswerInfo = bottleInfoModel.getMyAnswerInfo();
                        if (mAnswerInfo != null) {
                            /**
                             * 用户是否回答过提问瓶，有回答过就隐藏底部回复条，反之则显示
                             */
                            if (TextUtils.isEmpty(mAnswerInfo.getState())) {
                                mBottomContainer.setVisibility(View.VISIBLE);
                                lineBottomContainer.setVisibility(View.VISIBLE);
                            } else {
                                mBottomContainer.setVisibility(View.GONE);
                                lineBottomContainer.setVisibility(View.GONE);
                            }
                        } else {
                            mBottomContainer.setVisibility(View.VISIBLE);
                            lineBottomContainer.setVisibility(View.VISIBLE);
                        }
                        // Replaced on every successful reply, and the header is redrawn from it.
                        bottleInfo = bottleInfoModel.getBottleInfo();
                        if (bottleInfo != null) {
                            initBottleInfo(bottleInfo);
                        }

                        if (bottleInfoModel.getRewardList() != null) {
                            rewardList = bottleInfoModel.getRewardList();
                        }
                        // On the first page mList is replaced by the server's list. Later sign-bottle
                        // pages are appended. The adapter is updated only when mList is non-null.
                        List<VoQuestionBottleAnswerUserInfo> answerList = bottleInfoModel.getAnswerList();
                        // Worked example: the first reply raises pageIndex from 1 to 2, so 2 <= 2
                        // replaces the list; the next reply raises it to 3 and appends.
                        if (pageIndex <= 2 || mList == null) {
                            mList = answerList;
                        } else if (answerList != null) {
                            mList.addAll(answerList);
                        }
                        // A null answer list on the first page leaves mList null, and the adapter
                        // keeps whatever list it held before.
                        if (mList != null) {
                            adapterQuestionBottleAnswer.setmList(mList);
                            adapterQuestionBottleAnswer.notifyDataSetChanged();
                        }
                    } else {
                        showToast(bottleInfoModel.getMsg());
                        finish();
                    }
                    break;
                // Reply to queryMoreAnswerInfo for question bottles.
                case 1007:
                    pageIndex++;
                    QueryMoreAnswerInfoModel queryMoreAnswerInfo = (QueryMoreAnswerInfoModel) msg.obj;
                    if (queryMoreAnswerInfo == null) {
                        showToast(R.string.toast_error);
                    } else if (TextUtils.equals(String.valueOf(8001),
                            queryMoreAnswerInfo.getCode())) {
                        showToast(R.string.toast_bottle_not_exist);
                        finish();
                    } else if (TextUtils.equals(String.valueOf(0),
                            queryMoreAnswerInfo.getCode())) {

                        List<VoQuestionBottleAnswerUserInfo> mListTemp = queryMoreAnswerInfo
                                .getAnswerList();
                        // An empty or null page leaves the list untouched, but isMore below still
                        // updates the pull mode.
                        if (mListTemp != null && mListTemp.size() != 0) {
                            if (mList == null) {
                                mList = new ArrayList<VoQuestionBottleAnswerUserInfo>();
                            }
                            mList.addAll(mListTemp);

                            if (mList != null) {
                                adapterQuestionBottleAnswer.setmList(mList);
                                adapterQuestionBottleAnswer.notifyDataSetChanged();
                            }

                        }
                        if (TextUtils.equals(String.valueOf(0), queryMoreAnswerInfo.getIsMore())) {
                            mPullToRefreshListView.setMode(Mode.DISABLED);
                        } else {
                            mPullToRefreshListView.setMode(Mode.PULL_FROM_END);
                        }
                    } else {
                        showToast(queryMoreAnswerInfo.getMsg());
                    }
                    break;

                // Reply to a support request; msg.obj is a map holding the reply under "model" and
                // the answer's id under "flagId".
                case 1010:
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    NetBaseModel supportTown = (NetBaseModel) map.get("model");
                    String flagId = (String) map.get("flagId");
                    if (supportTown == null
                            || !TextUtils.equals(String.valueOf(0),
                                    supportTown.getCode())) {
                        /**
                         * 赞回答失败的时候，标记为没有赞过
                         */
                        changeAnswerItemSupportState(flagId, false);
                    } else {
                        /** 成功的时候, 赞过了，true为赞 */
                        changeAnswerItemSupportState(flagId, true);
                    }
                    break;
                // Posted by the header avatar click with the author's user id. Without a logged-in
                // user, the login chooser opens instead of the profile.
                case 1016:
                    if (myself == null) {
                        SkipManager.goLoginChose(QuestionBottleActivity.this);
                    } else {
                        String userId = (String) msg.obj;
                        SkipManager.goVzone(QuestionBottleActivity.this, userId);
                    }
                    break;
                // Report request posted from an answer row; it passes 6 where the bottle report in
                // showMoreDialog passes 2.
                case 1013:
                    VoQuestionBottleAnswerUserInfo reportModel = (VoQuestionBottleAnswerUserInfo) msg.obj;
                    SkipManager.goReport(QuestionBottleActivity.this, reportModel.getFlagId(),
                            myself.getUserId(), reportModel.getUserId(), reportModel.getNickName(),
                            6, reportModel.getContent());
                    break;
                // Posted by the adapter; nothing is sent until the dialog's confirm button is
                // pressed.
                case 1012: // 确认删除回答
                    VoQuestionBottleAnswerUserInfo deleteModel = (VoQuestionBottleAnswerUserInfo) msg.obj;
                    showDeleteDialog(deleteModel);
                    break;
                // Reply to deleteAnswer; the map carries the reply under "model" and the deleted
                // answer's id under "flagId".
                case 1014: // 删除回答
                    Map<String, Object> deleteMap = (Map<String, Object>) msg.obj;
                    NetBaseModel model = (NetBaseModel) deleteMap.get("model");
                    if (model == null) {
                        showToast(R.string.toast_del_fail);
                    } else if (TextUtils.equals(String.valueOf(8001),
                            model.getCode())) {
                        showToast(R.string.toast_bottle_not_exist);
                        finish();
                    } else if (TextUtils.equals(String.valueOf(0),
                            model.getCode())) {
                        // flagId is read only on success; deleteOneDataByFlagId then removes the
                        // row and lowers the count.
                        flagId = (String) deleteMap.get("flagId");
                        To.show(QuestionBottleActivity.this, R.string.toast_del_success);
                        deleteOneDataByFlagId(flagId);
                    } else {
                        showToast(model.getMsg());
                    }
                    break;
                // Reply to the bottle delete in showMoreDialog; the result carries DeleteDone,
                // bottleId and position so the caller can drop that row.
                case 1011: // 删除瓶子
                    To.show(QuestionBottleActivity.this, R.string.toast_del_success);
                    Intent data = new Intent();
                    data.putExtra("DeleteDone", true);
                    data.putExtra("bottleId", bottleId);
                    data.putExtra("position", position);
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        };
    };

    /**
     * Registered for ACTION in initEvents and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new MyBroadcastReceiver();

    /**
     * Layout and title bar are set before super.onCreate. The title chooses the sign-bottle text
     * only for BRANCH_SIGN and the question text for any other branch value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_qusetion_bottle);
        intent = getIntent();
        branch = intent.getIntExtra("intent_extra_branch", -1);
        if (branch == BRANCH_SIGN) {
            TitleManager.addView(this, R.drawable.action_bar_back,
                    R.string.bottle_type_sign, null, R.drawable.action_bar_more);
        } else {
            TitleManager.addView(this, R.drawable.action_bar_back,
                    R.string.bottle_type_question, null, R.drawable.action_bar_more);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {

        // Inflated without a parent and attached later with addHeaderView. Its child views are
        // found through mHeadView, while the reply bar views come from the activity layout.
        mHeadView = View.inflate(this, R.layout.question_answer_head_view, null);

        ivBottleUserHeadImage = (ImageView) mHeadView.findViewById(R.id.bottle_detail_portrait);
        ivBottleContentImg = (ImageView) mHeadView.findViewById(R.id.bottle_detail_content_img);

        tvBottleUserName = (TextView) mHeadView.findViewById(R.id.bottle_detail_name);
        tvBottleUserLevel = (LinearLayout) mHeadView.findViewById(R.id.bottle_detail_level);
        tvBottletime = (TextView) mHeadView.findViewById(R.id.bottle_detail_time);
        tvBottleContentTxt = (EmojiTextView) mHeadView
                .findViewById(R.id.bottle_detail_content_text);
        tvBottleAnswerNum = (TextView) mHeadView
                .findViewById(R.id.tv_question_answer_head_num_text);
        linAnonymous = (LinearLayout) mHeadView.findViewById(R.id.lin_anonymous);

        mBottomContainer = findViewById(R.id.bottle_detail_bottom_container);
        lineBottomContainer = findViewById(R.id.bottle_detail_bottom_line);
        mCommentEt = (PasteEditText) findViewById(R.id.bottle_detail_comments_et);
        mFace = (ImageButton) findViewById(R.id.bottle_detail_face_ib);
        mEmojiKeyboard = (EmojiKeyboard) findViewById(R.id.bottle_detail_face);
        mFaceContainer = findViewById(R.id.bottle_detail_face_container);
        mAnonymous = (ToggleButton) findViewById(R.id.bottle_detail_comments_anonymous); // 匿名按钮

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.bottle_detail_lv);
        // The inner ListView of the pull-to-refresh wrapper; the adapter, header and footer are
        // all attached to it.
        mListView = mPullToRefreshListView.getRefreshableView();
        super.initViews();
    }

    @Override
    public void initDatas() {
        // Kept hidden until a successful load fills it through initBottleInfo.
        mHeadView.setVisibility(View.GONE);
        if (branch == BRANCH_SIGN) {
            mPullToRefreshListView.setBackgroundResource(R.drawable.bg_edit_sign_bottle);
            mCommentEt.setHint(R.string.hint_input_let_me_say);
        } else {
            mPullToRefreshListView.setBackgroundColor(getResources().getColor(
                    R.color.edit_question_bg));
        }

        // The adapter starts on this same list object; every later replacement of mList is passed
        // back to it with setmList.
        mList = new ArrayList<VoQuestionBottleAnswerUserInfo>();
        rs = getResources();
        myself = UserManager.getInstance().getCurrentUser();
        mPullToRefreshListView.setMode(Mode.PULL_FROM_END);
        adapterQuestionBottleAnswer = new QuestionBottleAnswerAdapter(this, handler, mList);
        mListView.setAdapter(adapterQuestionBottleAnswer);

        mListView.addHeaderView(mHeadView);

        // Adds an empty footer row at least 50 px tall at the end of the list; onItemClick skips
        // it.
        addFootView();

        // bottleId must be set before queryAnswerBottleInfo, which sends nothing when it is empty.
        bottleId = intent.getStringExtra("bottleId");
        position = intent.getIntExtra("position", 0);
        queryAnswerBottleInfo();

        imageWidth = UIManager.getDisplayMetrics(this).widthPixels - rs.getDimensionPixelSize(R.dimen.dimen8)
                * 2;

        super.initDatas();
    }

    @Override
    public void initEvents() {
        // Receives the update and delete broadcasts sent with ACTION; MyBroadcastReceiver splits
        // them by branch.
        BroadcastUtil.register(this, receiver, new IntentFilter(ACTION));
        mPullToRefreshListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mCommentEt.setOnTouchListener(this);
        mEmojiKeyboard.setEventListener(this);
        super.initEvents();
    }

    /**
     * Fills the header from the bottle; it is called again after each successful load, so every
     * view it touches is set again.
     */
    private void initBottleInfo(final BaseBottelInfo bottleInfo) {
        if (!mHeadView.isShown()) {
            mHeadView.setVisibility(View.VISIBLE);
        }
        final BaseUserInfo userInfo = bottleInfo.getUserInfo();
        String portrait;
        String nickName;
        // For an anonymous bottle, the owner still sees their own portrait and name along with the
        // anonymous marker, while everyone else sees a fixed drawable and the anonymity_user name.
        if (TextUtils.equals(bottleInfo.getIsSecret(), "1")) {
            if (myself != null && TextUtils.equals(myself.getUserId(), userInfo.getUserId())) {
                // For the owner of an anonymous bottle, the reply toggle is preset to anonymous.
                setAnonymous(true);
                linAnonymous.setVisibility(View.VISIBLE);
                portrait = User.getPortrait(myself, userInfo.buildUser());
                nickName = userInfo.getNickName();

            } else {
                setAnonymous(false);
                linAnonymous.setVisibility(View.INVISIBLE);
                if (User.isBoy(userInfo.getIdentityType())) {
                    portrait = "drawable://2130838408";
                } else {
                    portrait = "drawable://2130838408";
                }
                nickName = rs.getString(R.string.anonymity_user);

            }
        } else {
            setAnonymous(false);
            portrait = User.getPortrait(myself, userInfo.buildUser());
            nickName = userInfo.getNickName();

        }
        // The marker is INVISIBLE only in the other-viewer case above; then a fixed identity type
        // string replaces the author's real one in the header.
        if (TextUtils.equals(bottleInfo.getIsSecret(), "1")
                && linAnonymous.getVisibility() == View.INVISIBLE) {
            User.setUserInfo(ivBottleUserHeadImage, tvBottleUserName, tvBottleUserLevel, portrait,
                    "3000", nickName, userInfo.getIsVIP(), userInfo.getLevel(),
                    userInfo.getBadgeList());
        } else {
            User.setUserInfo(ivBottleUserHeadImage, tvBottleUserName, tvBottleUserLevel, portrait,
                    userInfo.getIdentityType(), nickName, userInfo.getIsVIP(),
                    userInfo.getLevel(), userInfo.getBadgeList());
        }
        // createTime is a millisecond value stored as a string; Long.parseLong throws
        // NumberFormatException if it is null or not numeric.
        tvBottletime.setText(DateUtil.longToDateString(
                Long.parseLong(bottleInfo.getCreateTime()), DateUtil.TIME_FORMAT_2));
        // The leading space is kept in front of the bottle text.
        tvBottleContentTxt.setText(" " + bottleInfo.getContent());
        if (branch == BRANCH_SIGN) {
            tvBottleAnswerNum.setText(bottleInfo.getAnswerNum() + "个回复");
        } else {
            tvBottleAnswerNum.setText(bottleInfo.getAnswerNum() + "个回答");
        }
        String contentImg = bottleInfo.getUrl();
        // With an empty url the image view keeps its layout visibility; otherwise it spans the
        // width, and its height is set once the bitmap loads.
        if (!TextUtils.isEmpty(contentImg)) {

            ImageManager.display(TextManager.getMapImageUrl(contentImg), ivBottleContentImg, false,
                    new MyImageLoadingListener(ivBottleContentImg));
            LinearLayout.LayoutParams layoutParams = (LayoutParams) ivBottleContentImg
                    .getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            ivBottleContentImg.setVisibility(View.VISIBLE);
        }
        // The avatar opens a profile only on another user's bottle that is not anonymous; clicks
        // on your own bottle or on an anonymous one do nothing.
        ivBottleUserHeadImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.equals(bottleInfo.getUserInfo().getUserId(), myself.getUserId())
                        && !TextUtils.equals(bottleInfo.getIsSecret(), ANONYMOUS)) {
                    // 若不为匿名，跳转vzone
                    MHandler.sendSuccessMsg(1016, bottleInfo.getUserInfo()
                            .getUserId(), handler);
                }
            }
        });
    }

    /**
     * The footer is a blank ImageView with a minimum height of 50 px.
     */
    private void addFootView() {
        ImageView v = new ImageView(this);
        v.setMinimumHeight(50);
        mListView.addFooterView(v);
    }

    /**
     * 赞回答标记
     * 
     * @param flagId
     */
    private void changeAnswerItemSupportState(String flagId, Boolean isSupport) {
        if (adapterQuestionBottleAnswer != null) {
            adapterQuestionBottleAnswer.changeAnswerItemSupportState(flagId, isSupport);
        }
    }

    /**
     * 删除一条数据
     * 
     * @param flagId
     */
    private void deleteOneDataByFlagId(String flagId) {
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                if (TextUtils.equals(flagId, mList.get(i).getFlagId())) {
                    bottleInfo.setAnswerNum(bottleInfo.getAnswerNum() - 1);
                    tvBottleAnswerNum.setText(bottleInfo.getAnswerNum() + "个回答");
                    mList.remove(i);
                    break;
                }
            }
            adapterQuestionBottleAnswer.setmList(mList);
            adapterQuestionBottleAnswer.notifyDataSetChanged();
        }
    }

    /** 获取瓶子信息 */
    private void queryAnswerBottleInfo() {
        if (myself != null && !TextUtils.isEmpty(bottleId)) {
            MyJSONObject param = new MyJSONObject();
            param.put("userId", myself.getUserId());
            param.put("bottleId", bottleId);
            param.put("pageNum", 20);
            if (branch == BRANCH_SIGN) {
                param.put("pageIndex", pageIndex);
                DataService.querySignBottleInfo(param, this, handler);
            } else {
                DataService.queryAnswerBottleInfo(param, this, handler);
            }
        }
    }

    /**
     * Uses pageIndex as advanced by the earlier replies. Sign bottles reuse the detail request, so
     * their pages return through the 1002/1003 case; question bottles return through 1007.
     */
    private void queryMoreAnswerInfo() {
        if (myself != null && !TextUtils.isEmpty(bottleId)) {
            MyJSONObject param = new MyJSONObject();
            param.put("userId", myself.getUserId());
            param.put("bottleId", bottleId);
            param.put("pageNum", 20);
            param.put("pageIndex", pageIndex);
            if (branch == BRANCH_SIGN) {
                DataService.querySignBottleInfo(param, this, handler);
            } else {
                DataService.queryMoreAnswerInfo(param, this, handler);
            }
        }
    }

    /**
     * Does nothing until the bottle has loaded, because bottleId is taken from bottleInfo rather
     * than from the intent extra.
     */
    private void addAnswer(String content) {
        if (myself != null && bottleInfo != null) {
            MyJSONObject param = new MyJSONObject();
            param.put("bottleId", bottleInfo.getBottleId());
            param.put("userId", myself.getUserId());
            param.put("content", content);
            if (mAnonymous != null) {
                // The anonymous toggle maps to "1" for anonymous and "0" for not.
                param.put("isSecret", mAnonymous.isChecked() ? "1" : "0");
            }
            if (branch == BRANCH_SIGN) {
                DataService.addSignBottleAnswer(param, this, handler);
            } else {
                DataService.addAnswer(param, this, handler);
            }

        }
    }

    /**
     * One click entry point for the reply bar, the anonymous toggle and both title bar buttons,
     * dispatched by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bottle_detail_comments_anonymous:
            // The toggle has already changed its own state; calling setAnonymous with it again
            // updates the text color to match.
            setAnonymous(mAnonymous.isChecked());
            break;
        case R.id.bottle_detail_face_ib:
            setFace();
            break;
        case R.id.bottle_detail_send_ib:
            String content = TextManager.getStringByET(mCommentEt);
            // Empty text is ignored. TextManager.checkContent must also accept the text before anything is
            // sent.
            if (!TextUtils.isEmpty(content)) {
                if (TextManager.checkContent(mCommentEt, this)) {
                    addAnswer(content);
                    // The emoji panel closes only when the content passes the check and the
                    // request is made.
                    mFaceContainer.setVisibility(View.GONE);
                }
            }
            break;
        case R.id.action_bar_left_iv:
            onBackPressed();
            break;
        case R.id.action_bar_right_iv:
            showMoreDialog();
            break;
        }
    }

    /**
     * 设置是否为匿名的方法
     */
    private void setAnonymous(boolean isChecked) {
        /** 文本颜色 */
        if (isChecked) {
            mAnonymous.setTextColor(getResources().getColor(R.color.white));
        } else {
            mAnonymous.setTextColor(getResources().getColor(R.color.gray_text));
        }
        mAnonymous.setChecked(isChecked);
    }

    /**
     * 删除回答的弹窗dialog
     */
    private void showDeleteDialog(final VoQuestionBottleAnswerUserInfo model) {
        UIManager.getDialog(this, "是否确定删除?", "确定", new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                case R.id.dialog_bt_sure:
                    deleteAnswer(model);
                    break;
                }
            }
        }).show();
    }

    /**
     * 删除回答
     * 
     * @param model
     */
    private void deleteAnswer(VoQuestionBottleAnswerUserInfo model) {
        MyJSONObject param = new MyJSONObject();
        param.put("bottleId", bottleInfo.getBottleId());
        param.put("userId", myself.getUserId());
        param.put("flagId", model.getFlagId());
        DataService.delBottleAnswer(param, this, model.getFlagId(), 1014, handler);

    }

    /**
     * Offers one action: delete on your own bottle and report on anyone else's, after hiding the
     * keyboard.
     */
    private void showMoreDialog() {
        if (myself == null) {
            SkipManager.goLoginChose(this);
        } else if (bottleInfo == null) {

            To.show(this, R.string.toast_error);
        } else {

            UIManager.hideSoftInputIsShow(this, mCommentEt);
            final ArrayList<DialogData> list = new ArrayList<DialogData>();
            final String mySelfId = myself.getUserId();
            /**
             * 自己的瓶子可删除，否则可举报
             */
            if (TextUtils.equals(bottleInfo.getUserId(), mySelfId)) {
                list.add(new DialogData(R.string.delete));
            } else {
                list.add(new DialogData(R.string.report));
            }
            UIManager.getDialogListActionSheet(this, list, new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // itemName holds the string resource id, which doubles as the action key in
                    // the switch.
                    int itemName = list.get(position).itemName;
                    switch (itemName) {
                    case R.string.delete:
                        /**
                         * 删除瓶子
                         */
                        MyJSONObject param = new MyJSONObject();
                        param.put("bottleId", bottleInfo.getBottleId());
                        param.put("userId", myself.getUserId());
                        // The reply arrives as message 1011, which returns the deletion to the
                        // caller and closes the screen.
                        DataService.delBottle(param, QuestionBottleActivity.this,
                                1011, handler);
                        break;
                    case R.string.report:

                        // Bottle report, passing 2 where the answer report passes 6.
                        SkipManager.goReport(QuestionBottleActivity.this,
                                bottleInfo.getBottleId(), mySelfId, bottleInfo.getUserInfo()
                                        .getUserId(), bottleInfo.getUserInfo().getNickName(), 2,
                                bottleInfo.getContent());
                        break;
                    }
                }
            }).show();
        }
    }

    /**
     * Swaps between the emoji panel and the soft keyboard, and changes the button icon to point at
     * whichever one is hidden.
     */
    private void setFace() {
        if (mFaceContainer.isShown()) {
            UIManager.showSoftInput(this, mCommentEt);
            mFaceContainer.setVisibility(View.GONE);
            mFace.setImageResource(R.drawable.selector_face);
        } else {
            UIManager.hideSoftInputIsShow(this, mCommentEt);
            mFaceContainer.setVisibility(View.VISIBLE);
            mFace.setImageResource(R.drawable.chatting_setmode_keyboard_btn);
        }
    }

    @Override
    public void onBackspace() {
        EmojiKeyboard.backspace(mCommentEt);
    }

    /**
     * Any exception from unregistering is ignored, so super.onDestroy always runs.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onEmojiSelected(String res) {
        EmojiKeyboard.input(mCommentEt, res);
    }

    /**
     * Touching the input brings back the keyboard and closes the emoji panel. Returning false lets
     * the EditText still handle the touch itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
        case R.id.bottle_detail_comments_et:
            UIManager.showSoftInput(this, mCommentEt);
            mFaceContainer.setVisibility(View.GONE);
            mFace.setImageResource(R.drawable.selector_face);
            break;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != 1 && position != parent.getAdapter().getCount() - 1) {
            VoQuestionBottleAnswerUserInfo model = (VoQuestionBottleAnswerUserInfo) parent
                    .getAdapter().getItem(position);
            SkipManager.goQuestionBottleMoreComment(branch, this, model);
        }
    }

    /**
     * 收到更新广播时，刷新回答的点赞、评论数
     */
    private void updataAnswerList(VoQuestionBottleAnswerUserInfo model) {
        if (mList != null && model != null) {
            for (int i = 0; i < mList.size(); i++) {
                if (TextUtils.equals(model.getFlagId(), mList.get(i).getFlagId())) {
                    mList.get(i).setIsSupported(model.getIsSupported());
                    mList.get(i).setReviewNum(model.getReviewNum());
                    mList.get(i).setSupportNum(model.getSupportNum());
                    break;
                }
            }
            adapterQuestionBottleAnswer.setmList(mList);
            adapterQuestionBottleAnswer.notifyDataSetChanged();

        }

    }

    /**
     * 收到删除广播时，移除对应的回答
     * 
     * @param model
     */
    private void broadcastDeleteAnswer(VoQuestionBottleAnswerUserInfo model) {
        if (model != null) {
            deleteOneDataByFlagId(model.getFlagId());
        }
    }

    // ==============================上拉、下拉刷新=====================
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * Asks for the next page; its reply completes the refresh through the handler.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        queryMoreAnswerInfo();
    }

    /**
     * The int extra broadcast_extra_branch chooses the action, and unknown values are ignored.
     * Both actions read the answer from the "answerInfo" extra.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int broadcastBranch = intent.getIntExtra("broadcast_extra_branch", -1);
            switch (broadcastBranch) {
            case RECEIVER_BRANCH_UPDATE_INFO:
                VoQuestionBottleAnswerUserInfo model = (VoQuestionBottleAnswerUserInfo) intent
                        .getSerializableExtra("answerInfo");
                updataAnswerList(model);
                break;
            case RECEIVER_BRANCH_DELETE_ANSWER:
                model = (VoQuestionBottleAnswerUserInfo) intent.getSerializableExtra("answerInfo");
                broadcastDeleteAnswer(model);
                break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (bottleInfo != null) {

            final BaseUserInfo user = bottleInfo.getUserInfo();
            if (user != null) {
                if (TextUtils.equals(user.getUserId(), UserManager.getInstance().getCurrentUserId())) {
                    Intent data = new Intent();
                    data.putExtra("answerNum", bottleInfo.getAnswerNum());
                    data.putExtra("position", position);
                    setResult(RESULT_OK, data);
                }
            }
        }
        super.onBackPressed();
    }

    /**
     * Sizes the content image to the bitmap's aspect ratio once it has loaded; the other callbacks
     * do nothing.
     */
    private class MyImageLoadingListener implements ImageLoadingListener {

        private View mContentImg;

        public MyImageLoadingListener(View contentImg) {
            this.mContentImg = contentImg;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View arg1) {
        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
            if (mContentImg != null && loadedImage != null) {
                int width = loadedImage.getWidth();
                int height = loadedImage.getHeight();
                /** 设置图片高，根据屏幕宽度及比例系数计算 */
                LinearLayout.LayoutParams params = (LayoutParams) mContentImg.getLayoutParams();
                // Keeps the aspect ratio at the fixed width. For example, a 800 × 600 bitmap gives
                // 1032 × 600 / 800 = 774 px tall.
                params.height = imageWidth * height / width;
            }

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }
    }
}
