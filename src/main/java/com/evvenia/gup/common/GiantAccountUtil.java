/*
 * Keeps a copy of the visitor account name in a small file, so it is still available when
 * preferences are empty. visitorFile picks the location. getVisitorFromFile and saveVisitorToFile
 * read and overwrite the file, and readDBDateToFile rebuilds it from the account database.
 * GiantUtil writes the file after each visitor login.
 */
package com.evvenia.gup.common;

import android.content.Context;

import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.GLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 游客账号备份文件（偏好设置为空时的备用）
 */
public class GiantAccountUtil {

    /**
     * Only the file name is fixed here; visitorFile chooses the directory on each call.
     */
    private static final String VISITOR_FILE = "giant_visitor_account";

    /**
     * Prefers the app's external files directory and falls back to internal storage when
     * getExternalFilesDir returns null. Reader and writer must both go through here so they reach
     * the same file.
     */
    private static File visitorFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        return new File(dir != null ? dir : context.getFilesDir(), VISITOR_FILE);
    }

    /** 读取游客账号，没有时返回 "" */
    public static String getVisitorFromFile(Context context) {
        File file = visitorFile(context);
        if (!file.exists()) {
            return "";
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                // Reads the file in one read call into a buffer sized by the file length. A count
                // of zero or less gives "", and decoded text is trimmed. Any exception is logged
                // and also gives "".
                byte[] data = new byte[(int) file.length()];
                int n = in.read(data);
                return n > 0 ? new String(data, 0, n, "UTF-8").trim() : "";
            } finally {
                in.close();
            }
        } catch (Exception e) {
            GLog.e("GiantAccountUtil", "read visitor " + e);
            return "";
        }
    }

    public static void saveVisitorToFile(Context context, String account) {
        File file = visitorFile(context);
        // A null or empty account deletes the file instead of writing an empty one, so a later
        // read finds no file and returns "".
        if (account == null || account.length() == 0) {
            file.delete();
            return;
        }
        try {
            // The stream is opened without append, so each save replaces the previous account.
            // Write errors are only logged.
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(account.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            GLog.e("GiantAccountUtil", "save visitor " + e);
        }
    }

    /** 按数据库重写文件：保留最近的游客账号，没有则删除文件 */
    public static void readDBDateToFile(Context context) {
        String visitor = "";
        List<AccountBean> list = DBManager.getInstance(context).queryAll();
        // Every type 0 row overwrites visitor, so the last visitor in queryAll order wins. With no
        // visitor rows, the empty string makes saveVisitorToFile delete the file.
        for (AccountBean bean : list) {
            if (bean.getType() == 0) {
                visitor = bean.getAccount();
            }
        }
        saveVisitorToFile(context, visitor);
    }
}
