/*
 * Empty class with no members.
 */
package io.openinstall.sdk;

class Placeholder {
}
