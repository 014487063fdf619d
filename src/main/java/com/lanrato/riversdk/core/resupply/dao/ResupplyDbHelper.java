/*
 * Creates and versions the SQLite file holding the two resupply tables, one for orders and one for
 * store purchase results. SQLiteOpenHelper calls onCreate when the database is first created and
 * onUpgrade when the stored version is below DB_VERSION. An upgrade drops both tables and
 * recreates them, so every stored order and purchase is lost. ResupplyDao reads the table name
 * fields to build its SQL.
 */
package com.lanrato.riversdk.core.resupply.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ResupplyDbHelper extends SQLiteOpenHelper {

    public static String DB_NAME = "RiverSDK_resupply.db";

    //补单数据表Table
    public static String ORDER_TABLE = "resupply_order_info";
    //应用内商店购买信息表
    public static String STORE_PURCHASE_TABLE = "resupply_store_purchase_data";

    //表字段可修改后更新版本号
    private static final int DB_VERSION = 5;

    public ResupplyDbHelper(Context context) {
        // Passing null for the factory uses the default cursor factory.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ORDER_ID is unique, so each order id can occur only once; the id column is an
        // autoincrement key that ResupplyDao never reads. TIMESTAMP is text, which decides how
        // ordering and comparisons on it behave.
        String sql = "create table " + ORDER_TABLE + "(id integer PRIMARY KEY AUTOINCREMENT, " +
                "UID varchar(50), " +
                "LOGIN_ACCOUNT varchar(50), " +
                "ROLE_ID varchar(50), " +
                "ROLE_NAME varchar(50), " +
                "ROLE_LEVEL varchar(32), " +
                "SERVER_ID varchar(15), " +
                "CP_ORDER_ID varchar(100), " +
                "REMARK text, " +
                "PURCHASE_TYPE integer, " +
                "PRODUCT_ID varchar(64), " +//product id
                "ORDER_ID varchar(100) unique, " +
                "CP_PRODUCT_ID varchar(64), " +//cp product id
                "CP_TAG_CURRENCY varchar(50), " +
                "CP_TAG_MONEY varchar(50), " +
                "CP_PRODUCT_DESC text, " +
                "EXT varchar(100), " +
                "STATUS integer, " +
                "IS_REWARD varchar(5), "+
                "TIMESTAMP varchar(50))";
        db.execSQL(sql);

        // ORDER_ID and DEVELOPER_PAYLOAD are both unique here; SQLite still allows several rows
        // with null in a unique column.
        sql = "create table " + STORE_PURCHASE_TABLE + "(id integer PRIMARY KEY AUTOINCREMENT, " +
                "PLATFORM varchar(10), " +
                "ORDER_ID varchar(100) unique, " +
                "PACKAGE_NAME varchar(50), " +
                "PRODUCT_ID varchar(64), " +
                "PURCHASE_TIME integer, " +
                "DEVELOPER_PAYLOAD varchar(100) unique, " +
                "PURCHASE_ID varchar(50), " +
                "PURCHASE_STATE integer, " +
                "SIGNATURE text, " +
                "ORIGIN_PURCHASE_DATA text, " +
                "PURCHASE_TYPE integer, " +
                "PURCHASE_TOKEN text, " +
                "CONSUME_STATUS integer, " +
                "EXT varchar(100), " +
                "TIMESTAMP varchar(50))";
        db.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // 升级时直接删表重建
        String sql = "drop table if exists " + ORDER_TABLE;
        db.execSQL(sql);

        sql = "drop table if exists " + STORE_PURCHASE_TABLE;
        db.execSQL(sql);

        // Rebuilding through onCreate gives an upgraded database the same schema as a fresh
        // install.
        onCreate(db);
    }

}
