// Stand-in for the OpenInstall SDK's internal io.openinstall.sdk.g: the owner of the thread factory
// and rejection handlers; nothing of it is used.
package io.openinstall.sdk;

/**
 * Owner of the SDK's executor parts.
 */
class g {
}
