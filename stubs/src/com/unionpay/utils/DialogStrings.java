// Stand-in for the UnionPay SDK's internal DialogStrings: the texts of its cancel-payment dialog,
// which the language subclasses fill.
package com.unionpay.utils;

/**
 * Dialog texts.
 */
abstract class DialogStrings {

    String cancelPaymentMessage;
    String confirmText;
    String cancelText;
    String titleText;
    String brandName;
}
