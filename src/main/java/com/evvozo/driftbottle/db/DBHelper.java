/*
 * Opens the bottle.db SQLite database through ORMLite, building all thirteen entity tables on a
 * fresh install and stepping an older schema forward on upgrade. onCreate calls createTable once
 * per entity, while onUpgrade walks a fall-through switch from the installed version to
 * DATABASE_VERSION. The upgrade steps mix table creation with one drop-and-recreate and with
 * schema hooks on the Dao classes.
 */
package com.evvozo.driftbottle.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.entity.Gift;
import com.evvozo.driftbottle.entity.GiftNote;
import com.evvozo.driftbottle.entity.GiftTop;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.RedBottleNotify;
import com.evvozo.driftbottle.entity.Secret;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.ChangeNote;
import com.evvozo.driftbottle.model.DBMeetLoveInfoModel;
import com.evvozo.driftbottle.model.GameNotify;
import com.evvozo.driftbottle.model.Visitor;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.Th;
import com.elmetec.net.DataService;

import java.sql.SQLException;

/**
 * 创建表及数据库升级操作类
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Raising this makes Android call onUpgrade with the installed value as oldVersion, so each
     * new step needs its own case after case 7 and before default.
     */
    private static final int DATABASE_VERSION = 8;// 数据库版本号
    private static final String DATABASE_NAME = "bottle.db";// 数据库名称
    private Context context;
    private static final String tag = DBHelper.class.getSimpleName();

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTable(DBMeetLoveInfoModel.class);
        createTable(Secret.class);
        createTable(GiftNote.class);
        createTable(GiftTop.class);
        createTable(Conversation.class);
        createTable(Msg.class);
        createTable(Friend.class);
        createTable(Visitor.class);

        createTable(GameNotify.class);
        createTable(RedBottleNotify.class);
        createTable(Gift.class);

        createTable(BottleInfo.class);
        createTable(ChangeNote.class);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // No case ends with break, so execution starts at the installed version and falls through
        // every later case; oldVersion 5, for example, creates Visitor, GameNotify,
        // RedBottleNotify and Gift, then runs the version 6 and version 7 steps.
        switch (oldVersion) {
            case 1:
                createTable(Secret.class);
            case 2:
                createTable(GiftNote.class);
                createTable(GiftTop.class);
            case 3:
                createTable(Conversation.class);
                createTable(Msg.class);
            case 4:
                // 删除秘密表
                createTable(Friend.class);
                try {
                    // Secret is dropped with ignoreErrors true and then recreated empty, so any
                    // rows it held are lost in this step.
                    TableUtils.dropTable(connectionSource, Secret.class, true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                createTable(Secret.class);

            case 5:
                createTable(Visitor.class);

                createTable(GameNotify.class);
                createTable(RedBottleNotify.class);
                createTable(Gift.class);

            case 6:
                // DaoConversation.onUpgrade_v7 alters the existing Conversation table through its
                // static DAO, so DaoConversation.init must have run before an upgrade reaches
                // here.
                DaoConversation.onUpgrade_v7();

                createTable(BottleInfo.class);
                DaoGift.onUpgrade_v7();
                createTable(ChangeNote.class);
                DaoSecret.onUpgrade_v7();

            case 7:
                DaoMsg.onUpgrade_v7();

                // moveMsgType is handed to Th as a task instead of being called inline in this
                // upgrade step.
                Th.getInstance().addTask(new Runnable() {

                    @Override
                    public void run() {
                        DaoMsg.moveMsgType();
                    }
                });

            default:
                break;
        }
    }

    /**
     * Errors are logged and sent through DataService.reportError instead of thrown, so one failing
     * table does not stop the remaining ones; it uses the helper's own connectionSource rather
     * than the one passed to the callbacks.
     */
    private void createTable(Class dataClass) {
        try {
            TableUtils.createTable(connectionSource, dataClass);
        } catch (Exception e) {
            LogUtil.e(tag, "创建数据库有误" + e.toString());
            DataService.reportError(null, e);
        }
    }
}
