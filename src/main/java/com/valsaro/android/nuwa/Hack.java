package com.valsaro.android.nuwa;

/**
 * The class that the Nuwa hot-patch build referenced from every patchable class (the reference keeps those
 * classes from being pre-verified against one dex). It has no members.
 */
public class Hack {
}
