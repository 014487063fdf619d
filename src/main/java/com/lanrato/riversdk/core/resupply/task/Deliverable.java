package com.lanrato.riversdk.core.resupply.task;

import com.lanrato.riversdk.core.purchase.PurchaseParams;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;

/**
 * <p>
 *   补单任务抽象接口
 * </p>
 */
public interface Deliverable {

    /**
     * 执行
     */
    ResupplyResult execute(PurchaseParams params);
}
