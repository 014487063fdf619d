/*
 * Unit of work for PurchaseScheduler: a name that the scheduler can use to cancel tasks, the
 * PurchaseChain it drives, and a flag for whether to run on a work thread, with run() supplied by
 * each caller.
 */
package com.lanrato.riversdk.core.purchase.flow;

import com.lanrato.riversdk.core.purchase.PurchaseChain;

/**
 * 与 PurchaseScheduler 配搭使用
 */
public abstract class PurchaseTask {
    /**
     * Defaults to true; only the three-argument constructor can set it false.
     */
    private boolean runOnWorkThread = true;
    private String name;
    private PurchaseChain chain;

    public PurchaseTask(String name, PurchaseChain chain) {
        this.name = name;
        this.chain = chain;
    }

    public PurchaseTask(String name, PurchaseChain chain, boolean runOnWorkThread) {
        this.name = name;
        this.chain = chain;
        this.runOnWorkThread = runOnWorkThread;
    }

    public abstract void run();

    public PurchaseChain getChain() {
        return chain;
    }

    public void setChain(PurchaseChain chain) {
        this.chain = chain;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean runOnWorkThread() {
        return runOnWorkThread;
    }

    public void setRunOnWorkThread(boolean runOnWorkThread) {
        this.runOnWorkThread = runOnWorkThread;
    }

}
