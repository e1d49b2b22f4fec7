/*
 * Holds process-wide state for the app's main process. It records live activities by class name so
 * they can be finished one class at a time or all at once. It lazily creates the greenDAO
 * database, the per-user preference helper and the notification manager, and stores Serializable
 * objects such as the current User as private files. onCreate runs in every process of the package
 * but initializes only when the process name equals the package name, which also sets the static
 * instance that getApp and the ringtone copy depend on. saveObject, readObject and logout share
 * the cached User and preference helper, and logout resets both for the next login.
 */
package com.evvozo.driftbottle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;

import com.evvozo.driftbottle.db.DBHelper;
import com.evvozo.driftbottle.db.DaoBottleInfo;
import com.evvozo.driftbottle.db.DaoChangeNote;
import com.evvozo.driftbottle.db.DaoConversation;
import com.evvozo.driftbottle.db.DaoFriend;
import com.evvozo.driftbottle.db.DaoGameNotify;
import com.evvozo.driftbottle.db.DaoGift;
import com.evvozo.driftbottle.db.DaoGiftNote;
import com.evvozo.driftbottle.db.DaoGiftTop;
import com.evvozo.driftbottle.db.DaoMeetLoveInfo;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.db.DaoRedBottleNotify;
import com.evvozo.driftbottle.db.DaoSecret;
import com.evvozo.driftbottle.db.DaoVisitor;
import com.evvozo.driftbottle.entity.SendMsgThread;
import com.evvozo.driftbottle.model.DaoMaster;
import com.evvozo.driftbottle.model.DaoSession;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.service.DownFileService;
import com.evvozo.driftbottle.service.IMService;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SharePreferenceUtil;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.Th;
import com.elmetec.manager.UserManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MyApplication extends MultiDexApplication
{
    /**
     * Set only in onCreate of the main process. In any other process of this package it stays
     * null, so getApp returns null there.
     */
    private static MyApplication app;
    /**
     * Runs once when the class loads, before any instance exists, so static code can use mAppPath;
     * for example an external storage root of /storage/emulated/0 gives
     * /storage/emulated/0/DriftBottle/.
     */
    static
    {
        File localFile = Environment.getExternalStorageDirectory();
        mAppPath = localFile + "/DriftBottle/";// SD卡上的应用目录
    }
    /** 版本号 */
    public static int versionCode;
    public View superGiftBBSView;

    /** 保存的Activity的key:Activity */
    private HashMap<String, Activity> activitys = new HashMap<String, Activity>();
    /**
     * Created on the first call to getNotificationManager and reused afterwards.
     */
    private NotificationManager mNotificationManager;
    public static final String PREFERENCE_NAME = "_sharedinfo";
    /**
     * Cached preference helper for one user. It is rebuilt when null, set to null by logout and
     * replaced by getSpUtil(true, uId).
     */
    private SharePreferenceUtil mSpUtil;
    /**
     * Both are created lazily under the instance lock by getDaoMaster and getDaoSession, so every
     * caller shares one database and one session.
     */
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private IMService imService;
    private String currConId;// 当前对话的用户Id
    public static String mAppPath;// 所有用户共用一个目录
    /**
     * Starts true so the first check fetches the user's details; logout sets it back to true.
     */
    private boolean isNeedToGetMyInfo = true;
    private String tag = MyApplication.class.getSimpleName();

    private boolean isTalking = false;// 是否通话中

    public static MyApplication getApp()
    {
        return app;
    }

    /**
     * 销毁除了主页面之外的Activity
     */
    public void finishNotMainActivity()
    {
        // Keys are simple class names, so each class has at most one entry. Activities are
        // finished here, but their entries are not removed.
        Set<String> keys = activitys.keySet();
        for (String key : keys)
        {
            Activity activity = activitys.get(key);
            if (activity != null)
            {
                String activityName = activity.getClass().getName();
                // Compares full class names, so only MainActivity itself is kept; a subclass has a
                // different name and is finished.
                if (!TextUtils.equals(activityName, MainActivity.class.getName()))// 特殊处理，如果是主页面就不销毁
                {
                    activity.finish();
                }
            }
        }
        System.gc();
    }

    /** 销毁所有的Activity，完全退出 */
    public void finishActivity()
    {
        // Finishes every registered activity, including the main one. The map is left unchanged,
        // so entries go away only through removeActivitys.
        Set<String> keys = activitys.keySet();
        for (String key : keys)
        {
            Activity activity = activitys.get(key);
            if (activity != null)
            {
                activity.finish();
            }
        }
        System.gc();
    }

    /** 添加Activity到加载管理器集合(map)中，如果存在同名的则销毁掉之前的 */
    public void addActivitys(Activity act)
    {
        // Keying by simple class name allows one registered instance per class. Registering a
        // second instance of the same class finishes the first and takes over its key.
        String key = act.getClass().getSimpleName();

        if (activitys.containsKey(key))
        {
            Activity activity = activitys.get(key);
            if (activity != null)
            {
                // 如果存在则销毁之前的
                activity.finish();
            }
        }
        activitys.put(key, act);
    }

    /** 删除Activitys内的一个指定的Activity */
    public void removeActivitys(Activity act)
    {
        String key = act.getClass().getSimpleName();
        // Identity check: when an instance that addActivitys already replaced is removed, its key
        // now points at the newer instance, so that entry is kept.
        if (activitys.get(key) == act)
        {
            activitys.remove(key);
        }
    }

    /** 获取Activitys集合 */
    public HashMap<String, Activity> getActivitys2()
    {
        // Returns the field itself, so changes made by callers change the registry.
        return activitys;
    }

    /** 销毁某一类的Activity */
    public void finishActivity(Class<?> cls)
    {
        HashMap<String, Activity> activitys = getActivitys2();
        if (activitys != null && cls != null)
        {
            // Finishes only the instance registered under the class's simple name; its entry stays
            // in the map.
            Activity activity = activitys.get(cls.getSimpleName());
            if (activity != null)
            {
                activity.finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 判断Activity是否存在<br />
     * 如果不存在则表示:没有创建或被销毁了
     */
    public boolean isActivate(Class<?> cls)
    {
        boolean isExist = false;
        HashMap<String, Activity> activitys = getActivitys2();
        if (activitys != null && cls != null)
        {
            // Reflects registration, not lifecycle: an activity counts as existing from
            // addActivitys until removeActivitys drops it.
            Activity activity = activitys.get(cls.getSimpleName());
            if (activity != null)
            {
                isExist = true;
            }
        }
        return isExist;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Loads the secondary dex files before onCreate, so classes placed outside the primary dex
        // resolve during initialization.
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // 进程的Id
        int pid = android.os.Process.myPid();
        // The process name comes from matching this pid among the running app processes. It is
        // null when nothing matches, and then the initialization below is skipped.
        String str = getAppName(pid);
        LogUtil.e(tag, "==谁偷偷启动了我的应用=====" + str);

        // 只在主进程中初始化
        if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("com.evvozo.driftbottle"))
        {
            // Assigned before the init calls because the code below reaches the instance through
            // getApp or the static field, for example the version check and the ringtone copy.
            app = this;

            versionCode = TextManager.getVersionCode(MyApplication.this);

            // The version check is wrapped in a Thread and handed to Th.getInstance().addTask. It
            // reads and writes the versionCode file through readObject and saveObject.
            checkUserPro();

            initImageLoader();
            initShareSDK();
            initDB();
            initThread();
            // Runs in the main process only, like the other init steps. startService on a service
            // that is already running only delivers another start request.
            startDownFileService();
            initUmeng();
            initRingFile();
        }
    }

    private void checkUserPro()
    {
        Th.getInstance().addTask(new Thread()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void run()
            {
                super.run();

                int currVersionCode = TextManager.getVersionCode();
                // Stored list of the version codes seen on this device, read from the private file
                // versionCode. It is null when the file is missing or unreadable and is then
                // replaced by an empty list.
                ArrayList<Integer> versionCodes = (ArrayList<Integer>) readObject("versionCode");
                LogUtil.e(tag, "当前versionCodes===" + versionCodes);
                if (versionCodes == null)
                {
                    versionCodes = new ArrayList<Integer>();
                }

                boolean flag = PreferencesManager.getBoolean(MyApplication.getApp(), "IS_SHOW_NEW_USER_GUIDE_V3_5_0");

                /* 是否需要做保存操作，当新的数据添加进去后，就修改此标记位，从而保存最新的版本号 */
                boolean isSave = false;
                // A user who has the guide flag but no stored list gets 0 as a placeholder entry.
                // For example, flag true, no file and current code 351 ends as [0, 351].
                if (flag && versionCodes.isEmpty())// 特殊处理（没有版本号记录的旧用户，此处添加1个未知版本号）
                {
                    versionCodes.add(0);
                    isSave = true;
                    LogUtil.e(tag, "添加特殊标识........");
                }

                // Each version is recorded once. Going from a stored [0, 350] to 351 gives [0,
                // 350, 351], while relaunching 351 changes nothing and skips the write.
                if (!versionCodes.contains(currVersionCode))
                {
                    versionCodes.add(currVersionCode);
                    isSave = true;
                    LogUtil.e(tag, "添加当前版本........");
                }

                if (isSave)
                {
                    LogUtil.e(tag, "保存ing.........");
                    saveObject(versionCodes, "versionCode");
                }

                LogUtil.e(tag, "保存后versionCodes===" + versionCodes);
            }
        });
    }

    private void initUmeng()
    {
    }

    /** 启动下载文件的后台服务 */
    private void startDownFileService()
    {
        Intent intent = new Intent(this, DownFileService.class);
        startService(intent);
    }

    /** 初始化线程信息类 */
    private void initThread()
    {
        SendMsgThread.init();
    }

    /** 初始化ImageLoader */
    private void initImageLoader()
    {
        ImageManager.init(this);
    }

    /** 初始化ShareSDK */
    private void initShareSDK()
    {
        ShareSDK.initSDK(this);
    }

    /**
     * 初始化GreenDao
     */
    public synchronized DaoMaster getDaoMaster()
    {
        if (daoMaster == null)
        {
            // greenDAO's DevOpenHelper opens or creates the database driftBottle_store. When the
            // schema version rises, it drops and recreates all tables.
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(getApplicationContext(), "driftBottle_store", null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    public synchronized DaoSession getDaoSession()
    {
        if (daoSession == null)
        {
            // Goes through getDaoMaster so the database opens on first use. Java locks are
            // reentrant, so the nested synchronized call does not block.
            if (daoMaster == null)
            {
                daoMaster = getDaoMaster();
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    /**
     * 当前登陆用户的sharedPreference，名称为用户Id + PREFERENCE_NAME
     */
    public synchronized SharePreferenceUtil getSpUtil()
    {
        if (mSpUtil == null)
        {
            // The name is the current user id plus PREFERENCE_NAME, so id 123 gives
            // 123_sharedinfo. The helper stays cached, so a change of user takes effect only after
            // logout sets it to null.
            String uId = UserManager.getInstance(getApplicationContext()).getCurrentUserId();
            String name = uId + PREFERENCE_NAME;

            mSpUtil = new SharePreferenceUtil(this, name);
        }
        return mSpUtil;
    }

    /**
     * 指定用户的sharedPreference，名称为用户Id + PREFERENCE_NAME
     * <p>
     * 如果spFlag是false则返回当前用户的，否则就返回指定用户的
     * <p>
     * 如果是true则：如果uId为空就返回null
     *
     */
    public synchronized SharePreferenceUtil getSpUtil(boolean spFlag, String uId)
    {
        SharePreferenceUtil sharePreferenceUtil = null;
        if (!spFlag)
        {
            sharePreferenceUtil = getSpUtil();
        }
        else
        {
            // With spFlag true, an empty uId returns null and leaves the cache as it is. Otherwise
            // the new helper also replaces the cached one, so later getSpUtil() calls return this
            // user's preferences.
            if (!TextUtils.isEmpty(uId))
            {
                String name = uId + PREFERENCE_NAME;
                mSpUtil = new SharePreferenceUtil(this, name);
                sharePreferenceUtil = mSpUtil;
            }
        }
        return sharePreferenceUtil;
    }

    /** 通知栏管理器 */
    public NotificationManager getNotificationManager()
    {
        if (mNotificationManager == null)
        {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    /** 用户注销以后的操作 */
    public void logout()
    {
        BroadcastUtil.bToSipServiceUnRegisterAcc(this);// 取消注册SIP账号
        // The three telephone_chose preferences go back to boy true, girl true and free false
        // before the IM logout and the user manager logout.
        PreferencesManager.setBoolean(this, "telephone_chose_boy", true);
        PreferencesManager.setBoolean(this, "telephone_chose_girl", true);
        PreferencesManager.setBoolean(this, "telephone_chose_free", false);

        // 退出IM服务
        logoutIM();

        UserManager.getInstance().logout();

        if (mSpUtil != null)
        {
            // Clears this user's stored settings, then drops the helper so the next getSpUtil
            // builds one for the next logged-in user id.
            mSpUtil.clearApplicatioinCache(true);// 清理本地缓存设置
            mSpUtil = null;
        }
        isNeedToGetMyInfo = true;

        // Broadcasts are sent last, after all local state has been reset, so receivers see the
        // logged-out state.
        BroadcastUtil.bToMain(this, 6);
        BroadcastUtil.bToMain(this, 5);
        BroadcastUtil.bToMain(this, 7);
        BroadcastUtil.bToConversation(this, 3);
        BroadcastUtil.bToSecret(this, 4);
        BroadcastUtil.bToMySecret(this, 4);
        BroadcastUtil.bToMainMe(this, 3);
        BroadcastUtil.bToUpdateUserInfo(this, true, false);
    }

    /** 退出IM服务 */
    private void logoutIM()
    {
        // imService is supplied from outside through setImService; when it was never set, the IM
        // logout is skipped.
        if (imService != null)
        {
            imService.logout();
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        System.gc();
    }

    /**
     * 进程Id获取当前进程名称
     *
     * @param pID
     *            进程Id
     * @return String 进程名称
     */
    private String getAppName(int pID)
    {
        String processName = null;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<?> lL = am.getRunningAppProcesses();
        Iterator<?> i = lL.iterator();
        while (i.hasNext())
        {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            if (info.pid == pID)
            {
                processName = info.processName;
                return processName;
            }
        }
        return processName;
    }

    public User getMySelf()
    {
        // Returns the cached User when one is set; otherwise it deserializes the file named User.
        // Returns null if neither exists.
        return (User) readObject(User.class.getSimpleName());
    }

    private User mySelf;

    /**
     * 设置当前用户并保存到本地<br />
     * 如果为null则本地保存的也是null
     */
    public void setMySelf(User me)
    {
        this.mySelf = me;
        // Goes through saveObject, which also updates mySelf, so the cache and the file match even
        // when me is null.
        saveObject(this.mySelf, User.class.getSimpleName());
    }

    /**
     * 保存Object到本地，<br />
     * 如果ser为User或null则同时更新缓存的当前用户<br />
     * 如果成功了就返回true
     */
    public boolean saveObject(Serializable ser, String fileName)
    {
        // Keeps the in-memory current user matched to what is saved, whatever fileName is: a User
        // replaces it and null clears it, while other types leave it unchanged.
        if (ser instanceof User)
        {
            mySelf = (User) ser;
        }
        else if (ser == null)
        {
            mySelf = (User) ser;
        }

        boolean result = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try
        {
            // MODE_PRIVATE writes to the app's internal files directory and replaces any existing
            // file, so each save overwrites the previous object.
            fos = openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            // True only after writeObject and flush succeed; a failure during close afterwards
            // does not change the result.
            result = true;
        }
        catch (FileNotFoundException e)
        {
            LogUtil.e("app", "保存文件的時候FileNotFoundException" + fileName);
            e.printStackTrace();
        }
        catch (IOException e)
        {
            LogUtil.e("app", "保存文件的時候IOException" + fileName);
            e.printStackTrace();
        }
        finally
        {
            if (oos != null)
            {
                try
                {
                    oos.close();
                }
                catch (Exception e)
                {
                }
            }
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        return result;
    }

    /**
     * 获取文件中保存的对象<br />
     * 如果不存在返回null<br />
     * 最好判断下这个结果
     */
    public Serializable readObject(String fileName)
    {
        Serializable ser = null;
        // The User file is served from the cache when the cache is set, which avoids deserializing
        // on repeated reads; other names always read from disk.
        if (TextUtils.equals(User.class.getSimpleName(), fileName) && this.mySelf != null)
        {
            ser = this.mySelf;
        }
        else
        {
            // A missing file returns null without logging. A file holding a serialized null also
            // returns null, so callers cannot tell the two cases apart from the result.
            if (isExistFile(fileName))
            {
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                try
                {
                    fis = openFileInput(fileName);
                    ois = new ObjectInputStream(fis);
                    // Any read or class-loading failure is logged and leaves ser null, so callers
                    // must handle null.
                    ser = (Serializable) ois.readObject();
                }
                catch (FileNotFoundException e)
                {
                    LogUtil.e(tag, "获取文件中的数据的时候FileNotFoundException" + fileName);
                    e.printStackTrace();
                }
                catch (StreamCorruptedException e)
                {
                    LogUtil.e(tag, "获取文件中的数据的时候StreamCorruptedException" + fileName);
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    LogUtil.e(tag, "获取文件中的数据的时候IOException" + fileName);
                    e.printStackTrace();
                }
                catch (ClassNotFoundException e)
                {
                    LogUtil.e(tag, "获取文件中的数据的时候ClassNotFoundException" + fileName);
                    e.printStackTrace();
                }
                finally
                {
                    if (ois != null)
                    {
                        try
                        {
                            ois.close();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    if (fis != null)
                    {
                        try
                        {
                            fis.close();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }
        return ser;
    }

    /**
     * 查询该文件是否存在(保存的内容为null时文件也是存在的)
     */
    private boolean isExistFile(String fileName)
    {
        // getFileStreamPath resolves the name in the same internal files directory that
        // openFileOutput and openFileInput use.
        File file = getFileStreamPath(fileName);
        return file.exists();
    }

    /**
     * 是否需要重新获取自己详情，需要的话请设置为true，不需要就设置false
     */
    public boolean isNeedToGetMyInfo()
    {
        return isNeedToGetMyInfo;
    }

    /**
     * 是否需要重新获取自己详情，需要的话请设置为true，不需要就设置false
     */
    public void setNeedToGetMyInfo(boolean isNeedToGetMyInfo)
    {
        this.isNeedToGetMyInfo = isNeedToGetMyInfo;
    }

    /** 创建DB表 */
    private void initDB()
    {
        // Every table helper is initialized with the same DBHelper, which is built from the
        // application context.
        DBHelper dbHelper = new DBHelper(getApplicationContext());
        DaoMeetLoveInfo.init(dbHelper);// 初始化缘分详情表
        DaoSecret.init(dbHelper);// 初始化密探表
        DaoGiftNote.init(dbHelper);// 初始化礼物记录表
        DaoGiftTop.init(dbHelper);// 初始化礼物排行表
        DaoConversation.init(dbHelper);// 初始化聊天列表
        DaoMsg.init(dbHelper);// 初始化单独的聊天消息
        DaoFriend.init(dbHelper);// 初始化好友表
        DaoVisitor.init(dbHelper);// 初始化探访者
        DaoGameNotify.init(dbHelper);// 初始化推送消息（游戏）
        DaoRedBottleNotify.init(dbHelper);// 初始化红包瓶消息
        DaoGift.init(dbHelper);// 初始化礼物表
        DaoBottleInfo.init(dbHelper);// 初始化本地草稿瓶子
        DaoChangeNote.init(dbHelper);// 初始化小纸条
    }

    /** 获取推送服务实例 */
    public IMService getImService()
    {
        return imService;
    }

    /** 设置推送服务实例 */
    public void setImService(IMService imService)
    {
        this.imService = imService;
    }

    public boolean isReceiver(String conId)
    {
        // True only when a chat or game screen is registered and conId equals the non-empty
        // current conversation id. For example, currConId 42 with conId 42 and Chat2Activity
        // registered gives true, while an empty currConId always gives false.
        boolean conAct = isActivate(Chat2Activity.class);
        boolean gameAct = isActivate(GameFGIStartActivity.class);
        boolean isNotEmpty2 = !TextUtils.isEmpty(currConId);
        boolean isNotEmpty = !TextUtils.isEmpty(conId);
        boolean contain = TextUtils.equals(currConId, conId);
        return (gameAct || conAct) && isNotEmpty2 && isNotEmpty && contain;
    }

    /** 设置当前对话的用户Id */
    public void setCurrConId(String currConId)
    {
        // isReceiver reads this value; set it to null or empty when no conversation is open so
        // that no id matches.
        this.currConId = currConId;
    }

    public boolean isTalking()
    {
        return isTalking;
    }

    public void setIsTalking(boolean isTalking)
    {
        // Stored flag with no side effects; this class only returns it through isTalking().
        this.isTalking = isTalking;
    }


    // ----------------------------------------通话模块 拷贝铃声至本地--------------------------------------//

    /***
     * 本地铃声文件不存在时，从assets拷贝一份
     */
    public static void initRingFile()
    {

        // 判断本地文件是否已存在
        File mp3File = MediaManager.getCallRingFile("ring.mp3");
        // Copies only when the file is missing, so a ringtone already on disk is never
        // overwritten.
        if (!mp3File.exists())
        {
            needToReload(mp3File);
        }

    }

    /***
     * 在新线程中把assets下的铃声写到本地文件
     *
     * @param file
     *            保存的目标文件
     */

    public static void needToReload(final File file)
    {

        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                // Assets 文件地址
                final String mp3Path = "audio/ring.mp3";
                // Reads assets through the static app, so this works only after onCreate has set
                // it in the main process.
                AssetManager assetMag = app.getResources().getAssets();
                // 读取Assets下文件转化为文件流
                try
                {
                    InputStream is = assetMag.open(mp3Path);

                    FileOutputStream fos = new FileOutputStream(file);

                    int len = -1;
                    // Copies in 1024-byte chunks. read returns -1 at the end of the stream, and
                    // only the len bytes actually read are written each time.
                    byte buff[] = new byte[1024];
                    while ((len = is.read(buff)) != -1)
                    {
                        fos.write(buff, 0, len);
                    }

                    is.close();
                    fos.close();
                    LogUtil.d("MyApplication", "get assets success");
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    LogUtil.d("MyApplication", "get assets file     catch:");
                }

            }
        }).start();

    }

}
