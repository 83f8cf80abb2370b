/*
 * Keeps a local SQLite record of payment orders through one process-wide instance. createDbHelper
 * must run first, because while the helper is missing every other method returns -1, null or an
 * empty list, or does nothing. insertOrder adds a row that the column default puts in state 0.
 * updateOrder moves the newest state-0 row for the same product to state 1. The query methods
 * rebuild FFOrder objects through createFFOrderBasedOnCursor, and deleteOrder removes rows by
 * order id. Errors are logged and swallowed, so callers learn of failure only from return values.
 */
package com.dalmevia.kds.platform.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OperateDatabase {

    private static final String TAG = "OperateDatabase";

    /**
     * volatile so that the unlocked null check in createDbHelper sees a helper published by
     * another thread.
     */
    private volatile OrderDbHelper mDbHelper;
    /**
     * Every operation reassigns this and then uses the handle it just fetched, so the field
     * carries nothing from one call to the next.
     */
    private volatile SQLiteDatabase db;

    /**
     * Columns read back by both query methods. A column that createFFOrderBasedOnCursor reads but
     * that is missing here gets index -1, and its try block then leaves that field unset.
     */
    private final String[] projection = {OrderEntry._ID, OrderEntry._STATE, OrderEntry.USER_ID, OrderEntry.PLAYER_ID, OrderEntry.SERVER_ID, OrderEntry.ORDER_ID, OrderEntry.PRODUCT_ID, OrderEntry.PRODUCT_NAME, OrderEntry.PAYLOAD, OrderEntry.AMOUNT, OrderEntry.CURRENCY, OrderEntry.TRANSACTION_ID, OrderEntry.NONCE_STR, OrderEntry.PAY_SIGN, OrderEntry.GAME_ID, OrderEntry.PACKAGE_CHANNEL, OrderEntry.CHANNEL, OrderEntry._TIME_STAMP};

    private OperateDatabase() {
    }

    /**
     * The holder class is loaded on first call, which creates the single instance lazily and once.
     */
    public static OperateDatabase getInstance() {
        return OperateDatabaseHolder.__INSTANCE;
    }

    /**
     * The unlocked check skips the lock once a helper exists, and the second check inside the lock
     * stops two threads from each creating a helper. The application context keeps the helper from
     * holding an Activity. If construction throws, the field stays null and a later call can try
     * again.
     */
    public void createDbHelper(Context context) {
        if (null != mDbHelper) {
            return;
        }
        LogUtil.d(TAG, "createDbHelper(...) called");

        synchronized (this) {
            if (null == mDbHelper) {
                try {
                    mDbHelper = new OrderDbHelper(context.getApplicationContext());
                } catch (Throwable t) {
                    LogUtil.e(TAG, "createDbHelper(...) called with error:" + t);
                }
            }
        }
    }

    /**
     * Returns the new row id, or -1 when there is no helper, the order is null, or the insert
     * fails.
     */
    public long insertOrder(FFOrder order) {
        LogUtil.d(TAG, "insertOrder(...) called");

        if (null == mDbHelper || null == order) {
            return -1;
        }

        long rowId = -1;

        try {
            db = mDbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            // String.valueOf turns a null id into the text "null", which still satisfies the NOT
            // NULL columns.
            values.put(OrderEntry.USER_ID, String.valueOf(order.getUserId()));
            values.put(OrderEntry.PLAYER_ID, String.valueOf(order.getPlayerId()));
            values.put(OrderEntry.SERVER_ID, String.valueOf(order.getServerId()));
            values.put(OrderEntry.ORDER_ID, String.valueOf(order.getOrderId()));
            String productId = String.valueOf(order.getProductId());
            // A missing name falls back to the product id, so id "p1" with no name is stored as
            // name "p1".
            String productName = (null == order.getProductName()) ? productId : order.getProductName();
            values.put(OrderEntry.PRODUCT_ID, productId);
            values.put(OrderEntry.PRODUCT_NAME, productName);
            values.put(OrderEntry.PAYLOAD, order.getPayload());
            values.put(OrderEntry.AMOUNT, order.getAmount());
            values.put(OrderEntry.CURRENCY, order.getCurrency());
            values.put(OrderEntry.GAME_ID, String.valueOf(order.getGameId()));
            String channel = String.valueOf(order.getChannel());
            // A missing package channel falls back to the channel text.
            String packageChannel = (null == order.getPackage_channel()) ? channel : order.getPackage_channel();
            values.put(OrderEntry.PACKAGE_CHANNEL, packageChannel);
            values.put(OrderEntry.CHANNEL, channel);
            // Seconds since the epoch. This value orders rows newest-first and is later returned
            // as updateTsInSeconds.
            values.put(OrderEntry._TIME_STAMP, System.currentTimeMillis() / 1000);

            rowId = db.insert(OrderEntry.TABLE_NAME, null, values);
        } catch (Throwable t) {
            LogUtil.e(TAG, "insertOrder(...) called with error:" + t);
        }

        return rowId;
    }

    /**
     * Returns the number of rows changed. That is 1 when a state-0 row for the product exists and
     * 0 when none does, since id -1 matches no AUTOINCREMENT row. It is -1 with no helper, a null
     * order or an error.
     */
    public int updateOrder(FFOrder order) {
        LogUtil.d(TAG, "updateOrder(...) called");
        if (null == mDbHelper || null == order) {
            return -1;
        }

        int affectedRows = -1;
        try {
            db = mDbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(OrderEntry.TRANSACTION_ID, order.getPrepayId());
            values.put(OrderEntry.NONCE_STR, order.getNonceStr());
            values.put(OrderEntry.PAY_SIGN, order.getSign());
            // A fresh timestamp moves the row to the front of queryValidOrders' newest-first list.
            values.put(OrderEntry._TIME_STAMP, System.currentTimeMillis() / 1000);
            // State 1 is the only state queryOrder will find.
            values.put(OrderEntry._STATE, 1);

            // The row is picked by product id, not order id. With state-0 rows for "p1" stamped
            // 100 and 200, only the 200 row is updated and the older one stays in state 0.
            int givenId = queryLastInvalidOrderIndex(db, order);
            String where = OrderEntry._ID + " = ?";
            String[] whereArgs = {String.valueOf(givenId)};
            affectedRows = db.update(OrderEntry.TABLE_NAME, values, where, whereArgs);
        } catch (Throwable t) {
            LogUtil.e(TAG, "updateOrder(...) called with error:" + t);
        }

        return affectedRows;
    }

    /**
     * Matches only state-1 rows with the given order id. A null order throws inside the try, is
     * logged, and gives null.
     */
    public FFOrder queryOrder(FFOrder order) {
        LogUtil.d(TAG, "queryOrder(...) called");

        if (null == mDbHelper) {
            return null;
        }

        FFOrder result = null;
        Cursor cursor = null;

        try {
            db = mDbHelper.getReadableDatabase();

            String selection = OrderEntry._STATE + " = 1 AND " + OrderEntry.ORDER_ID + " = ?";
            String[] selectionArgs = {order.getOrderId()};

            cursor = db.query(
                    OrderEntry.TABLE_NAME,
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
            );

            // Only the first match is used; with no ORDER BY, SQLite decides which row comes
            // first.
            if (cursor.moveToFirst()) {
                result = createFFOrderBasedOnCursor(cursor);
            }
        } catch (Throwable t) {
            LogUtil.e(TAG, "queryOrder(...) called with error:" + t);
        } finally {
            if (null != cursor) {
                try {
                    cursor.close();
                } catch (Throwable ignore) {
                }
            }
        }

        return result;
    }

    /**
     * Locks the same monitor as createDbHelper's block; the other operations take no lock. The
     * result is never null: rows in state 0 or 1, newest first, or an empty list.
     */
    public synchronized List<FFOrder> queryValidOrders() {
        LogUtil.d(TAG, "queryValidOrders(...) called");

        List<FFOrder> result = new ArrayList<>();

        if (null == mDbHelper) {
            return result;
        }

        Cursor cursor = null;

        try {
            db = mDbHelper.getReadableDatabase();

            String selection = OrderEntry._STATE + " IN (0, 1)";
            String orderBy = OrderEntry._TIME_STAMP + " DESC";

            cursor = db.query(
                    OrderEntry.TABLE_NAME,
                    projection,
                    selection,
                    null,
                    null,
                    null,
                    orderBy
            );

            while (cursor.moveToNext()) {
                FFOrder order = createFFOrderBasedOnCursor(cursor);
                result.add(order);
            }
        } catch (Throwable t) {
            LogUtil.e(TAG, "queryValidOrders(...) called with error:" + t);
        } finally {
            if (null != cursor) {
                try {
                    cursor.close();
                } catch (Throwable ignore) {
                }
            }
        }

        return result;
    }

    /**
     * Returns the _id of the newest state-0 row for the order's product, or -1 if there is none.
     * Exceptions are not caught here and reach updateOrder's catch.
     */
    private int queryLastInvalidOrderIndex(SQLiteDatabase database, FFOrder order) {

        int _id = -1;
        String[] projections = {OrderEntry._ID};

        String selection = OrderEntry._STATE + " = 0 AND " + OrderEntry.PRODUCT_ID + " = ?";
        String[] selectionArgs = {order.getProductId()};
        String orderBy = OrderEntry._TIME_STAMP + " DESC";

        Cursor cursor = database.query(
                OrderEntry.TABLE_NAME,
                projections,
                selection,
                selectionArgs,
                null,
                null,
                orderBy
        );

        if (null == cursor) {
            return _id;
        }

        // Because of the DESC ordering, the first row is the newest.
        if (cursor.moveToFirst()) {
            _id = cursor.getInt(cursor.getColumnIndex(OrderEntry._ID));
        }

        cursor.close();

        return _id;
    }

    /**
     * Deletes every row with this order id whatever its state; a null or empty id is ignored, and
     * the outcome is only logged.
     */
    public void deleteOrder(String SDKOrderId) {
        LogUtil.d(TAG, "deleteOrder(...) called with orderId:" + SDKOrderId);

        if (null == mDbHelper || TextUtils.isEmpty(SDKOrderId)) {
            return;
        }

        try {
            db = mDbHelper.getWritableDatabase();

            String selection = OrderEntry.ORDER_ID + " = ?";
            String[] selectionArgs = {SDKOrderId};
            int affectedRows = db.delete(OrderEntry.TABLE_NAME, selection, selectionArgs);

            if (affectedRows > 0) {
                LogUtil.d(TAG, "deleteOrder(...) called , affectedRows:" + affectedRows);
            } else {
                LogUtil.w(TAG, "deleteOrder(...) called , nothing deleted");
            }

        } catch (Throwable t) {
            LogUtil.e(TAG, "deleteOrder(...) called with error:" + t);
        }
    }

    /**
     * Reads the row the cursor is on. Each field has its own try, so a missing column or a bad
     * value leaves only that field unset. A null cursor yields an empty order.
     */
    private FFOrder createFFOrderBasedOnCursor(Cursor cursor) {
        FFOrder order = new FFOrder();
        if (null == cursor) {
            return order;
        }
        try {
            order.setGameId(cursor.getString(cursor.getColumnIndex(OrderEntry.GAME_ID)));
        } catch (Exception ignore) {
        }
        try {
            order.setUserId(cursor.getString(cursor.getColumnIndex(OrderEntry.USER_ID)));
        } catch (Throwable ignore) {
        }
        try {
            order.setPlayerId(cursor.getString(cursor.getColumnIndex(OrderEntry.PLAYER_ID)));
            order.setServerId(cursor.getString(cursor.getColumnIndex(OrderEntry.SERVER_ID)));
        } catch (Throwable ignore) {
        }
        try {
            order.setOrderId(cursor.getString(cursor.getColumnIndex(OrderEntry.ORDER_ID)));
        } catch (Throwable ignore) {
        }
        try {
            order.setPackage_channel(cursor.getString(cursor.getColumnIndex(OrderEntry.PACKAGE_CHANNEL)));
        } catch (Throwable ignore) {
        }
        try {
            order.setChannel(cursor.getString(cursor.getColumnIndex(OrderEntry.CHANNEL)));
        } catch (Throwable ignore) {
        }
        try {
            order.setProductId(cursor.getString(cursor.getColumnIndex(OrderEntry.PRODUCT_ID)));
            order.setProductName(cursor.getString(cursor.getColumnIndex(OrderEntry.PRODUCT_NAME)));
        } catch (Throwable ignore) {
        }
        try {
            order.setPayload(cursor.getString(cursor.getColumnIndex(OrderEntry.PAYLOAD)));
        } catch (Throwable ignore) {
        }
        try {
            order.setCurrency(cursor.getString(cursor.getColumnIndex(OrderEntry.CURRENCY)));
            // Amount is stored as text and parsed here, so "6.0" becomes 6.0f. Null or non-numeric
            // text leaves the amount unset but keeps the currency set just before.
            order.setAmount(Float.parseFloat(cursor.getString(cursor.getColumnIndex(OrderEntry.AMOUNT))));
        } catch (Throwable ignore) {
        }
        try {
            order.setTransactionId(cursor.getString(cursor.getColumnIndex(OrderEntry.TRANSACTION_ID)));
        } catch (Throwable ignore) {
        }

        // Receipt keys are added only when their column reads succeed.
        JSONObject receipt = new JSONObject();
        try {
            String updateTs = cursor.getString(cursor.getColumnIndex(OrderEntry._TIME_STAMP));
            LogUtil.d(TAG, "order#updateTsInSeconds => " + updateTs);
            receipt.put("updateTsInSeconds", Long.parseLong(updateTs));
        } catch (Throwable ignore) {
        }
        try {
            int state = cursor.getInt(cursor.getColumnIndex(OrderEntry._STATE));
            LogUtil.d(TAG, "order#orderState => " + state);
            receipt.put("orderState", state);
        } catch (Throwable ignore) {
        }
        try {
            // JSONObject.put with a null value removes the key, so a null nonce or sign column
            // produces no key in the receipt.
            String noncestr = cursor.getString(cursor.getColumnIndex(OrderEntry.NONCE_STR));
            String paysign = cursor.getString(cursor.getColumnIndex(OrderEntry.PAY_SIGN));
            receipt.put("nonceStr", noncestr);
            receipt.put("paySign", paysign);
        } catch (Throwable ignore) {
        }
        order.setReceipt(receipt);
        return order;
    }

    private static final class OperateDatabaseHolder {
        private static final OperateDatabase __INSTANCE = new OperateDatabase();
    }
}
