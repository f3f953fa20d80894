// Stand-in for the OpenInstall SDK's internal io.openinstall.sdk.bp: the owner TaskDispatchRunnable
// hands its task to; it does nothing with it.
package io.openinstall.sdk;

/**
 * Task dispatcher.
 */
class bp {

    void OooO0O0(az task) {
    }
}
