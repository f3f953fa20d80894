/*
 * Fills the inherited DialogStrings fields with English text for the cancel-payment prompt dialog,
 * including its title and buttons.
 */
package com.unionpay.utils;

/**
 * 英文提示对话框文本
 */
final class EnglishDialogStrings extends DialogStrings {

    public EnglishDialogStrings() {
        cancelPaymentMessage = "Are you sure you want to cancel the payment?";
        confirmText = "OK";
        cancelText = "CANCEL";
        titleText = "Information";
        brandName = "China UnionPay";
    }
}
