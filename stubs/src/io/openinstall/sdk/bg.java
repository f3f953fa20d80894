// Stand-in for the OpenInstall SDK's internal io.openinstall.sdk.bg: the owner PasteboardRetrieveTask
// reads from; its board source has no contents.
package io.openinstall.sdk;

/**
 * Owner of the board retrieve task.
 */
class bg {

    final bi.BoardSource i = new bi.BoardSource();
}
