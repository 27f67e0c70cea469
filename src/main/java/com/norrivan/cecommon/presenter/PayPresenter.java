/*
 * Common contract for payment back ends: prepare once, then buy by product id.
 */
package com.norrivan.cecommon.presenter;

public interface PayPresenter {
    public void initialize();

    public void purchase(String productId);
}
