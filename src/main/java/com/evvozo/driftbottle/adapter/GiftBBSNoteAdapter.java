/*
 * Shows a feed of gift notes, each row naming a gift plus its sender and receiver with their
 * portraits and a time. The list passed in is shared: addData prepends or appends pages, getId
 * reads the first or last recordId as a paging cursor, and getView binds each row from it. A
 * missing gift, sender or receiver leaves the related text null and passes a null image URL to the
 * image helpers. Tapping a portrait opens that user's space only when the user exists.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.GiftNote;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.GiftsModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UIManager;

import java.util.List;

public class GiftBBSNoteAdapter extends BaseAdapter {
    /**
     * Context
     */
    private Context context;

    /**
     * Resources
     */
    private Resources rs;

    /**
     * list数据
     */
    private List<GiftNote> list;

    /**
     * 构造方法
     * 
     * @param list
     * @param context
     */
    public GiftBBSNoteAdapter(List<GiftNote> list, Context context) {
        super();
        this.list = list;
        this.context = context;
        // Resources are looked up once here so getView can fetch the name prefix string without
        // repeating the lookup.
        this.rs = context.getResources();
    }

    /**
     * 返回数据
     * 
     * @return list数据
     */
    public List<GiftNote> getList() {
        return this.list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listitem_gift_bbs_note, null);
        }
        // 礼物名字
        TextView mGiftName = ViewHolder.get(convertView, R.id.listitem_gift_bbs_note_gift_name);
        // 送礼物用户的昵称
        TextView mSenderName = ViewHolder.get(convertView, R.id.listitem_gift_bbs_note_sender_name);
        // 受礼用户的昵称
        TextView mReceiverName = ViewHolder.get(convertView, R.id.listitem_gift_bbs_note_receiver_name);
        // 送礼用户的头像
        ImageView mSenderPortrait = ViewHolder.get(convertView, R.id.listitem_gift_bbs_note_sender_portrait);
        // 受礼用户的头像
        ImageView mReceiverPortrait = ViewHolder.get(convertView, R.id.listitem_gift_bbs_note_receiver_portrait);
        // 礼物图片
        ImageView mGiftImg = ViewHolder.get(convertView, R.id.listitem_gift_bbs_note_gift);
        // 创建时间
        TextView mTime = ViewHolder.get(convertView, R.id.listitem_gift_bbs_note_time);

        // 程序相应数据拆解
        GiftNote giftNote = (GiftNote) getItem(position);
        // Any of these three may be null; the null checks below let the row still bind instead of
        // throwing.
        GiftsModel gift = giftNote.giftInfo;
        final User sender = giftNote.sender;
        final User receiver = giftNote.receiver;

        // 礼物路径
        String giftUrl = null;
        // 礼物名称
        String giftName = null;
        // Without gift info both name and URL stay null, so the text view is cleared and the image
        // helper receives null.
        if(gift != null) {
            // 给你一个XX
            giftName = rs.getString(R.string.here_you_are) + gift.getGiftName();
            //礼物路径
            giftUrl = gift.getShortPic();
        }
        mGiftName.setText(giftName);
        // 显示图片
        ImageManager.displayPortrait(giftUrl, mGiftImg);

        //赠送者的头像
        String senderPortrait = null;
        // 赠送者的性别
        String senderGender = null;
        //赠送者的名字
        String senderName = null;
        // The values default to null so a recycled row shows no leftover sender data when the
        // sender is missing.
        if(sender != null) {
            senderPortrait = sender.getHeadImg();//头像
            senderGender = sender.getIdentityType();//性别
            senderName = UIManager.formatName(sender.getNickName());//昵称
        }
        // 设置头像
        User.setPortraitGender(mSenderPortrait, senderPortrait, senderGender);
        // 设置昵称
        mSenderName.setText(senderName);

        //收获者的头像
        String receiverPortrait = null;
        // 收获者的昵称
        String receiverName = null;
        // 收获者的性别
        String receiverGender = null;
        // Same defaulting as the sender block, applied to the receiver.
        if(receiver != null) {
            //头像
            receiverPortrait = receiver.getHeadImg();
            //性别
            receiverGender = receiver.getIdentityType();
            //昵称
            receiverName = UIManager.formatName(receiver.getNickName());
        }
        //头像
        User.setPortraitGender(mReceiverPortrait, receiverPortrait, receiverGender);
        // 昵称
        mReceiverName.setText(receiverName);
        //提示时间
        mTime.setText(TextManager.formatTime(context, giftNote.createTime));
        
        // 头像点击给用户
        mSenderPortrait.setOnClickListener(new View.OnClickListener() {
            // sender is final and captured per bind, so the click follows the row currently shown
            // even after the view is recycled.
            @Override
            public void onClick(View v) {
                if(sender != null) {
                    SkipManager.goVzone(context, sender.getUserId(), 4);
                } 
            }
        });
        mReceiverPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(receiver != null) {
                    SkipManager.goVzone(context, receiver.getUserId(), 4);
                } 
            }
        });
        return convertView;
    }

    /**
     * 向列表中添加数据
     * 
     * @param type
     *            设置当前数据加载的位置：0表示首部，1表示尾部
     * @param list2
     *            要添加的数据集
     */
    public boolean addData(int type, List<GiftNote> list2) {
        boolean result = false;
        // Returns false and changes nothing when either list is null or the new page is empty.
        // Type 0 inserts at index 0 keeping page order, e.g. current [5,4] plus [7,6] gives
        // [7,6,5,4]; any other type appends.
        if(list != null && list2 != null && !list2.isEmpty()) {
            if(type == 0) {
                // 添加在首部
                result = list.addAll(0, list2);
            } else {
                // 添加在尾部
                result = list.addAll(list2);
            }
        }
        return result;
    }

    /**
     * 获取当前数据集中的第一条或者最后一条的id，方便后面分页
     * 
     * @param type
     *            0表示得到首部的id，其他表示得到尾部的id
     */
    public int getId(int type) {
        // Returns 0 for an empty list; type 0 reads the first entry and any other value the last.
        int recordId = 0;
        if(list != null && !list.isEmpty()) {
            if(type == 0) {
                recordId = list.get(0).recordId;
            } else {
                recordId = list.get(getCount() - 1).recordId;
            }
        }
        return recordId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check, so an invalid position throws from List.get.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
