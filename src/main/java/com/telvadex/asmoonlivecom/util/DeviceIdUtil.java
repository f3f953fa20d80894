/*
 * Derives a device identifier. getDeviceId joins the IMEI, the build serial and a UUID computed
 * from Build fields, each only when non-empty, then hashes that text with SHA-1 and returns 40
 * uppercase hex characters. Each source catches its own exceptions and yields an empty string, so
 * a missing permission or field simply drops that part. If the joined text is empty or hashing
 * yields nothing, a random 32-hex UUID is returned instead, and that value differs on every call.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dravifen.lib.app.util.AppLog;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class DeviceIdUtil {

    /**
     * Turns each byte into two hex digits: -1 becomes 255 and then "ff", and 10 becomes "a",
     * padded to "0a"; the whole result is uppercased at the end.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        // 把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Appends to a fixed prefix the last decimal digit of the lengths of eight Build strings, so a
     * MODEL of length 12 adds "2". The UUID's high 64 bits are that string's hashCode and its low
     * 64 bits are SERIAL's hashCode, each an int sign-extended to long, so the result depends only
     * on build values.
     */
    private static String getBuildUuid() {
        try {
            String rndNum = "3883756";
            rndNum = rndNum + (Build.BOARD.length() % 10);
            rndNum = rndNum + (Build.BRAND.length() % 10);
            rndNum = rndNum + (Build.DEVICE.length() % 10);
            rndNum = rndNum + (Build.HARDWARE.length() % 10);
            rndNum = rndNum + (Build.ID.length() % 10);
            rndNum = rndNum + (Build.MODEL.length() % 10);
            rndNum = rndNum + (Build.PRODUCT.length() % 10);
            rndNum = rndNum + (Build.SERIAL.length() % 10);
            String androidId = "" + rndNum;
            return new UUID(androidId.hashCode(),
                    ((long) Build.SERIAL.hashCode())).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static byte[] sha1(String sequence) {
        try {
            MessageDigest md = java.security.MessageDigest.getInstance("SHA1");
            md.reset();
            md.update(sequence.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception ex) {
            // On failure this returns an empty array, which bytesToHex turns into an empty string,
            // so getDeviceId falls back to a random UUID.
            return "".getBytes();
        }
    }

    private static String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);

            // Reading the device id needs the phone-state permission; without it the
            // SecurityException is caught here, and a null result is screened by the caller.
            return telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getSerialNumber() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceId(Context context) {
        StringBuilder uuid = new StringBuilder();
        String imei = getImei(context);
        String serialNumber = getSerialNumber();
        // Removing the dashes leaves 32 hex characters.
        String buildUuid = getBuildUuid().replace("-", "");

        AppLog.e("DeviceIdUtil", "serial:" + serialNumber);
        AppLog.e("DeviceIdUtil", "uuid:" + buildUuid);
        // Parts are joined as "imei|serial|uuid"; an absent part also drops its separator.
        if (imei != null && imei.length() > 0) {
            uuid.append(imei);
            uuid.append("|");
        }
        if (serialNumber != null && serialNumber.length() > 0) {
            uuid.append(serialNumber);
            uuid.append("|");
        }
        if (buildUuid != null && buildUuid.length() > 0) {
            uuid.append(buildUuid);
        }
        if (uuid.length() > 0) {
            try {
                String resultStr1 = bytesToHex(sha1(uuid.toString()));
                if (resultStr1 != null && resultStr1.length() > 0) {
                    AppLog.e("DeviceIdUtil", "resultStr1:" + resultStr1);
                    return resultStr1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The fallback is not stored, so each call on this path returns a new value.
        String resultStr2 = UUID.randomUUID().toString().replace("-", "");
        AppLog.e("DeviceIdUtil", "resultStr2:" + resultStr2);
        return resultStr2;
    }
}
