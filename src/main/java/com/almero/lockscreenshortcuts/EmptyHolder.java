/*
 * Declares a final class with no members, so it carries no state or behavior.
 */
package com.almero.lockscreenshortcuts;

public final class EmptyHolder
{
}
