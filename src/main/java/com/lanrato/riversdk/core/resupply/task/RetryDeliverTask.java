/*
 * Extends DeliverTask so that one execute call makes up to three requests, each marked with its
 * attempt number. It also turns off the retry flag that callers read, since retrying happens
 * inside.
 */
package com.lanrato.riversdk.core.resupply.task;

import android.os.Build;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseParams;
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;

import java.util.Objects;

/**
 * @Desc 可重试补单任务
 */
public class RetryDeliverTask extends DeliverTask {

    private static final int MAX_RETRY_TIMES = 3;

    // 重试次数
    private int retryTime = 1;

    public RetryDeliverTask(String tag, ResupplyInfo resupplyInfo) {
        super(tag, resupplyInfo);
        // 任务内部自行重试，外部不再重试
        stopRetry();
    }

    /**
     * 任务执行
     *
     * @return 1-成功，10001-失败，20060-参数为空
     */
    @Override
    public ResupplyResult execute(PurchaseParams params) {
        putParam("retry", String.valueOf(retryTime));
        ResupplyResult result = super.execute(params);

        // Any non-success result is retried, including 20060 for empty inputs. Example: failures
        // with retry 1 and 2 recurse, the third result is returned whatever it is, and
        // resupplyTime ends at 3 when inputs are valid. retryTime is never reset, so a later
        // execute sends a single request with retry 3.
        if (result.isSuccess() || retryTime == MAX_RETRY_TIMES) {
            return result;
        } else {
            retryTime++;
            return execute(params);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two RetryDeliverTasks are equal only by a non-empty, matching tag; any other object is
        // judged by DeliverTask's order-id comparison.
        if (!(obj instanceof RetryDeliverTask)) {
            return super.equals(obj);
        }
        RetryDeliverTask deliverTask = (RetryDeliverTask) obj;
        if (StringUtils.isNotEmpty(tag)) {
            if (tag.equals(deliverTask.tag)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "NewResupplyTask{" +
                "retryTime=" + retryTime +
                ", tag='" + tag + '\'' +
                ", resupplyTime=" + resupplyTime +
                ", resupplyInfo=" + resupplyInfo +
                ", needRetry=" + needRetry +
                '}';
    }

    @Override
    public int hashCode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.hash(tag);
        } else {
            return tag.hashCode();
        }
    }
}
