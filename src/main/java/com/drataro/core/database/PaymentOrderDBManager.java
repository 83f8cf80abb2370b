/*
 * Stores payment orders in the local SQLite table and turns rows back into WalleOrderInfo objects.
 * One process-wide instance holds one PaymentOrderDBHelper, and createDbHelper must run first.
 * Until it does, every read or write returns its failure value (-1, null, an empty list or false)
 * without touching disk. Each call opens the database through the helper, keeps it in the shared
 * db field, builds ContentValues or a selection on ORDER_ID, and logs errors instead of throwing
 * them. Both queries share one projection and one cursor-to-object mapper.
 */
package com.drataro.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drataro.commonsdk.bean.WalleOrderInfo;
import com.drataro.commonsdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PaymentOrderDBManager {
    private static final String TAG = "PaymentOrderDBManager#";
    /**
     * Null until createDbHelper succeeds, and every public method checks it first; volatile so a
     * helper set on one thread is seen by callers on another.
     */
    private volatile PaymentOrderDBHelper mDbHelper;
    /**
     * Holds whichever database the most recent call opened; each method reassigns it before use,
     * and none of them closes it.
     */
    private volatile SQLiteDatabase db;

    /**
     * Column list shared by both queries. The mapper looks columns up by name, so every column it
     * reads must stay in this list, or that lookup fails and the mapper stops filling the object.
     */
    private final String[] projection = {
            PaymentOrderConstants.RECORD_ID,
            PaymentOrderConstants.APP_ID,
            PaymentOrderConstants.GAME_ID,
            PaymentOrderConstants.PRODUCT_ID,
            PaymentOrderConstants.PRODUCT_NAME,
            PaymentOrderConstants.ORDER_ID,
            PaymentOrderConstants.PAYLOAD,
            PaymentOrderConstants.USER_ID,
            PaymentOrderConstants.PLAYER_ID,
            PaymentOrderConstants.SERVER_ID,
            PaymentOrderConstants.AMOUNT,
            PaymentOrderConstants.CURRENCY,
            PaymentOrderConstants.TRANSACTION_ID,
            PaymentOrderConstants.RECEIPT_JSON_DATA,
            PaymentOrderConstants.CHANNEL,
            PaymentOrderConstants.PACKAGE_CHANNEL,
            PaymentOrderConstants.PAY_EXTRA_PARAMS,
            PaymentOrderConstants.STATE,
            PaymentOrderConstants.TIMESTAMP
    };

    /**
     * Lazy holder: the JVM builds the instance the first time getInstance touches this class, and
     * class initialization runs only once.
     */
    private static final class Holder {
        private static final PaymentOrderDBManager _INSTANCE = new PaymentOrderDBManager();
    }

    public static PaymentOrderDBManager getInstance() {
        return Holder._INSTANCE;
    }

    private PaymentOrderDBManager() {
    }

    /**
     * Passes the application context so the helper does not hold the caller's Activity, and a
     * second call keeps the first helper. Building the helper does not open the file, so table
     * creation waits for the first getWritableDatabase or getReadableDatabase. This method
     * synchronizes on the instance, the same monitor the two queryAll methods use.
     */
    public void createDbHelper(Context context) {
        synchronized (this) {
            try {
                if (mDbHelper == null) {
                    mDbHelper =
                            new PaymentOrderDBHelper(context.getApplicationContext());
                }
            } catch (final Throwable ignored) {
            }
        }
    }

    /**
     * 用传入的 WalleOrderInfo 更新数据库中对应订单的交易ID与收据
     */
    public long updateOrder(WalleOrderInfo order) {
        // Replaces only TRANSACTION_ID and RECEIPT_JSON_DATA in rows whose ORDER_ID matches; STATE
        // and the other columns keep their values. The result is the number of rows changed, so 0
        // means no row had that id, and -1 means there is no helper or an exception was thrown.
        if (mDbHelper == null) {
            return -1L;
        }
        long count = -1;
        String orderId = order.getOrderId();
        try {
            db = mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(PaymentOrderConstants.TRANSACTION_ID, order.getTransactionId());
            // String.valueOf turns a null receipt into the text "null", which the mapper cannot
            // parse as a JSON object, so that receipt stays unset when the row is read.
            values.put(PaymentOrderConstants.RECEIPT_JSON_DATA, String.valueOf(order.getReceipt()));
            count = db.update(PaymentOrderConstants.TABLE_NAME, values, PaymentOrderConstants.ORDER_ID + "=?",
                    new String[]{orderId});
        } catch (Throwable e) {
            Logger.d(TAG + "insertOrder(...) failed ,  error:" + e);
        }

        if (count != -1) {
            Logger.d(TAG + "successfully update the order:" + orderId);
        } else {
            Logger.e(TAG + "failed to update the order:" + orderId);
        }
        return count;


    }


    /**
     * 将传入的 WalleOrderInfo 插入到数据库中
     */
    public long insertOrder(WalleOrderInfo order) {
        // Copies every order field into a new row, always writes STATE as 0, and stores the
        // order's create time in TIMESTAMP, the column queryAllOrders sorts by. Returns the new
        // RECORD_ID, or -1 when there is no helper, the insert throws, or SQLite rejects the row,
        // for example a null order id. ORDER_ID has no unique constraint, so inserting the same
        // order twice gives two rows.
        if (mDbHelper == null) {
            return -1L;
        }
        long newRowId = -1;
        try {
            db = mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(PaymentOrderConstants.APP_ID, order.getAppId());
            values.put(PaymentOrderConstants.GAME_ID, order.getGameId());
            values.put(PaymentOrderConstants.PRODUCT_ID, order.getProductId());
            values.put(PaymentOrderConstants.PRODUCT_NAME, order.getProductName());
            values.put(PaymentOrderConstants.ORDER_ID, order.getOrderId());
            values.put(PaymentOrderConstants.PAYLOAD, order.getPayload());
            values.put(PaymentOrderConstants.USER_ID, order.getUserId());
            values.put(PaymentOrderConstants.PLAYER_ID, order.getPlayerId());
            values.put(PaymentOrderConstants.SERVER_ID, order.getServerId());
            values.put(PaymentOrderConstants.AMOUNT, order.getAmount());
            values.put(PaymentOrderConstants.CURRENCY, order.getCurrency());
            values.put(PaymentOrderConstants.TRANSACTION_ID, order.getTransactionId());
            values.put(PaymentOrderConstants.RECEIPT_JSON_DATA, String.valueOf(order.getReceipt()));
            values.put(PaymentOrderConstants.CHANNEL, order.getChannel());
            values.put(PaymentOrderConstants.PACKAGE_CHANNEL, order.getPackage_channel());
            values.put(PaymentOrderConstants.PAY_EXTRA_PARAMS, order.getPayExtraParams());
            values.put(PaymentOrderConstants.STATE, 0);
            values.put(PaymentOrderConstants.TIMESTAMP, order.getCreateTime());
            newRowId = db.insert(PaymentOrderConstants.TABLE_NAME, null, values);
        } catch (Throwable e) {
            Logger.d(TAG + "insertOrder(...) failed ,  error:" + e);
        }

        if (newRowId != -1) {
            Logger.d(TAG + "successfully inserted the order:" + order);
        } else {
            Logger.e(TAG + "failed to insert the order:" + order);
        }

        return newRowId;
    }

    /**
     * 根据 Order ID 从数据库中读取出一个 WalleOrderInfo
     */
    public WalleOrderInfo queryOrderByOrderId(String orderId) {
        Logger.d(TAG + "queryOrderByOrderId(...) called");
        // A null or empty id returns null at once, the same value as "not found" or an error, so
        // callers cannot tell these cases apart.
        if (mDbHelper == null || TextUtils.isEmpty(orderId)) {
            return null;
        }
        Cursor cursor = null;
        WalleOrderInfo order = null;
        try {
            db = mDbHelper.getReadableDatabase();
            String selection = PaymentOrderConstants.ORDER_ID + "=?"; //根据 Order ID 进行筛选
            String[] selectionArgs = {orderId};
            cursor = db.query(PaymentOrderConstants.TABLE_NAME, projection, selection, selectionArgs, null, null, null);
            // If several rows share the order id, only the first row the cursor yields is mapped.
            if (cursor.moveToFirst()) {
                order = createWalleOrderInfoBasedOnTheCursor(cursor);
            }
        } catch (Throwable e) {
            Logger.e(TAG + "queryOrderByOrderId(...) called with error:" + e);
        } finally { //dispose the blocking cursor
            // Closing in finally releases the cursor even when mapping throws, and a failure while
            // closing is ignored so the order already built is still returned.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return order;
    }

    /**
     * 读取出数据库中所有的订单 ID
     */
    public synchronized List<String> queryAllOrderIDs() {
        Logger.d(TAG + "queryAllOrders(...) called");
        // Built on queryAllOrders, so ids come newest first by TIMESTAMP and an error gives an
        // empty list, not null. The nested call re-enters the same instance monitor, which Java
        // allows.
        List<String> orderIDs = new ArrayList<>();
        List<WalleOrderInfo> orders = queryAllOrders();
        for (WalleOrderInfo order : orders) {
            orderIDs.add(order.getOrderId());
        }
        return orderIDs;
    }


    /**
     * 读取出数据库中的所有记录(从数据库中将内容读取为上层调用可以使用的 WalleOrderInfo 的集合)
     */
    public synchronized List<WalleOrderInfo> queryAllOrders() {
        Logger.d(TAG + "queryAllOrders(...) called");
        // The list is created before the helper check, so callers always get a non-null list:
        // empty when there is no helper, and possibly partial if an error stops the loop midway.
        List<WalleOrderInfo> orders = new ArrayList<>();
        if (mDbHelper == null) {
            return orders;
        }

        Cursor cursor = null;
        try {
            db = mDbHelper.getReadableDatabase();
            cursor = db.query(
                    PaymentOrderConstants.TABLE_NAME,   // 数据表的名称
                    projection,             // 列的集合
                    null,                   // 设置要检索的信息的按照行分选条件
                    null,                   // 设置要检索的信息的按照行分选条件的(可选)参数
                    null,                   // 如果需要对计算完的后的结果进行分组，则规定一个分组方式条件，为null则不设置分组方式
                    null,                   // 如果需要分组情况下需要符合的条件，为null则不设置分组后的筛选条件
                    PaymentOrderConstants.TIMESTAMP + " DESC");       // 按时间戳从新到旧排序
            // The cursor starts before the first row, so moveToNext visits every row and an empty
            // table skips the loop.
            while (cursor.moveToNext()) {
                WalleOrderInfo order = createWalleOrderInfoBasedOnTheCursor(cursor);
                orders.add(order);
            }
        } catch (Throwable e) {
            Logger.e(TAG + "queryAllOrders(...) called with error:" + e);
        } finally { //dispose the blocking cursor
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return orders;
    }

    /**
     * 根据订单号从数据库中删除订单
     */
    public boolean deleteOrder(String orderId) {
        Logger.d(TAG + "deleteOrder(...) called with orderId:" + orderId);
        if (mDbHelper == null || TextUtils.isEmpty(orderId)) {
            return false;
        }

        // Removes every row with this order id and returns true if at least one was deleted; false
        // covers no match, an empty id, no helper and errors alike.
        try {
            db = mDbHelper.getWritableDatabase();
            String selection = PaymentOrderConstants.ORDER_ID + "=?";
            String[] selectionArgs = {orderId};
            int deletedRowsCount = db.delete(PaymentOrderConstants.TABLE_NAME, selection, selectionArgs);
            return deletedRowsCount > 0;
        } catch (Throwable e) {
            Logger.e(TAG + "deleteOrder(...) called with error:" + e);
        }

        return false;
    }


    /**
     * 根据游标创建一个 WalleOrderInfo 对象,游标指向的是一条记录
     */
    private WalleOrderInfo createWalleOrderInfoBasedOnTheCursor(Cursor cursor) {
        Logger.d(TAG + "createOrderBasedOnTheCursor(...) called");
        // Never returns null: a row that cannot be fully mapped still yields an object whose unset
        // fields keep their defaults. Fields are read by name in this order, and a throw in the
        // outer block abandons every field after it.
        WalleOrderInfo order = new WalleOrderInfo();
        try {
            String index = PaymentOrderConstants.APP_ID;
            long appId = cursor.getLong(cursor.getColumnIndex(index));
            order.setAppId(appId);
            order.setGameId(cursor.getString(cursor.getColumnIndex(PaymentOrderConstants.GAME_ID)));
            order.setProductId(cursor.getString(cursor.getColumnIndex(PaymentOrderConstants.PRODUCT_ID)));
            order.setProductName(cursor.getString(cursor.getColumnIndex(PaymentOrderConstants.PRODUCT_NAME)));
            order.setOrderId(cursor.getString(cursor.getColumnIndex(PaymentOrderConstants.ORDER_ID)));
            order.setPayload(cursor.getString(cursor.getColumnIndex(PaymentOrderConstants.PAYLOAD)));
            order.setUserId(cursor.getString(cursor.getColumnIndex(PaymentOrderConstants.USER_ID)));
            order.setPlayerId(cursor.getString(cursor.getColumnIndex(PaymentOrderConstants.PLAYER_ID)));
            order.setServerId(cursor.getString(cursor.getColumnIndex(PaymentOrderConstants.SERVER_ID)));
            // AMOUNT is read as text and then parsed, so a stored 6.5 comes back as "6.5" and
            // becomes 6.5f. A parse failure ends the mapping here and leaves currency, channel and
            // the later fields unset.
            String amount = cursor.getString(cursor.getColumnIndex(PaymentOrderConstants.AMOUNT));
            order.setAmount(Float.parseFloat(amount));
            order.setCurrency(cursor.getString(cursor.getColumnIndex(PaymentOrderConstants.CURRENCY)));
            // This inner try keeps a bad receipt from stopping the mapping. The transaction id is
            // set first, so it survives when the stored text, such as "null" or '', is not a JSON
            // object.
            try {
                order.setTransactionId(cursor.getString(cursor.getColumnIndex(PaymentOrderConstants.TRANSACTION_ID)));
                order.setReceipt(new JSONObject(cursor.getString(cursor.getColumnIndex(PaymentOrderConstants.RECEIPT_JSON_DATA))));
            } catch (Exception ignored) {
            }
            order.setChannel(cursor.getString(cursor.getColumnIndex(PaymentOrderConstants.CHANNEL)));
            order.setPackage_channel(cursor.getString(cursor.getColumnIndex(PaymentOrderConstants.PACKAGE_CHANNEL)));
            order.setPayExtraParams(cursor.getString(cursor.getColumnIndex(PaymentOrderConstants.PAY_EXTRA_PARAMS)));
            // Wrapped on its own so that a timestamp that cannot be read loses only the create
            // time.
            try {
                order.setCreateTime(cursor.getLong(cursor.getColumnIndex(PaymentOrderConstants.TIMESTAMP)));
            } catch (Exception ignored) {
            }

        } catch (Throwable ignored) {
        }
        return order;
    }


}
