/*
 * Names the SQLite database file, its version, its single table and every column of that table, so
 * the helper that builds the schema and the manager that reads and writes rows use the same
 * strings.
 */
package com.drataro.core.database;

public final class PaymentOrderConstants {

    /**
     * Key column of the table; insertOrder never sets it, so SQLite assigns it on each insert.
     */
    public static final String RECORD_ID = "order_record_row_id";

    public static final String APP_ID = "app_id";
    public static final String GAME_ID = "game_id";
    public static final String PRODUCT_ID = "product_id";
    public static final String PRODUCT_NAME = "product_name";
    public static final String ORDER_ID = "order_id";
    public static final String PAYLOAD = "payload";
    public static final String USER_ID = "user_id";
    public static final String PLAYER_ID = "player_id";
    public static final String SERVER_ID = "server_id";
    public static final String AMOUNT = "amount";
    public static final String CURRENCY = "currency";
    public static final String TRANSACTION_ID = "transaction_id";
    public static final String RECEIPT_JSON_DATA = "receipt_json_data";
    public static final String CHANNEL = "channel";
    public static final String PACKAGE_CHANNEL = "package_channel";
    public static final String PAY_EXTRA_PARAMS = "pay_extra_params";


    public static final String STATE = "order_state";
    public static final String TIMESTAMP = "latest_updated_timestamp";

    public static final String DATABASE_NAME = "wallepaymentsorders.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade instead of onCreate for a database file
     * that already exists.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "walle_payments_orders_tbl";

}
