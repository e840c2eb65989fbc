/*
 * Reads only through native code; tests call take to fetch the record and start a fresh one.
 */
package com.daldavel.wrapper;

/** What the engine stand-in was told since the last look, one call a line. */
public class EngineRecord {
    public static native String take();
}
