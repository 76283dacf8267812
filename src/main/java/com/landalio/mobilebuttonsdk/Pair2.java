/*
 * Holds two public, mutable values of independent generic types.
 */
package com.landalio.mobilebuttonsdk;

final class Pair2<F, S>
{
    public F first;
    public S second;

    public Pair2(F f, S s)
    {
        first = f;
        second = s;
    }
}
