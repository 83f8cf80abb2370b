/*
 * Keeps a duplicate-free queue of payment order IDs, loaded from the local order database or added
 * by callers, and checks them with the server in batches of up to 45. Checks run once right away
 * and then every 60 seconds on a dedicated HandlerThread. A shared processing set marks IDs whose
 * request has not come back yet, so overlapping rounds (the periodic loop and checkOnce) never
 * query the same ID twice. Server status 0 keeps an order queued, 1 drops it from queue and
 * database, and 2 also sends an "sdk_payment" track event built from the stored order before
 * deleting it. destroy stops the loop, quits the thread and clears the singleton.
 */
package com.drataro.core.utils;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drataro.commonsdk.bean.WalleOrderInfo;
import com.drataro.commonsdk.common.UUIDUtils;
import com.drataro.commonsdk.net.ApiException;
import com.drataro.commonsdk.net.HttpCallback;
import com.drataro.commonsdk.utils.AppUtils;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.commonsdk.utils.SdkConfigManager;
import com.drataro.core.bean.server.ServerOrderPollingResponse;
import com.drataro.core.database.PaymentOrderDBManager;
import com.drataro.core.track.TrackPaymentBean;
import com.drataro.core.track.TrackUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单轮询管理器
 * 
 * 功能：
 * 1. 维护一个待轮询的订单队列
 * 2. 定期轮询服务器查单接口
 * 3. 处理查单结果（成功的订单上报媒体并删除）
 */
public class OrderPollingManager {
    // 轮询间隔，60秒
    private static final long POLLING_INTERVAL = 60 * 1000;
    // 每批查询的最大订单数
    private static final int MAXSIZE = 45;
    // 单例实例
    private static OrderPollingManager instance;
    // 待轮询的订单列表（线程安全的并发队列）
    private final ConcurrentLinkedQueue<String> orderQueue = new ConcurrentLinkedQueue<>();
    // 正在处理中的订单集合（防止重复处理）
    private final Set<String> processingSet = Collections.newSetFromMap(new ConcurrentHashMap<>());
    // 轮询任务运行状态
    private final AtomicBoolean isPolling = new AtomicBoolean(false);
    // 销毁状态
    private final AtomicBoolean isDestroyed = new AtomicBoolean(false);
    // 后台线程和Handler（使用延时轮询）
    private HandlerThread handlerThread;
    /**
     * Bound to handlerThread's looper, so every polling round runs on that one thread; it is final
     * and keeps that looper even after destroy nulls handlerThread.
     */
    private final Handler backgroundHandler;
    // 轮询任务
    private Runnable pollingRunnable;

    /**
     * 私有构造函数
     */
    private OrderPollingManager() {
        // start() must run before getLooper(), because a HandlerThread only has a looper to hand
        // out once it is running.
        handlerThread = new HandlerThread("OrderPollingThread");
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
    }
    
    /**
     * 获取单例实例
     */
    public static synchronized OrderPollingManager getInstance() {
        // The method is synchronized, so concurrent first callers share one manager and one
        // background thread.
        if (instance == null) {
            instance = new OrderPollingManager();
        }
        return instance;
    }
    
    /**
     * 初始化，启动定期轮询任务
     */
    public void startPolling() {
        // 从数据库中获取所有订单
        List<String> orderIDs = PaymentOrderDBManager.getInstance().queryAllOrderIDs();
        // Database IDs are enqueued before the destroyed check, so they land in the queue even
        // when the method then returns; the HashSet drops duplicate rows.
        addOrders(new HashSet<>(orderIDs));

        if (isDestroyed.get()) {
            Logger.e("Manager已销毁，无法启动");
            return;
        }
        
        // compareAndSet lets exactly one caller schedule the loop; later calls while it runs only
        // log.
        if (isPolling.compareAndSet(false, true)) {
            Logger.i("启动订单轮询");
            scheduleNextPoll();
        } else {
            Logger.i("轮询已在运行中");
        }
    }

    /**
    * 跟服务器进行一次核对
     */
    public void checkOnce() {
        // 从数据库中获取所有订单
        List<String> orderIDs = PaymentOrderDBManager.getInstance().queryAllOrderIDs();
        // Unlike startPolling, this runs a single round on the calling thread and never touches
        // isPolling.
        addOrders(new HashSet<>(orderIDs));

        if (isDestroyed.get()) {
            Logger.e("Manager已销毁，无法启动");
            return;
        }

        performPolling();
    }
    /**
     * 停止轮询任务
     */
    public void stopPolling() {
        // isPolling is cleared first, so a round already running sees it false and does not post
        // itself again.
        if (isPolling.compareAndSet(true, false)) {
            Logger.i("停止订单轮询");
            if (pollingRunnable != null) {
                backgroundHandler.removeCallbacks(pollingRunnable);
                pollingRunnable = null;
            }
        }
    }
    
    /**
     * 调度下一次轮询（使用延时轮询避免线程阻塞）
     */
    private void scheduleNextPoll() {
        if (!isPolling.get() || isDestroyed.get()) {
            return;
        }
        
        // The runnable re-posts itself after each round, so the 60-second gap is measured from
        // when performPolling returns, not at a fixed rate.
        pollingRunnable = new Runnable() {
            @Override
            public void run() {
                if (isPolling.get() && !isDestroyed.get()) {
                    performPolling();
                    // 执行完所有轮询后，再延时执行下一轮
                    if (isPolling.get() && !isDestroyed.get()) {
                        backgroundHandler.postDelayed(this, POLLING_INTERVAL);
                    }
                }
            }
        };
        
        // 立即执行第一次
        backgroundHandler.post(pollingRunnable);
    }
    
    /**
     * Snapshots the queue, skips IDs still marked as processing, marks the rest, splits them into
     * batches and sends each batch. For example, 100 free IDs become batches of 45, 45 and 10,
     * which means three checkOrder calls.
     */
    private void performPolling() {
        if (orderQueue.isEmpty()) {
            Logger.i("订单队列为空，无需轮询");
            return;
        }

        // 复制一份全部订单出来
        Set<String> allOrders = new HashSet<>(orderQueue);
        Logger.i("准备轮询 " + allOrders.size() + " 个订单");

        // 取出所有不在处理中的订单
        List<String> realQuery = new ArrayList<>();
        for (String orderID : allOrders) {
            // IDs are marked before any request is sent, so a round that overlaps this one skips
            // them until their reply clears the mark.
            if (processingSet.add(orderID)) {
                realQuery.add(orderID);
            }
        }

        // 所有订单都在处理中
        if (realQuery.isEmpty()) {
            Logger.i("所有订单都在处理中，跳过本次轮询");
            return;
        }

        Logger.i("实际需要查询的订单: " + realQuery.size() + " 个");

        List<List<String>> allList = new ArrayList<>();

        // 阶段一：分批
        for (int i = 0; i < realQuery.size(); i += MAXSIZE) {
            // Math.min clips the last batch: with 100 IDs, i = 90 gives end = 100, not 135.
            int end = Math.min(i + MAXSIZE, realQuery.size());
            // Copying the subList detaches each batch from realQuery, and checkOrder keeps that
            // batch in its callbacks.
            List<String> batchList = new ArrayList<>(realQuery.subList(i, end));
            allList.add(batchList);
        }

        // 阶段二：逐一查单
        for (List<String> orderIDList : allList) {
            checkOrder(new HashSet<>(orderIDList));
        }
    }

    /**
     * 添加订单到轮询队列
     */
    public void addOrder(String orderId) {
        // Null or empty IDs are ignored, so they never reach the request body.
        if (orderId == null || orderId.isEmpty()) {
            return;
        }
        // contains scans the whole queue, which keeps each ID in it once, so it is queried at most
        // once per round.
        if (!orderQueue.contains(orderId)) {
            orderQueue.offer(orderId);
            Logger.i("添加订单到队列: " + orderId);
            
            // 如果轮询没有启动，启动轮询
            if (!isPolling.get()) {
                // Adding an order while stopped restarts the loop, and that restart reloads all
                // database IDs as well.
                startPolling();
            }
        }
    }
    
    /**
     * 批量添加订单到轮询队列
     */
    public void addOrders(Set<String> orderIds) {
        if (orderIds == null || orderIds.isEmpty()) {
            return;
        }
        for (String orderId : orderIds) {
            addOrder(orderId);
        }
    }

    /**
     * 获取当前轮询队列大小
     */
    public int getQueueSize() {
        // ConcurrentLinkedQueue.size() walks the queue, so the cost grows with its length.
        return orderQueue.size();
    }
    
    /**
     * 销毁管理器
     */
    public void destroy() {
        Logger.i("销毁OrderPollingManager");
        // The flag is set before stopPolling, so a round that is still running also sees the
        // destroyed state and does not reschedule.
        isDestroyed.set(true);
        stopPolling();
        
        if (handlerThread != null) {
            // quitSafely lets messages that are already due finish and drops delayed ones, such as
            // the next pending poll.
            handlerThread.quitSafely();
            handlerThread = null;
        }
        
        // After this, the next getInstance builds a fresh manager with a new thread and an empty
        // queue.
        instance = null;
    }

    /**
     * 向服务器查询一批订单的状态并处理结果
     */
    private void checkOrder(Set<String> currentOrders) {
        // Sends one batch to the orders endpoint and applies each returned status. On any reply,
        // on request failure, or when building the request throws, the batch is removed
        // from processingSet.
        Logger.i("轮询订单请求： " + currentOrders.toString());

        try {
            JSONObject jsonObject = new JSONObject();
            // An exception anywhere in this config chain lands in the outer catch, which unmarks
            // the batch.
            jsonObject.put("projectId", SdkConfigManager.getInstance().getSdkConfig().getGameConfig().getGameId());
            jsonObject.put("orderIdList", new JSONArray(currentOrders));
            HttpUtils.getInstance().post(ApiConfig.getInstance().getOrders(), jsonObject, new HttpCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    Logger.i("data-----------\n" + data);
                    try {
                        Gson gson = new Gson();
                        ServerOrderPollingResponse serverOrderPollingResponse = gson.fromJson(data, ServerOrderPollingResponse.class);
                        int code = serverOrderPollingResponse.getCode();

                        // Only code 0 applies statuses; IDs the server leaves
                        // out of data stay queued and are queried again next round.
                        if (code == 0){
                            // 移除所有「正在处理中」的订单
                            processingSet.removeAll(currentOrders);
                            List<ServerOrderPollingResponse.ServerOrderPollingData> datalList = serverOrderPollingResponse.getData();
                            if (!datalList.isEmpty()){
                                for (ServerOrderPollingResponse.ServerOrderPollingData i : datalList){
                                    Logger.i("轮询订单详情：" + i.toString());

                                    int status = i.getOrderCheckStatus();

                                    // Status 0 stays queued, and because its mark was already
                                    // cleared it is queried again next round.
                                    if (status == 0){
                                        // 保留在队列中，下次继续轮询
                                        continue;
                                    }
                                    // Status 1 is dropped from queue and database without any
                                    // report.
                                    if (status == 1){
                                        // 删除队列和db
                                        orderQueue.remove(i.getOrderId());
                                        PaymentOrderDBManager.getInstance().deleteOrder(i.getOrderId());
                                        continue;
                                    }
                                    // The order is removed from the queue first, and the database
                                    // row is read before it is deleted at the end, so the report
                                    // can use its fields.
                                    if (status == 2){
                                        // 上报媒体，然后删除队列和db
                                        orderQueue.remove(i.getOrderId());
                                        // 查询db，获取订单信息上报媒体
                                        WalleOrderInfo orderInfo = PaymentOrderDBManager.getInstance().queryOrderByOrderId(i.getOrderId());
                                        String sdkVersion = SdkConfigManager.getInstance().getSdkConfig().getGameConfig().getSdkVersion();
                                        // 准备上报信息
                                        TrackPaymentBean trackPaymentBean = new TrackPaymentBean()
                                                .setCpsState(TrackUtils.STATE_CONSUME) // 交易完成
                                                .setCpsAction(TrackUtils.ACTION_USER) // 事件主体：用户
                                                .setCpsCode("0") // 交易结果
                                                .setCpsClientUuid(UUIDUtils.getDeviceUUID(AppUtils.getApp()))
                                                .setCpsSdkVersion(sdkVersion); // sdk版本号
                                        // With no stored row, the event carries only state,
                                        // action, code, device UUID and SDK version.
                                        if (orderInfo != null){
                                            // db中有订单信息时补充订单字段
                                            trackPaymentBean.setCpsSource(orderInfo.getChannel()) // 渠道
                                                    .setCpsProductId(orderInfo.getProductId()) // 商品编号
                                                    .setCpsProductPrice(String.valueOf(orderInfo.getAmount())) // 商品金额
                                                    .setCpsUserId(String.valueOf(orderInfo.getUserId())) // 用户id
                                                    .setCpsOrderId(orderInfo.getOrderId()) // 订单编号
                                                    .setFf_account_id(orderInfo.getUserId())  // 账号id
                                                    .setRoleid(orderInfo.getPlayerId());   // 游戏角色id
                                        }
                                        // Serializing and parsing back turns the bean into a map
                                        // keyed by its JSON field names; Gson reads numbers in
                                        // that map as Double.
                                        String trackPayment = gson.toJson(trackPaymentBean);
                                        Logger.i("开始媒体上报：" + trackPayment);
                                        HashMap<String, Object> trackParams = gson.fromJson(trackPayment, new TypeToken<HashMap<String, Object>>(){}.getType());
                                        PluginManager.getInstance().track("sdk_payment", trackParams); // 汇报支付结果
                                        // The row is deleted only after the track call, so a throw
                                        // during reporting leaves it in the database for a later
                                        // startPolling reload.
                                        PaymentOrderDBManager.getInstance().deleteOrder(i.getOrderId());
                                    }
                                }
                            }
                        }else {
                            processingSet.removeAll(currentOrders);
                            Logger.e("轮询订单请求失败: " + code + ", " + serverOrderPollingResponse.getMessage());
                        }

                    }catch (Exception e){
                        // Statuses applied before the exception stay applied; the rest of the list
                        // is skipped.
                        processingSet.removeAll(currentOrders);
                        Logger.e("轮询订单结果解析异常：" + e);
                    }

                }
                @Override
                public void onFailure(ApiException e) {
                    // The IDs stay in the queue, so the next round retries this batch.
                    processingSet.removeAll(currentOrders);
                    Logger.i("服务器请求失败: " + e.getMessage());
                }
            });
        }catch (Throwable e){
            processingSet.removeAll(currentOrders);
            Logger.e("查单参数异常");
        }
    }
}
