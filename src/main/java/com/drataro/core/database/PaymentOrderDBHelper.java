/*
 * Creates the payment-order table the first time the database file is opened, using the names from
 * PaymentOrderConstants. SQLiteOpenHelper decides which callback runs: onCreate when the file has
 * no schema yet, and onUpgrade when DATABASE_VERSION is above the version stored in the file.
 */
package com.drataro.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PaymentOrderDBHelper extends SQLiteOpenHelper {

    public PaymentOrderDBHelper(Context context) {
        super(context, PaymentOrderConstants.DATABASE_NAME, null, PaymentOrderConstants.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except the key and ORDER_ID has a default, so a row inserted with only an
        // order id gets '' for text, 0 for integers and 0.0 for the amount. ORDER_ID is NOT NULL,
        // so an insert with a null order id is rejected and SQLiteDatabase.insert returns -1.
        String ORDER_CREATED_SCHEMA = "CREATE TABLE " + PaymentOrderConstants.TABLE_NAME + " (" +
                PaymentOrderConstants.RECORD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                PaymentOrderConstants.APP_ID + " INTEGER DEFAULT 0, " +//游戏APPID
                PaymentOrderConstants.GAME_ID + " VARCHAR DEFAULT '', " +//游戏ID
                PaymentOrderConstants.PRODUCT_ID + " VARCHAR DEFAULT '', " +//商品ID->计费ID
                PaymentOrderConstants.PRODUCT_NAME + " VARCHAR DEFAULT '', " +//商品名称
                PaymentOrderConstants.ORDER_ID + " VARCHAR NOT NULL, " +//订单号
                PaymentOrderConstants.PAYLOAD + " TEXT DEFAULT '', " +//自定义信息
                PaymentOrderConstants.USER_ID + " VARCHAR DEFAULT '', " +//用户ID
                PaymentOrderConstants.PLAYER_ID + " VARCHAR DEFAULT '', " +//玩家ID
                PaymentOrderConstants.SERVER_ID + " VARCHAR DEFAULT '', " +//服务器ID
                PaymentOrderConstants.AMOUNT + " REAL DEFAULT 0.0, " +//订单金额
                PaymentOrderConstants.CURRENCY + " VARCHAR DEFAULT '', " +//货币类型
                PaymentOrderConstants.TRANSACTION_ID + " TEXT DEFAULT '', " +//交易ID
                PaymentOrderConstants.RECEIPT_JSON_DATA + " TEXT DEFAULT '', " +//收据JSON数据
                PaymentOrderConstants.CHANNEL + " VARCHAR DEFAULT '', " +//渠道号
                PaymentOrderConstants.PACKAGE_CHANNEL + " VARCHAR DEFAULT '', " +//包渠道
                PaymentOrderConstants.PAY_EXTRA_PARAMS + " TEXT DEFAULT '', " +//透传CP支付参数


                PaymentOrderConstants.STATE + " INTEGER DEFAULT 0, " +//订单状态
                PaymentOrderConstants.TIMESTAMP + " INTEGER DEFAULT 0);";//订单创建时间戳

        // A failure here propagates, so the helper does not record the schema version and table
        // creation is tried again the next time the database is opened.
        db.execSQL(ORDER_CREATED_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
