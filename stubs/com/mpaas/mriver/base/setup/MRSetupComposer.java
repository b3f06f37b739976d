// Stand-in for the mPaaS mini-program container (a host program, not served): whether setup is done.
package com.mpaas.mriver.base.setup;

public class MRSetupComposer {
    public static boolean initialized;
}
