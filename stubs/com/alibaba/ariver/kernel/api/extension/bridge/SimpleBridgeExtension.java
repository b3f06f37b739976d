// Stand-in for the mPaaS mini-program container (a host program, not served): a bridge extension.
package com.alibaba.ariver.kernel.api.extension.bridge;

public class SimpleBridgeExtension {
}
