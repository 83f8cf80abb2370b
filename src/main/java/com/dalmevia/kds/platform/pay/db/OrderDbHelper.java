/*
 * Defines the single "orders" table in the orders.db file and creates it when the file is first
 * opened. SQLiteOpenHelper calls onCreate at that point and calls onUpgrade when DATABASE_VERSION
 * is higher than the stored version. Column names come from OrderEntry, which OperateDatabase also
 * uses.
 */
package com.dalmevia.kds.platform.pay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OrderDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "orders.db";
    /**
     * Raising this runs onUpgrade on existing databases, which leaves their table as it is;
     * onCreate runs only for a new file.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String NOT_NULL_CLAUSE = " NOT NULL";
    private static final String PRIMARY_KEY_CLAUSE = " PRIMARY KEY";
    private static final String DEFAULT_CLAUSE_0 = " DEFAULT 0";

    /**
     * Every insert has to supply the NOT NULL columns without defaults. AUTOINCREMENT keeps SQLite
     * from reusing the id of a deleted row. _STATE defaults to 0 when an insert leaves it out, and
     * AMOUNT is kept as text.
     */
    private static final String SQL_CREATE_ENTRIES_ORDER =
            "CREATE TABLE " + OrderEntry.TABLE_NAME +
                    " (" +
                    OrderEntry._ID + " INTEGER" + PRIMARY_KEY_CLAUSE + " AUTOINCREMENT, " +
                    OrderEntry._STATE + " INTEGER" + NOT_NULL_CLAUSE + DEFAULT_CLAUSE_0 + ", " + // 0:INVALID; 1:VALID
                    OrderEntry.USER_ID + " VARCHAR" + NOT_NULL_CLAUSE + ", " +
                    OrderEntry.PLAYER_ID + " VARCHAR" + ", " +
                    OrderEntry.SERVER_ID + " VARCHAR" + ", " +
                    OrderEntry.ORDER_ID + " VARCHAR" + NOT_NULL_CLAUSE + ", " +
                    OrderEntry.PRODUCT_ID + " VARCHAR" + NOT_NULL_CLAUSE + ", " +
                    OrderEntry.PRODUCT_NAME + " VARCHAR" + NOT_NULL_CLAUSE + ", " +
                    OrderEntry.PAYLOAD + " TEXT" + ", " +
                    OrderEntry.AMOUNT + " VARCHAR" + ", " +
                    OrderEntry.CURRENCY + " VARCHAR" + ", " +
                    OrderEntry.TRANSACTION_ID + " VARCHAR" + ", " +
                    OrderEntry.NONCE_STR + " TEXT" + ", " +
                    OrderEntry.PAY_SIGN + " TEXT" + ", " +
                    OrderEntry.GAME_ID + " VARCHAR" + NOT_NULL_CLAUSE + ", " +
                    OrderEntry.PACKAGE_CHANNEL + " VARCHAR" + NOT_NULL_CLAUSE + ", " +
                    OrderEntry.CHANNEL + " VARCHAR" + NOT_NULL_CLAUSE + ", " +
                    OrderEntry._TIME_STAMP + " TIMESTAMP" + NOT_NULL_CLAUSE + ");";

    /**
     * No cursor factory is passed, so the default cursors are used.
     */
    public OrderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES_ORDER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
