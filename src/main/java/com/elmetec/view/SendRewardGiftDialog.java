/*
 * Abstract dialog that shows up to three gifts in three fixed slots and lets the user pick one to
 * send. onCreate inflates the layout, styles each slot, fills slots from the gift list and wires
 * the listeners, in that order. Tapping a slot toggles a single selection held in chosePosition.
 * The send button passes a valid selection to the subclass's onClickGiftList and then always
 * dismisses. Only the list constructor supplies gifts; with the other constructors the slots keep
 * their default look and sending never calls back.
 */
package com.elmetec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.model.GiftsModel;
import com.elmetec.manager.ImageManager;

import java.util.List;

/**
 * 赠送礼物对话框
 */
public abstract class SendRewardGiftDialog extends Dialog {

    /**
     * Used in setLinGiftItem to look up the white and black colour resources.
     */
    Context context;

    /**
     * Three slot views filled by initViews; slot i shows mInfos.get(i).
     */
    private LinearLayout[] linGiftArray;
    private TextView ivSendGiftBtn;
    private int winWidth = 0;
    /**
     * Index of the selected slot, or -1 when none is selected; at most one slot is selected at a
     * time.
     */
    private int chosePosition = -1;
    /**
     * Set only by the list constructor; while it is null, no gift is shown and onClickGiftList is
     * never called.
     */
    private List<GiftsModel> mInfos;
    private View.OnClickListener btnCancelLisition;
    private View.OnClickListener btnEnterLisition;

    public SendRewardGiftDialog(Context context, int theme, View.OnClickListener btnCancelLisition, View.OnClickListener btnEnterLisition) {
        super(context, theme);
        this.context = context;
        this.btnCancelLisition = btnCancelLisition;
        this.btnEnterLisition = btnEnterLisition;
    }

    public SendRewardGiftDialog(Context context, int theme, List<GiftsModel> giftInfos) {
        super(context, theme);
        this.context = context;
        mInfos = giftInfos;
    }

    public SendRewardGiftDialog(Context context, String desc) {
        super(context);
        this.context = context;
    }

    /**
     * Receives the selected slot index just before the dialog dismisses, and only when that index
     * is within mInfos.
     */
    public abstract void onClickGiftList(int position);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_reward_gift);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Must run first, because buildGiftListView and setLisition index into the array it
        // creates.
        initViews();
        buildGiftListView();
        setLisition();
    }

    private void initViews() {
        linGiftArray = new LinearLayout[3];
        ivSendGiftBtn = (TextView) findViewById(R.id.tv_send_gift_btn);
        linGiftArray[0] = (LinearLayout) findViewById(R.id.lin_send_gift1);
        linGiftArray[1] = (LinearLayout) findViewById(R.id.lin_send_gift2);
        linGiftArray[2] = (LinearLayout) findViewById(R.id.lin_send_gift3);
        for(int i = 0 ; i < linGiftArray.length; i++){
            setLinGiftItem(linGiftArray[i]);
        }
    }

    /**
     * Gives a slot its default look: the check icon drawable and white backgrounds with black name
     * text.
     */
    private void setLinGiftItem(LinearLayout itemLin){
        ImageView ivHeadNewIncon = (ImageView) itemLin.findViewById(R.id.iv_head_new_incon);
        ivHeadNewIncon.setImageResource(R.drawable.send_gift_check_icon);

        TextView tvName= (TextView) itemLin.findViewById(R.id.tv_mz);
        tvName.setBackgroundColor(context.getResources().getColor(R.color.white));
        tvName.setTextColor(context.getResources().getColor(R.color.black));

        View encountBgView = itemLin.findViewById(R.id.lin_root);
        encountBgView.setBackgroundColor(context.getResources().getColor(R.color.white));
    }

    private void buildGiftListView() {
        // Stops at three slots or the list size, whichever comes first. A five-gift list fills
        // slots 0 to 2, and a one-gift list fills only slot 0. Unfilled slots keep their default
        // look but can still be selected.
        for(int i = 0 ; mInfos != null && i < 3 && i < mInfos.size(); i++){
            GiftsModel GiftsModel = mInfos.get(i);
            addGiftView(linGiftArray[i], GiftsModel);
        }
    }

    private void setLisition() {
        for(int i = 0 ; i < linGiftArray.length; i++){
            final int position = i;
            linGiftArray[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setGiftItemState(position);
                }
            });
        }
        ivSendGiftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting an unfilled slot, such as slot 2 with a two-gift list, fails the size
                // check, so the dialog just closes without calling back.
                if(chosePosition != -1 && mInfos != null && chosePosition < mInfos.size()){
                    onClickGiftList(chosePosition);
                }
                dismiss();
            }
        });
    }

    /**
     * The visibility of iv_head_check is the selection state. Tapping the selected slot clears
     * every check and resets to -1. Tapping any other slot clears every check and then shows only
     * this one.
     */
    private void setGiftItemState(int position) {
        ImageView iv = (ImageView) linGiftArray[position].findViewById(R.id.iv_head_check);
        if(iv.getVisibility() == View.VISIBLE){
            cleanGiftItemState();
            chosePosition = -1;
        }else{
            cleanGiftItemState();
            iv.setVisibility(View.VISIBLE);
            chosePosition = position;
        }
    }

    private void cleanGiftItemState() {
        for(int i = 0 ; i< linGiftArray.length; i++){
            linGiftArray[i].findViewById(R.id.iv_head_check).setVisibility(View.GONE);
        }
    }

    private void addGiftView(LinearLayout itemLin, final GiftsModel giftInfo) {
        ImageView ivHead = (ImageView) itemLin.findViewById(R.id.iv_head);
        TextView tvMz = (TextView) itemLin.findViewById(R.id.tv_mz);
        TextView tvJg = (TextView) itemLin.findViewById(R.id.tv_jg);
        TextView tvCh = (TextView) itemLin.findViewById(R.id.tv_charm);
        // Fills the image from the gift's short picture and sets the name, the price with its unit
        // suffix, and the charm text.
        ImageManager.display(giftInfo.getShortPic(), ivHead);
        tvMz.setText(giftInfo.getGiftName());
        tvJg.setText(giftInfo.getPrice() + "扇贝");
        tvCh.setText("魅力 +" + giftInfo.getCharm());
    }
}
