/*
 * Stand-in for the MSA identifier SDK: the library entry, which has nothing to load here.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
