/*
 * Fills the inherited DialogStrings fields with Chinese text for the cancel-payment prompt dialog.
 */
package com.unionpay.utils;

/**
 * 中文提示对话框文本
 */
final class ChineseDialogStrings extends DialogStrings {

    public ChineseDialogStrings() {
        cancelPaymentMessage = "您确定要取消支付吗？";
        confirmText = "确定";
        cancelText = "取消";
        titleText = "提示";
        brandName = "中国银联";
    }
}
