/*
 * Keeps a local SQLite record of orders and store purchase results so they can be looked up,
 * matched and cleared later. Every method reaches the database through the one static
 * ResupplyDbHelper, so a ResupplyDao must be constructed before any call. Each write runs in a
 * transaction that commits only when its statement completes; SQL errors are logged and not
 * rethrown, so the void methods give callers no failure signal for them. Reads copy columns into
 * setters by position, turning order-table rows into OrderInfo and store-purchase rows into
 * StorePurchaseData.
 */
package com.lanrato.riversdk.core.resupply.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据存储及读取操作类
 *    - 存储完整的orderInfo信息
 */
public class ResupplyDao {
    private static final String TAG = "ResupplyDao";
    /**
     * Static, so every ResupplyDao shares it, and each constructor call replaces it with a new
     * helper; a method called before any instance exists would find it null.
     */
    private static ResupplyDbHelper dbHelper;

    public ResupplyDao(Context ctx) {
        // The application context is used so the helper does not keep a reference to whatever
        // shorter-lived context was passed in.
        dbHelper = new ResupplyDbHelper(ctx.getApplicationContext());
    }

    /**
     * 添加orderInfo
     */
    public void insertOrderInfo(OrderInfo orderInfo) {
        LogHelper.d(TAG, "insertOrderInfo info=" + orderInfo);

        // The caller's object is changed in place: an order without a timestamp gets the current
        // time in milliseconds, and the caller sees that value after the call.
        if (TextUtils.isEmpty(orderInfo.getTimestamp())) {
            orderInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Begin, mark successful, then end in finally is the pattern every write here follows, so
        // a failed statement leaves the table as it was.
        db.beginTransaction();
        try {
            // Values are bound in the same order as the column list, and ORDER_ID takes the SDK
            // order id. ORDER_ID is unique, so inserting an id already stored raises a constraint
            // exception, which is a subclass of SQLException, is caught below, and writes nothing.
            db.execSQL("insert into " + ResupplyDbHelper.ORDER_TABLE
                    + "(UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, REMARK, " +
                    "CP_PRODUCT_ID, CP_TAG_CURRENCY, CP_TAG_MONEY, CP_PRODUCT_DESC, " +
                    "PURCHASE_TYPE, PRODUCT_ID, ORDER_ID, TIMESTAMP, STATUS, IS_REWARD, EXT)" +
                    " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[] {orderInfo.getUid(), orderInfo.getLoginAccount(), orderInfo.getRoleId(),
                            orderInfo.getRoleName(), orderInfo.getRoleLevel(), orderInfo.getServerId(), orderInfo.getCpOrderId(),
                            orderInfo.getRemark(), orderInfo.getCpProductId(), orderInfo.getCpTagCurrency(),
                            orderInfo.getCpTagMoney(), orderInfo.getCpProductDesc(), orderInfo.getPurchaseType(), orderInfo.getProductId(),
                            orderInfo.getSdkOrderId(), orderInfo.getTimestamp(), orderInfo.getStatus(),
                            orderInfo.getIsReward(), orderInfo.getExt()});

            // Reached only when the insert succeeded; without this call endTransaction rolls the
            // insert back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "insertOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            // Commits or rolls back depending on whether the transaction was marked successful,
            // and runs even after an error so the database is not left inside an open transaction.
            db.endTransaction();
        }
    }

    /**
     * 删除指定ID的OrderInfo
     *
     * @param orderId 订单号
     */
    public void deleteOrderInfo(String orderId) {
        LogHelper.d(TAG, "delOrderInfo orderId=" + orderId);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes the row with this ORDER_ID; an id with no stored row deletes nothing and is
            // not treated as an error.
            db.delete(ResupplyDbHelper.ORDER_TABLE, " ORDER_ID = ?",
                    new String[]{orderId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delOrderInfo error:"+e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据订单状态获取订单数量
     *
     * @param status 订单状态
     * @return 指定状态下订单数量
     */

    public long getOrdersCountByStatus(int status) {
        LogHelper.d(TAG, "getOrdersCountByStatus status=" + status);

        Cursor cursor = null;
        try {
            String sql = "select count(*) from " + ResupplyDbHelper.ORDER_TABLE + " where STATUS = ?";
            // The status is bound as text; because STATUS has integer affinity, SQLite converts
            // the bound text to a number before comparing.
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(status)});
            // count(*) always returns exactly one row, so the result of moveToFirst needs no
            // check.
            cursor.moveToFirst();
            return cursor.getLong(0);
        } catch (Exception e) {
            LogHelper.e(TAG, "getOrdersCountByStatus error:"+e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after an exception, so zero means either no matching orders or a failed
        // query.
        return 0;
    }

    /**
     * 根据订单状态清除最旧的订单
     *
     * @param status 订单状态
     * @param count  清除订单数量
     */
    public void deleteOrderInfos(int status, int count) {
        LogHelper.d(TAG, "delOrderInfos status=" + status + " count=" + count);

        // The subquery picks the count oldest rows with this status, in ascending TIMESTAMP order,
        // and the outer delete removes them by ORDER_ID. Example: five rows with status 2 and
        // count 3 removes the three earliest and keeps the two newest.
        String sql = "delete from " + ResupplyDbHelper.ORDER_TABLE + " where ORDER_ID in " +
                "(select ORDER_ID from " + ResupplyDbHelper.ORDER_TABLE + " where STATUS = ? " +
                "order by TIMESTAMP limit ?)";

        // Order matches the placeholders: status goes to STATUS, count goes to the limit.
        Object[] bindArgs = {status, count};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "delOrderInfos error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 从本地数据库中根据下单订单号获取订单信息
     *
     * @param orderId 订单号
     * @return OrderInfo实体
     */
    public OrderInfo getOrderInfo(String orderId) {
        LogHelper.d(TAG, "getOrderInfo orderId=" + orderId);

        // Built before the query so that a missing row or an error returns an OrderInfo with only
        // default fields rather than null; a caller tells a hit from a miss by its fields.
        OrderInfo orderInfo = new OrderInfo();
        Cursor cursor = null;
        try {
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, REMARK, " +
                    "CP_PRODUCT_ID, CP_TAG_CURRENCY, CP_TAG_MONEY, CP_PRODUCT_DESC, " +
                    "PURCHASE_TYPE, PRODUCT_ID, ORDER_ID, TIMESTAMP, STATUS, IS_REWARD, EXT from " + ResupplyDbHelper.ORDER_TABLE + " where ORDER_ID = ?";

            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{orderId});
            // ORDER_ID is unique, so at most one row can match.
            if (cursor.moveToNext()) {
                // Indexes follow the select list, so a column added to the query must be read at
                // its new position; index 14 is ORDER_ID and fills the SDK order id.
                orderInfo.setUid(cursor.getString(0));
                orderInfo.setLoginAccount(cursor.getString(1));
                orderInfo.setRoleId(cursor.getString(2));
                orderInfo.setRoleName(cursor.getString(3));
                orderInfo.setRoleLevel(cursor.getString(4));
                orderInfo.setServerId(cursor.getString(5));
                orderInfo.setCpOrderId(cursor.getString(6));
                orderInfo.setRemark(cursor.getString(7));

                orderInfo.setCpProductId(cursor.getString(8));
                orderInfo.setCpTagCurrency(cursor.getString(9));
                orderInfo.setCpTagMoney(cursor.getString(10));
                orderInfo.setCpProductDesc(cursor.getString(11));

                // PURCHASE_TYPE and STATUS are integer columns and are read with getInt; every
                // other column is read as a string.
                orderInfo.setPurchaseType(cursor.getInt(12));
                orderInfo.setProductId(cursor.getString(13));
                orderInfo.setSdkOrderId(cursor.getString(14));
                orderInfo.setTimestamp(cursor.getString(15));
                orderInfo.setStatus(cursor.getInt(16));
                orderInfo.setIsReward(cursor.getString(17));
                orderInfo.setExt(cursor.getString(18));
            }
            // Returning inside try still runs the finally block, so the cursor is closed on both
            // the hit and the miss path.
            return orderInfo;
        } catch (Exception e) {
            LogHelper.e(TAG, "getOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orderInfo;
    }

    /**
     * 根据下单订单号更新订单状态
     *
     * @param orderId 订单号
     * @param status 订单状态
     */
    public void updateOrderStatus(String orderId, int status) {
        LogHelper.d(TAG, "updateOrderStatus orderId=" + orderId + " status=" + status);

        String sql = "update " + ResupplyDbHelper.ORDER_TABLE + " set STATUS  = ?" +
                " where ORDER_ID =?";

        Object[] bindArgs = {status, orderId};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateOrderStatus error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据商品ID和购买时间匹配订单信息表中最近的一条订单
     *
     * @param productId 商品ID
     * @param purchaseTimestamp 购买时间戳
     * @return OrderInfo实体
     */
    public OrderInfo matchOrderInfo(String productId, String purchaseTimestamp) {
        LogHelper.d(TAG, "matchOrderInfo productId=" + productId + " purchaseTimestamp=" + purchaseTimestamp);

        OrderInfo orderInfo = new OrderInfo();
        Cursor cursor = null;
        try {
            // Finds the newest order for the product placed at or before the purchase time.
            // TIMESTAMP is a text column, so the comparison and ordering are done on strings,
            // which agrees with numeric order only when the timestamps have the same digit count.
            // Example: orders at 1000 and 1500 with a purchase at 1600 match the 1500 order; a
            // purchase at 0900 matches nothing.
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, REMARK, " +
                    "CP_PRODUCT_ID, CP_TAG_CURRENCY, CP_TAG_MONEY, CP_PRODUCT_DESC, " +
                    "PURCHASE_TYPE, PRODUCT_ID, ORDER_ID, TIMESTAMP, STATUS, IS_REWARD, EXT from " + ResupplyDbHelper.ORDER_TABLE + " where " +
                    "PRODUCT_ID = ? and TIMESTAMP <= ? order by TIMESTAMP desc limit 1";

            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{productId, purchaseTimestamp});
            // limit 1 yields at most one row; with no row the empty OrderInfo created above is
            // returned.
            if (cursor.moveToNext()) {
                orderInfo.setUid(cursor.getString(0));
                orderInfo.setLoginAccount(cursor.getString(1));
                orderInfo.setRoleId(cursor.getString(2));
                orderInfo.setRoleName(cursor.getString(3));
                orderInfo.setRoleLevel(cursor.getString(4));
                orderInfo.setServerId(cursor.getString(5));
                orderInfo.setCpOrderId(cursor.getString(6));
                orderInfo.setRemark(cursor.getString(7));

                orderInfo.setCpProductId(cursor.getString(8));
                orderInfo.setCpTagCurrency(cursor.getString(9));
                orderInfo.setCpTagMoney(cursor.getString(10));
                orderInfo.setCpProductDesc(cursor.getString(11));

                orderInfo.setPurchaseType(cursor.getInt(12));
                orderInfo.setProductId(cursor.getString(13));
                orderInfo.setSdkOrderId(cursor.getString(14));
                orderInfo.setTimestamp(cursor.getString(15));
                orderInfo.setStatus(cursor.getInt(16));
                orderInfo.setIsReward(cursor.getString(17));
                orderInfo.setExt(cursor.getString(18));
            }
            return orderInfo;
        } catch (Exception e) {
            LogHelper.e(TAG, "matchOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orderInfo;
    }

    /**
     * 查询订单信息，count小于0时查询全部
     *
     */
    public List<OrderInfo> getOrderInfos(int count) {
        LogHelper.d(TAG, "getOrderInfos limit=" + count);

        List<OrderInfo> orderInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // Newest orders come first, so a limit keeps the most recent ones.
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, REMARK, " +
                    "CP_PRODUCT_ID, CP_TAG_CURRENCY, CP_TAG_MONEY, CP_PRODUCT_DESC, " +
                    "PURCHASE_TYPE, PRODUCT_ID, ORDER_ID, TIMESTAMP, STATUS, IS_REWARD, EXT from " + ResupplyDbHelper.ORDER_TABLE +
                    " order by TIMESTAMP desc";

            // A negative count leaves the query without a limit, which returns every row; a count
            // of zero appends limit 0 and returns an empty list.
            if(count>=0) sql += " limit " + count;

            cursor = db.rawQuery(sql, null);
            // Each row gets its own OrderInfo, filled with the same column-to-setter mapping used
            // by getOrderInfo.
            while (cursor.moveToNext()) {
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setUid(cursor.getString(0));
                orderInfo.setLoginAccount(cursor.getString(1));
                orderInfo.setRoleId(cursor.getString(2));
                orderInfo.setRoleName(cursor.getString(3));
                orderInfo.setRoleLevel(cursor.getString(4));
                orderInfo.setServerId(cursor.getString(5));
                orderInfo.setCpOrderId(cursor.getString(6));
                orderInfo.setRemark(cursor.getString(7));

                orderInfo.setCpProductId(cursor.getString(8));
                orderInfo.setCpTagCurrency(cursor.getString(9));
                orderInfo.setCpTagMoney(cursor.getString(10));
                orderInfo.setCpProductDesc(cursor.getString(11));

                orderInfo.setPurchaseType(cursor.getInt(12));
                orderInfo.setProductId(cursor.getString(13));
                orderInfo.setSdkOrderId(cursor.getString(14));
                orderInfo.setTimestamp(cursor.getString(15));
                orderInfo.setStatus(cursor.getInt(16));
                orderInfo.setIsReward(cursor.getString(17));
                orderInfo.setExt(cursor.getString(18));

                orderInfos.add(orderInfo);
            }

            // Returns an empty list when the table has no rows.
            return orderInfos;
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after an exception; the list then holds the rows read before the failure.
        return orderInfos;
    }

    /**
     * 添加StorePurchaseData
     */
    public void insertStorePurchaseData(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "insertStorePurchaseData storePurchaseData=" + storePurchaseData);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The platform is stored in its toString form and read back with Platform.valueOf, so
            // the two must agree for the row to load later. ORDER_ID and DEVELOPER_PAYLOAD are
            // both unique in this table, so repeating either one fails the insert, which is then
            // rolled back.
            db.execSQL("insert into " + ResupplyDbHelper.STORE_PURCHASE_TABLE
                            + "(PLATFORM, ORDER_ID, PACKAGE_NAME, PRODUCT_ID, PURCHASE_TIME, DEVELOPER_PAYLOAD, " +
                            "PURCHASE_ID, PURCHASE_STATE, SIGNATURE, ORIGIN_PURCHASE_DATA, " +
                            "PURCHASE_TOKEN, TIMESTAMP, CONSUME_STATUS)" +
                            " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{storePurchaseData.getPlatform().toString(), storePurchaseData.getOrderId(), storePurchaseData.getPackageName(),
                            storePurchaseData.getProductId(), storePurchaseData.getPurchaseTime(), storePurchaseData.getDeveloperPayload(),
                            storePurchaseData.getPurchaseId(), storePurchaseData.getPurchaseState(), storePurchaseData.getSignature(),
                            storePurchaseData.getOriginPurchaseData(), storePurchaseData.getPurchaseToken(), storePurchaseData.getTimestamp(),
                            storePurchaseData.getConsumeStatus()});

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "insertStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据订单号更新订单的developerPayload信息
     *
     * @param orderId 订单号
     * @param developerPayload 透传信息
     */
    public void updateDeveloperPayload(String orderId, String developerPayload) {
        LogHelper.d(TAG, "updateDeveloperPayload orderId=" + orderId + " developerPayload=" + developerPayload);

        // DEVELOPER_PAYLOAD is unique, so giving this row a payload another row already holds
        // fails and leaves both rows unchanged.
        String sql = "update " + ResupplyDbHelper.STORE_PURCHASE_TABLE + " set DEVELOPER_PAYLOAD  = ? where ORDER_ID =?";

        Object[] bindArgs = {developerPayload, orderId};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateDeveloperPayload error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据订单号更新订单的应用内商店消耗状态
     *
     * @param orderId 订单号
     * @param consumeStatus 消耗状态
     */
    public void updateConsumeStatus(final String orderId, final int consumeStatus) {
        LogHelper.d(TAG, "updateConsumeStatusByOrderId gpOrderId=" + orderId + " consumeStatus=" + consumeStatus);

        // Matches on the store ORDER_ID; when no row has this id, nothing changes and no error is
        // logged.
        String sql = "update " + ResupplyDbHelper.STORE_PURCHASE_TABLE + " set CONSUME_STATUS  = ? where ORDER_ID =?";

        Object[] bindArgs = {consumeStatus, orderId};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateConsumeStatusByOrderId error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 查询全部订单商店购买结果信息
     *
     */
    public List<StorePurchaseData> getAllStorePurchaseData() {
        LogHelper.d(TAG, "getAllStorePurchaseData");

        List<StorePurchaseData> storePurchaseDatas = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // No order by clause, so rows arrive in whatever order SQLite returns them.
            cursor = db.rawQuery("select PLATFORM, ORDER_ID, PACKAGE_NAME, PRODUCT_ID, PURCHASE_TIME, DEVELOPER_PAYLOAD, " +
                    "PURCHASE_ID, PURCHASE_STATE, SIGNATURE, ORIGIN_PURCHASE_DATA, PURCHASE_TOKEN, TIMESTAMP, CONSUME_STATUS " +
                    "from " + ResupplyDbHelper.STORE_PURCHASE_TABLE, null);

            while (cursor.moveToNext()) {
                // valueOf throws IllegalArgumentException for platform text it does not recognise;
                // the catch below ends the loop, keeping only the rows read before it.
                StorePurchaseData storePurchaseData = new StorePurchaseData(PlatformInfo.Platform.valueOf(cursor.getString(0)));
                storePurchaseData.setOrderId(cursor.getString(1));
                storePurchaseData.setPackageName(cursor.getString(2));
                storePurchaseData.setProductId(cursor.getString(3));
                storePurchaseData.setPurchaseTime(cursor.getString(4));
                storePurchaseData.setDeveloperPayload(cursor.getString(5));
                storePurchaseData.setPurchaseId(cursor.getString(6));
                storePurchaseData.setPurchaseState(cursor.getInt(7));
                storePurchaseData.setSignature(cursor.getString(8));
                storePurchaseData.setOriginPurchaseData(cursor.getString(9));
                storePurchaseData.setPurchaseToken(cursor.getString(10));
                storePurchaseData.setTimestamp(cursor.getString(11));
                storePurchaseData.setConsumeStatus(cursor.getInt(12));

                storePurchaseDatas.add(storePurchaseData);
            }
            return storePurchaseDatas;
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after an exception, with whatever rows were read up to that point.
        return storePurchaseDatas;
    }

    /**
     * 根据GP订单号从商店购买记录信息表读取购买数据
     *
     * @param orderId GooglePlay订单号
     * @return 购买数据，未找到或出错时返回null
     */
    public StorePurchaseData getPurchaseDataByOrderId(final String orderId) {
        LogHelper.d(TAG, "getPurchaseDataByOrderId gpOrderId=" + orderId);

        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("select PLATFORM, ORDER_ID, PACKAGE_NAME, PRODUCT_ID, PURCHASE_TIME, DEVELOPER_PAYLOAD, " +
                    "PURCHASE_ID, PURCHASE_STATE, SIGNATURE, ORIGIN_PURCHASE_DATA, " +
                    "PURCHASE_TOKEN, TIMESTAMP, CONSUME_STATUS from " + ResupplyDbHelper.STORE_PURCHASE_TABLE + " where ORDER_ID = ?", new String[]{orderId});

            // Returns the first match; ORDER_ID is unique, so there is at most one.
            if (cursor.moveToNext()) {
                StorePurchaseData storePurchaseData = new StorePurchaseData(PlatformInfo.Platform.valueOf(cursor.getString(0)));
                storePurchaseData.setOrderId(cursor.getString(1));
                storePurchaseData.setPackageName(cursor.getString(2));
                storePurchaseData.setProductId(cursor.getString(3));
                storePurchaseData.setPurchaseTime(cursor.getString(4));
                storePurchaseData.setDeveloperPayload(cursor.getString(5));
                storePurchaseData.setPurchaseId(cursor.getString(6));
                storePurchaseData.setPurchaseState(cursor.getInt(7));
                storePurchaseData.setSignature(cursor.getString(8));
                storePurchaseData.setOriginPurchaseData(cursor.getString(9));
                storePurchaseData.setPurchaseToken(cursor.getString(10));
                storePurchaseData.setTimestamp(cursor.getString(11));
                storePurchaseData.setConsumeStatus(cursor.getInt(12));

                return storePurchaseData;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getPurchaseDataByOrderId error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Unlike getOrderInfo, a miss or an error yields null here instead of an empty object.
        return null;
    }

    /**
     * 根据GP订单号删除商店购买记录信息表对应记录
     *
     * @param orderId GooglePlay订单号
     */
    public void deletePurchaseDataByOrderId(final String orderId) {
        LogHelper.d(TAG, "delPurchaseDataByOrderId gpOrderId=" + orderId);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes the purchase row for this ORDER_ID; an id with no stored row deletes
            // nothing.
            db.delete(ResupplyDbHelper.STORE_PURCHASE_TABLE, " ORDER_ID = ?",
                    new String[]{orderId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delPurchaseDataByOrderId error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
