/* Stand-in for the media type class that the Qupai recorder SDK bundled at Guava's name (not served; Guava's own
 * MediaType has no VIDEO/IMAGE nor matches): whether a clip is a video or a still picture. */
package com.google.common.net;

public final class MediaType {
    public static final MediaType VIDEO = new MediaType("video");
    public static final MediaType IMAGE = new MediaType("image");

    private final String type;

    private MediaType(String type) {
        this.type = type;
    }

    /** Whether this is of the other's type. */
    public boolean matches(MediaType other) {
        return type.equals(other.type);
    }
}
