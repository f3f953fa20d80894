// Stand-in for Chinaums' UnifyPayRequest: a payment order for the pay plug-in.
package com.chinaums.pppay.unify;

/**
 * The pay channel ("01", "02", "03") and the order data from the server.
 */
public class UnifyPayRequest {

    public String payChannel;
    public String payData;
}
