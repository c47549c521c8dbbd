/* Stand-in for the TuSDK image SDK (not served). Replaces TuAnimType: how a TuSDK screen comes in and goes out. */
package org.lasque.tusdk.impl;

public enum TuAnimType {
    push, pop, fade
}
