/*
 * Holds the table and column names shared by OrderDbHelper's schema and OperateDatabase's queries,
 * so a renamed constant changes both the schema and the queries, while existing database files
 * keep the old column names.
 */
package com.dalmevia.kds.platform.pay.db;

public final class OrderEntry {

    public static final String TABLE_NAME = "orders";

    public static final String _ID = "_id";
    public static final String _STATE = "_state";
    public static final String _TIME_STAMP = "_time_stamp";

    public static final String USER_ID = "user_id";
    public static final String PLAYER_ID = "player_id";
    public static final String SERVER_ID = "server_id";
    public static final String GAME_ID = "game_id";

    public static final String PACKAGE_CHANNEL = "package_channel";
    public static final String CHANNEL = "channel";

    public static final String ORDER_ID = "order_id";

    public static final String PRODUCT_ID = "product_id";
    public static final String PRODUCT_NAME = "product_name";
    public static final String AMOUNT = "amount";
    public static final String CURRENCY = "currency";

    public static final String PAYLOAD = "payload";

    public static final String TRANSACTION_ID = "transaction_id";

    /**
     * These two column names match the receipt keys that OperateDatabase writes.
     */
    public static final String NONCE_STR = "nonceStr";
    public static final String PAY_SIGN = "paySign";
}
