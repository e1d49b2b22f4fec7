/*
 * Sends one video chat message through a resumable chain: confirm the local video file, upload a
 * thumbnail, upload the video, then send the message through the IM service. The stage reached is
 * kept in the message's video state and saved after each step, so startUpLoad can restart where an
 * earlier attempt stopped. Upload callbacks and the send thread report by posting codes 1000, 1001
 * and 1004 to one handler, which refreshes the chat item's progress, moves on to the uploads or
 * marks failure. The file check and both uploads first pass through showDialog, which asks once
 * before using mobile data.
 */
package com.evvozo.driftbottle.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.SendMsgThread;
import com.evvozo.driftbottle.model.UploadFileCallBackModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.FileManager;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.To;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.ChatVideoItem;
import com.elmetec.view.SetExchangeDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 1.获取缩略图
 * 2.上传缩略图
 * 3.上传视频
 * 4.上传消息
 */
public class SendVideoMsgHelper {




    /**
     * Built in the constructor; every stage reports through it, so it must exist before
     * startUpLoad runs.
     */
    private MHandler handler;
    /**
     * Relative directory passed to FileManager when a thumbnail has to be regenerated.
     */
    private String dirStr = "plpVedio/";
    private ChatVideoItem videoItem;
    private Msg mVideoMsg;
    private Context mContext;
    private int maxPro = 400;
    /**
     * Shared progress from 0 to 100 that code 1000 pushes to the item: the thumbnail upload fills
     * 0–30, the video upload 30–99, and a finished send sets 100; the timer in startupdateProView
     * caps it at 50.
     */
    private int indexPro = 0;
    /**
     * Created only by startupdateProView; code 1001 cancels it once the file check finishes.
     */
    private Timer mTimer;
    private int mTimeCount;
    private User mySelf;

    /**
     * Keeps the message and its chat item, reads the current user, and builds the handler before
     * any stage can post to it.
     */
    public SendVideoMsgHelper(Context context,Msg videoMsg,ChatVideoItem item){
        this.mContext = context;
        this.mVideoMsg = videoMsg;
        this.videoItem = item;
        mySelf = UserManager.getInstance(context).getCurrentUser();
        initHandler();

    }

    private void initHandler() {
        handler = new MHandler(mContext){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // Progress tick: copies the latest indexPro into the chat item, skipped when
                    // no item is set.
                    case 1000:
                        if(videoItem !=null){
                            videoItem.setProgressIndex(indexPro);
                        }
                        break;
                    // Posted by the send thread when no IM service is available.
                    case 1004://失败
                        setFail("发送失败");
                        break;
                    // Posted by ffVideo after the local file is confirmed; state 1 is saved before
                    // uploadImage so a restart resumes at the thumbnail stage.
                    case 1001://结束，进入上传状态
                        if(mTimer != null){
                            mTimer.cancel();
                        }
                        mVideoMsg.msgContent.video.videoState = 1;
                        saveMsgUpdateConversationUI(mVideoMsg);
                        uploadImage();
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Resumes from the saved video state: 0 starts at the file check, 1 at the thumbnail upload, 2
     * at the video upload, 3 only resends the message. State 5 is retried only when the message
     * state is 1, which setFail sets; other values do nothing.
     */
    public void startUpLoad(){
        switch (mVideoMsg.msgContent.video.videoState){
            case 0:
                baforeFFVideo();
                break;
            case 1:
                uploadImage();
                break;
            case 2:
                uploadVideo();
                break;
            case 3:
                uoloadMsg();
                break;
            case 5://发送失败的情况
                if(mVideoMsg.state == 1){
                    uoloadMsg();
                }
                break;
            default:
                break;
        }



    }




    /**
     * 上传缩略图
     */
    public void uploadImage(){
        File imageFile = null;
        // Reuses a saved thumbnail if its stored path still resolves to an existing file;
        // otherwise one is regenerated from the video below.
        if(!TextUtils.isEmpty(mVideoMsg.msgContent.video.imgPath)){
            imageFile = FileManager.getAbsolutePathExistFile(mVideoMsg.msgContent.video.imgPath);
        }
        if(imageFile == null || !imageFile.exists()){
            imageFile = getImageFromVideo();
            if(imageFile == null){
                setFail("build image file fail");
                return;
            }
            // Dimensions and the new path go onto the message and the item before upload; they
            // reach the database with the next save, on success or on failure.
            getImageWidthAndHeight(imageFile.getAbsolutePath());
            mVideoMsg.msgContent.video.imgPath = imageFile.getAbsolutePath();
            videoItem.setVideoInfo(mVideoMsg);
        }

        if (imageFile != null ) {

            final DataService.UploadListener callback = new DataService.UploadListener() {
                @Override
                public void onSuccess(String success) {
                    LogUtil.d("UploadListener callback", "success:" + success);
                    // Snaps progress to the end of the thumbnail segment, 30, before posting the
                    // tick.
                    if(indexPro >30){
                        indexPro = 30;
                    }
                    MHandler.sendSuccessMsg(1000, handler);
                    Gson gson = new Gson();
                    // The URL read from the parsed reply becomes the remote thumbnail address;
                    // state 2 is saved before the video upload starts so a restart skips this
                    // step.
                    UploadFileCallBackModel model = gson.fromJson(success, UploadFileCallBackModel.class);
                    mVideoMsg.msgContent.video.img = model.getData().getUrl();
                    mVideoMsg.msgContent.video.videoState = 2;
                    saveMsgUpdateConversationUI(mVideoMsg);
                    uploadVideo();
                }

                @Override
                public void onProgress(int prog, int max) {
                    LogUtil.d("UploadListener callback", "onProgress:" + prog + "     " + max);
                    // Scales to the 0–30 segment: prog 50 of max 200 gives 25 percent, then
                    // (int)(25*30/100) = 7. If max is 0 and prog positive, the float division is
                    // infinite, the result far exceeds 30 and the cap returns 30.
                    int plogval = (int) (((float) prog / max) * 100);
                    indexPro = (int) (plogval * 30f / 100f);
                    if(indexPro >30){
                        indexPro = 30;
                    }
                }
                @Override
                public void onFail() {
                    LogUtil.d("UploadListener callback", "fail:uploadImage");
                    setFail("fail:undefind file:" + mVideoMsg.msgContent.video.imgPath);
                }
            };
            final String imagePath = imageFile.getAbsolutePath();
            // The upload starts only after the network check; a refusal or no connection marks the
            // message failed.
            showDialog(new CanDoInWifi() {
                @Override
                public void accept() {
                    DataService.upload(DataService.UPLOAD_TYPE_CHAT, imagePath, mContext, callback, new Handler());
                }
                @Override
                public void reject() {
                    setFail("没有wifi");
                }
            });

        } else {
            setFail("fail:undefind file:" + mVideoMsg.msgContent.video.imgPath);
        }

    }
    /**
     * inJustDecodeBounds decodes only the header, so no pixel memory is allocated; on a decode
     * error Android leaves outWidth and outHeight at -1 and those are stored as they are.
     */
    public void getImageWidthAndHeight(String filepath){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath,opts);
        mVideoMsg.msgContent.video.imgW = opts.outWidth;
        mVideoMsg.msgContent.video.imgH = opts.outHeight;
        LogUtil.d("sendvideoMsgHelper", "options.outWidth:" + opts.outWidth+"   options.outH:"+opts.outHeight);
    }

    /**
     * Grabs a representative frame from the local video and writes it out as an image; returns
     * null when no frame can be read or no file can be created.
     */
    public File getImageFromVideo(){
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try{
            retriever.setDataSource(mVideoMsg.msgContent.video.videoPath);
            bitmap = retriever.getFrameAtTime();
        }catch (IllegalArgumentException e){
            e.printStackTrace();

        }catch (RuntimeException ex){
            ex.printStackTrace();
        }finally {
            // release runs in every case to free the retriever; the catch covers its declared
            // IOException and runtime errors.
            try {
                retriever.release();
            }catch (java.io.IOException | RuntimeException ex){
                ex.printStackTrace();
            }
        }

        File file = null;
        if(bitmap !=null){
            file = buildFile();
            if(file !=null){
                FileOutputStream out = null;
                try{
                    out = new FileOutputStream(file);
                    // PNG is lossless, so the encoder ignores the quality value 90.
                    bitmap.compress(Bitmap.CompressFormat.PNG,90,out);
                    out.flush();
                    out.close();
                }catch (FileNotFoundException e){
                    e.printStackTrace();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
    /**
     * Returns a new file in dirStr named by the current time in milliseconds with a .jpg suffix,
     * or null when external storage is unavailable or the directory cannot be created.
     */
    public File buildFile(){
        File destFile = null;
        FileManager.createFile(dirStr);
        if(FileManager.isSdcardAvailable()){
            File fileDirector = FileManager.createDir(dirStr);
            if(fileDirector !=null){
                String filename = System.currentTimeMillis()+"";
                destFile = FileManager.buildFile(filename,".jpg",fileDirector);
            }
        }else {
            Log.d("createRecordDir", "SdcardAvailable not");
        }
        return destFile;
    }

    /**
     * Continuation for showDialog: accept runs the network step, reject marks the message failed.
     */
    private interface CanDoInWifi{
        public void accept();
        public void reject();
    }
    /**
     * Set to true once the user agrees to send over mobile data; from then on every check on this
     * helper accepts at once without looking at the network again.
     */
    private boolean isUploadInNoWifi = false;//用来记录点击了
    private void showDialog(final CanDoInWifi accept){
        if(isUploadInNoWifi){
            accept.accept();
        }else {
            // No connection: reject and show a toast.
            if(!DataService.isNetworkConnected(mContext)){
                isUploadInNoWifi = false;
                accept.reject();
                To.show(mContext, R.string.toast_have_not_net);
            }else if(!DataService.isWifiNetwork(mContext)){
                // On a non-Wi-Fi connection the dialog uses the chat item's context, and the
                // button pressed decides which continuation runs.
                final SetExchangeDialog dia = new SetExchangeDialog(videoItem.getmContext(), R.style.dialog_drop_animation);
                dia.setTitle("温馨提示");
                dia.setCenterTxt("当前网络状态为2/3g状态，是否继续发送?");
                dia.setBtnEnterStr("发送");
                dia.setShowCancel(true);
                dia.setBtnCancelLisition(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isUploadInNoWifi = false;
                        accept.reject();
                        dia.dismiss();
                    }
                });
                dia.setBtnEnterLisition(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isUploadInNoWifi = true;
                        accept.accept();
                        dia.dismiss();

                    }
                });

                dia.show();

            }else {
                // On Wi-Fi the step proceeds directly.
                accept.accept();
            }

        }

    }


    /**
     * Entry for state 0: the file check runs only after the network check passes.
     */
    public void baforeFFVideo(){
        showDialog(new CanDoInWifi() {
            @Override
            public void accept() {
                ffVideo();
            }
            @Override
            public void reject() {
                setFail("没有wifi");
            }
        });
    }
    /**
     * Confirms the local video named by videoUrl exists and records it as videoPath, which
     * uploadVideo reads; videoUrl is replaced by the remote address only after the video upload
     * succeeds.
     */
    public void ffVideo(){
        String goalPath = mVideoMsg.msgContent.video.videoUrl;
        File file = new File(mVideoMsg.msgContent.video.videoUrl);
        if(file.exists()){
            mVideoMsg.msgContent.video.videoPath = goalPath;
            mVideoMsg.msgContent.video.videoUrl = mVideoMsg.msgContent.video.videoUrl;
            MHandler.sendSuccessMsg(1001, handler);
        }else {
            setFail("文件不存在");
        }


    }
    /**
     * Advances progress by 1 every second from now, capped at 50, posting a tick each time; code
     * 1001 cancels it.
     */
    public void startupdateProView(){
        mTimer = new Timer();
       mTimer.schedule(new TimerTask() {
           @Override
           public void run() {
               Log.d("timer", "videoing");
               indexPro++;
               if(indexPro > 50){
                   indexPro = 50;
               }
               MHandler.sendSuccessMsg(1000, handler);
           }
       }, 0, 1000);
    }



    /**
     * 上传视频
     */
    public void uploadVideo(){

        final DataService.UploadListener uploadlistener_video = new DataService.UploadListener() {
            @Override
            public void onSuccess(String success) {
                LogUtil.d("UploadListener callback", "success:" + success);
                // 99 rather than 100, leaving the full bar for a successful message send.
                indexPro = 99;
                MHandler.sendSuccessMsg(1000, handler);
                Gson gson = new Gson();
                UploadFileCallBackModel model = gson.fromJson(success, UploadFileCallBackModel.class);
                // The remote URL replaces the local path in videoUrl while videoPath keeps the
                // local file; state 3 is saved before sending so a restart only resends the
                // message.
                mVideoMsg.msgContent.video.videoUrl = model.getData().getUrl();
                mVideoMsg.msgContent.video.videoState = 3;
                saveMsgUpdateConversationUI(mVideoMsg);
                uoloadMsg();
            }

            @Override
            public void onProgress(int prog, int max) {
                LogUtil.d("UploadListener callback", "onProgress:" + prog + "     " + max);
                // Maps to the 30–99 segment: prog 50 of max 200 gives 25 percent, (int)(25*70/100)
                // = 17, plus 30 is 47; at 100 percent 70 + 30 = 100, which the cap turns into 99.
                int plogval = (int) (((float) prog / max) * 100);
                indexPro =(int) (plogval *70f/100f) + 30;
                if(indexPro > 99){
                    indexPro = 99;
                }
                MHandler.sendSuccessMsg(1000, handler);
            }

            @Override
            public void onFail() {
                setFail("uploadVideo");
            }
        };

        // Without a local path the file was never checked, so this falls back to the file check,
        // which fills videoPath and restarts the chain from there.
        if(!TextUtils.isEmpty(mVideoMsg.msgContent.video.videoPath)){
            showDialog(new CanDoInWifi() {
                @Override
                public void accept() {

                    DataService.upload(DataService.UPLOAD_TYPE_CHAT, mVideoMsg.msgContent.video.videoPath, mContext, uploadlistener_video, new Handler());
                }
                @Override
                public void reject() {
                    setFail("没有wifi");
                }
            });

        }else {
            baforeFFVideo();
        }

    }

    /**
     * 发送消息
     */
    public void uoloadMsg(){
            // The send runs on a separate thread handed to SendMsgThread; outcomes come back only
            // through handler codes 1004 and 1000.
            Thread s = new Thread() {

                @Override
                public void run() {
                    IMService imService =   MyApplication.getApp().getImService();
                    if(imService == null){
                        // No IM service counts as failure, reported through code 1004 so setFail
                        // runs from the handler.
                        MHandler.sendSuccessMsg(1004, mVideoMsg ,handler);
                    }else {
                        String result = imService.sendMessage(mVideoMsg);
                        LogUtil.i(mContext, "消息发送情况呢======" + result);
                        // Progress is set to 100 whatever sendMessage returns; the result is only
                        // logged.
                        indexPro = 100;
                        MHandler.sendSuccessMsg(1000, handler);
                    }
                }
            };
        SendMsgThread.put(s);

    }

    public ChatVideoItem getVideoItem() {
        return videoItem;
    }

    public void setVideoItem(ChatVideoItem videoItem) {
        this.videoItem = videoItem;
    }
    /**
     * Saves the message every time; only in the failed state 1 does it also drop the upload entry
     * for this message id and broadcast the message to the chat with code 3.
     */
    private void saveMsgUpdateConversationUI(Msg msg){
        DaoMsg.save(msg);
        if(msg.state == 1){
            DownFileService.getInstance().removeUploadMapItem(mVideoMsg.msgId);
            ArrayList<Msg> msgList = new ArrayList<Msg>();
            msgList.add(msg);
            BroadcastUtil.bToChat(msgList, 3, mContext);
        }

    }


    /**
     * Marks the message failed with state 1 and persists it, which also triggers the broadcast;
     * the video state is left alone, so startUpLoad later resumes at the same stage.
     */
    private void setFail(String mst){
        LogUtil.d("SendVideoMsgHelper","fail:" +mst );
        mVideoMsg.state = 1;
        saveMsgUpdateConversationUI(mVideoMsg);
    }

}
