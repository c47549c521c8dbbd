/* Stand-in for the TuSDK image SDK (not served). Replaces ImageSqlInfo, TuSDK's record of a picture in the album:
 * here its file path. */
package org.lasque.tusdk.core.utils.sqllite;

public class ImageSqlInfo {
    public String path;
}
