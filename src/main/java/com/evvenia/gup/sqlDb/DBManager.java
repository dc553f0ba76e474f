/*
 * One process-wide instance wraps a single SQLite table of saved login accounts with a unique uid.
 * getInstance binds it to the application context and reopens the helper when that context
 * changes. saveAccount replaces an account by a delete plus an insert, so the autoincrement _id
 * ranks accounts by latest save, and queryAll returns them oldest first. The uid-based lookup and
 * delete skip a null uid, and every access method synchronizes on the instance.
 */
package com.evvenia.gup.sqlDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvenia.gup.mvpBean.AccountBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的登录账号，每个账号一行，按登录先后排列
 */
public class DBManager {

    private static final String DB_NAME = "giant_account.db";
    private static final String TABLE = "account";

    private static DBManager mInstance;
    private final Context mContext;
    private final SQLiteOpenHelper mHelper;

    private DBManager(Context context) {
        mContext = context;
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT never reuses an _id, so a re-saved account sorts after every
                // existing row; the UNIQUE uid is why saveAccount deletes before it inserts.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT UNIQUE,"
                        + " account TEXT, view_name TEXT, mobile TEXT, type INTEGER, authCode TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** 应用 Context 变化时重新打开 */
    public static synchronized DBManager getInstance(Context context) {
        // Uses the given context when it reports no application context; whether to reuse the
        // instance is then decided by identity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (mInstance == null || mInstance.mContext != app) {
            if (mInstance != null) {
                // The old helper is closed before the instance is replaced, so an instance
                // obtained earlier is left holding a closed helper.
                mInstance.mHelper.close();
            }
            mInstance = new DBManager(app);
        }
        return mInstance;
    }

    /** 登录成功后保存：已有的账号先删除再插入，使其成为最新一行 */
    public synchronized void saveAccount(AccountBean bean) {
        ContentValues values = new ContentValues();
        values.put("uid", bean.getUid());
        values.put("account", bean.getAccount());
        values.put("view_name", bean.getView_name());
        values.put("mobile", bean.getMobile());
        values.put("type", bean.getType());
        values.put("authCode", bean.getAuthCode());
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // An exception between the delete and the insert ends the transaction unmarked, which
        // rolls back the delete.
        db.beginTransaction();
        try {
            // Example: with rows A (_id 1) and B (_id 2), saving A again deletes _id 1 and inserts
            // A as _id 3, so queryAll gives B, then A.
            db.delete(TABLE, "uid = ?", new String[]{bean.getUid()});
            db.insert(TABLE, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** 全部账号，最早的在前 */
    public synchronized List<AccountBean> queryAll() {
        List<AccountBean> list = new ArrayList<AccountBean>();
        Cursor c = mHelper.getReadableDatabase().query(TABLE,
                new String[]{"uid", "account", "view_name", "mobile", "type", "authCode"},
                null, null, null, null, "_id ASC");
        try {
            while (c.moveToNext()) {
                AccountBean bean = new AccountBean();
                // Indexes 0 to 5 follow the column array of the query, so changing one means
                // changing the other.
                bean.setUid(c.getString(0));
                bean.setAccount(c.getString(1));
                bean.setView_name(c.getString(2));
                bean.setMobile(c.getString(3));
                bean.setType(c.getInt(4));
                bean.setAuthCode(c.getString(5));
                list.add(bean);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized String queryAuthCode(String uid) {
        // Android rejects a null selection argument, so a null uid returns null without querying.
        if (uid == null) {
            return null;
        }
        Cursor c = mHelper.getReadableDatabase().query(TABLE, new String[]{"authCode"},
                "uid = ?", new String[]{uid}, null, null, null);
        try {
            // uid is unique, so at most one row matches; no match gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public synchronized void deleteByUID(String uid) {
        // Ignored for the same null-argument reason as in queryAuthCode.
        if (uid == null) {
            return;
        }
        mHelper.getWritableDatabase().delete(TABLE, "uid = ?", new String[]{uid});
    }
}
