/*
 * Holds a mutable per-target pending count that key-up events raise.
 */
package com.landalio.mobilebuttonsdk;

final class PendingCounter
{
    int count = 0;
}
