// Stand-in of the RSDK host framework: the order server's reply.
package com.peltetra.framework;

public class GetOrderIdCallbackDataInfo {
    public String orderId;
}
