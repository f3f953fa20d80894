// Stand-in for the OpenInstall SDK's internal io.openinstall.sdk.an: board contents; it holds no
// value of any kind.
package io.openinstall.sdk;

/**
 * Board contents.
 */
class an {

    String a() {
        return null;
    }

    String b() {
        return null;
    }

    boolean c(int kind) {
        return false;
    }
}
