/*
 * Builds and opens a per-user SQLite database holding chat-user summaries, messages, cached member
 * JSON, session status, key-value config and a question library. The no-argument constructor picks
 * the database file from the current profile id. SQLiteOpenHelper calls onCreate once, when that
 * file has no schema yet, and onCreate runs the DDL strings below in order, creating each table
 * before its indexes.
 */
package com.norrivan.cecommon.storage;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrivan.cecommon.DatingAppApplication;

public class AppDataBaseHelper extends SQLiteOpenHelper {
    /**
     * The three per-user Readed columns default to -1, while Message.Readed defaults to 0. The
     * composite indexes pair one of these flags with LastActiveTime, so a query filtering on that
     * flag and ordering by activity can be served from the index.
     */
    static final String c_Create_ChatUser_Table = "create table ChatUserInfo (" +
            "UserId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "Name TEXT NOT NULL," +
            "Age INTEGER NOT NULL," +
            "Gender INTEGER NOT NULL," +
            "Height INTEGER NOT NULL," +
            "Weight INTEGER NOT NULL," +
            "Area TEXT NOT NULL," +
            "VipLevel INTEGER NOT NULL," +
            "IconUrl TEXT NOT NULL," +
            "LastActiveTime INTEGER NOT NULL," +
            "BodyType TEXT DEFAULT ''," +
            "HeightFt TEXT DEFAULT ''," +
            "VisitReaded INTEGER NOT NULL DEFAULT -1," +
            "GiftReaded INTEGER NOT NULL DEFAULT -1," +
            "MessageReaded INTEGER NOT NULL DEFAULT -1," +
            "LastMessage TEXT NOT NULL DEFAULT '')";
    // Note: the GiftReaded/VisitReaded constant names are swapped relative to the indexes they create.
    static final String c_Create_ChatUserInfo_Index_GiftReaded = "create index IDX_ChatUserInfo_VisitReaded on ChatUserInfo(VisitReaded, LastActiveTime)";
    static final String c_Create_ChatUserInfo_Index_MessageReaded = "create index IDX_ChatUserInfo_MessageReaded on ChatUserInfo(MessageReaded, LastActiveTime)";
    static final String c_Create_ChatUserInfo_Index_VisitReaded = "create index IDX_ChatUserInfo_GiftReaded on ChatUserInfo(GiftReaded, LastActiveTime)";
    static final String c_Create_ChatUserInfo_Index_LastActiveTime = "create index IDX_ChatUserInfo_LastActiveTime on ChatUserInfo(LastActiveTime)";
    static final String c_Create_ChatMessage_Table = "CREATE TABLE Message (" +
            "Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "MessageId INTEGER NOT NULL," +
            "UserId INTEGER NOT NULL," +
            "Content TEXT NOT NULL," +
            "Time INTEGER NOT NULL," +
            "ContentType INTEGER NOT NULL," +
            "BehaviorType INTEGER NOT NULL," +
            "ToUserId INTEGER NOT NULL," +
            "OtherSideUserId INTEGER NOT NULL," +
            "Readed INTEGER NOT NULL DEFAULT 0)";
    /**
     * BehaviorType is the leading column, so this index helps only queries that constrain
     * BehaviorType, optionally narrowed by OtherSideUserId and then Time.
     */
    static final String c_Create_Message_Index_OtherSideUserId = "create index IDX_Message_UserId on Message(BehaviorType, OtherSideUserId, Time)";
    /**
     * UserId has no AUTOINCREMENT here, so the caller supplies it, and a plain insert of an
     * existing UserId violates the primary key.
     */
    static final String c_Create_Member_Table = "CREATE TABLE IF NOT EXISTS Member (" +
            "UserId INTEGER NOT NULL PRIMARY KEY," +
            "InfoJson TEXT NOT NULL," +
            "CacheTime INTEGER NOT NULL)";
    static final String c_Create_UserSessionStatus_Table = "CREATE TABLE IF NOT EXISTS UserSessionStatus (" +
            "Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "BehaviorType INTEGER NOT NULL," +
            "OtherSideUserId INTEGER NOT NULL," +
            "SessionStatus INTEGER NOT NULL," +
            "ExtendStatus INTEGER NOT NULL," +
            "Readed INTEGER NOT NULL," +
            "Time INTEGER NOT NULL," +
            "Message TEXT NOT NULL DEFAULT '')";
    /**
     * The index is not UNIQUE, so several status rows may share the same BehaviorType and
     * OtherSideUserId pair.
     */
    static final String c_Create_UserSessionStatus_Key_BehaviorType_OtherSideUserId = "create index IF NOT EXISTS KEY_BehaviorType_OtherSideUserId on UserSessionStatus(BehaviorType, OtherSideUserId)";
    /**
     * Key is the primary key and Value may be NULL, so a stored null is distinct from a missing
     * key.
     */
    static final String c_Create_Config_Table = "CREATE TABLE IF NOT EXISTS Config (" +
            "Key TEXT NOT NULL PRIMARY KEY," +
            "Value TEXT)";
    /**
     * There is one row per Version, with the questions kept as a JSON string.
     */
    static final String c_Create_Question_Library = "CREATE TABLE IF NOT EXISTS Question (" +
            "Version INTEGER NOT NULL PRIMARY KEY," +
            "QuestionJson TEXT NOT NULL)";

    /**
     * The file name is derived from the logged-in profile: profile Id 42 gives "dating_42", and no
     * profile gives "dating_0". The application instance must already exist. A null factory means
     * default cursors, and the schema version is 1.
     */
    public AppDataBaseHelper() {
        this(DatingAppApplication.getInstance().getApplicationContext()
                , "dating_" + (CEStorage.inst().getProfile() == null ? 0L : CEStorage.inst().getProfile().Id),
                null, 1);
    }

    public AppDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Same as the four-argument form, plus a handler that SQLite invokes when it detects a corrupt
     * database.
     */
    public AppDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // SQLiteOpenHelper wraps onCreate in a transaction, so if any statement throws, none of
        // the schema is kept and onCreate runs again on the next open.
        db.execSQL(c_Create_ChatUser_Table);
        db.execSQL(c_Create_ChatUserInfo_Index_GiftReaded);
        db.execSQL(c_Create_ChatUserInfo_Index_MessageReaded);
        db.execSQL(c_Create_ChatUserInfo_Index_VisitReaded);
        db.execSQL(c_Create_ChatMessage_Table);
        db.execSQL(c_Create_Message_Index_OtherSideUserId);
        db.execSQL(c_Create_Member_Table);
        db.execSQL(c_Create_UserSessionStatus_Table);
        db.execSQL(c_Create_UserSessionStatus_Key_BehaviorType_OtherSideUserId);
        db.execSQL(c_Create_Config_Table);
        db.execSQL(c_Create_Question_Library);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }
}
