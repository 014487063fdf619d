package com.lanrato.riversdk.core.purchase.flow;

import com.lanrato.riversdk.core.purchase.PurchaseChain;

/**
 * 与 PurchaseScheduler 配搭使用
 */
public abstract class PurchaseTask {
    /**
     * Defaults to true; only the three-argument constructor can turn it off.
     */
    private boolean runOnWorkThread = true;
    /**
     * destroy cancels tasks by passing "purchase", the name the purchase flow gives its task, so
     * keep the two in step.
     */
    private String name;
    private PurchaseChain action;

    public PurchaseTask(String name, PurchaseChain purchaseManage) {
        this.name = name;
        this.action = purchaseManage;
    }

    public PurchaseTask(String name, PurchaseChain purchaseManage, boolean runOnWorkThread) {
        this.name = name;
        this.action = purchaseManage;
        this.runOnWorkThread = runOnWorkThread;
    }

    public abstract void run();

    public PurchaseChain getAction() {
        return action;
    }

    public void setAction(PurchaseChain action) {
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean runOnWorkThrad() {
        return runOnWorkThread;
    }

    public void setRunOnWorkThrad(boolean runOnWorkThread) {
        this.runOnWorkThread = runOnWorkThread;
    }

}
