/* Stand-in for the Robust hot-patch service (com.meituan.robust, not served): no patch is ever loaded, so every
   patched method runs its own body. */
package com.meituan.robust;

public final class PatchProxy {
    private PatchProxy() {
    }

    public static boolean isSupport(Object[] params, Object current, ChangeQuickRedirect redirect, boolean isStatic,
                                    int methodNumber, Class[] paramTypes, Class returnType) {
        return false;
    }

    public static boolean isSupport(Object[] params, Object current, ChangeQuickRedirect redirect, boolean isStatic,
                                    int methodNumber) {
        return false;
    }

    /**
     * This returns null without calling the redirect, where Robust hands the call to a loaded
     * patch; because isSupport answers false here, guarded callers never reach it.
     */
    public static Object accessDispatch(Object[] params, Object current, ChangeQuickRedirect redirect, boolean isStatic,
                                        int methodNumber, Class[] paramTypes, Class returnType) {
        return null;
    }

    public static Object accessDispatch(Object[] params, Object current, ChangeQuickRedirect redirect, boolean isStatic,
                                        int methodNumber) {
        return null;
    }

    public static void accessDispatchVoid(Object[] params, Object current, ChangeQuickRedirect redirect, boolean isStatic,
                                          int methodNumber, Class[] paramTypes, Class returnType) {
    }

    public static void accessDispatchVoid(Object[] params, Object current, ChangeQuickRedirect redirect, boolean isStatic,
                                          int methodNumber) {
    }
}
