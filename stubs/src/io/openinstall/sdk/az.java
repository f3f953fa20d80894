// Stand-in for the OpenInstall SDK's internal io.openinstall.sdk.az: a task TaskDispatchRunnable
// hands on; it carries nothing.
package io.openinstall.sdk;

/**
 * A dispatched task.
 */
class az {
}
