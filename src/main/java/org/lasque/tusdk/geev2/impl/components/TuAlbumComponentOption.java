/*
 * Holds an album component's two option objects, one for the album list and one for the photo
 * list, each created on first request and reused afterwards. Each accessor first asks the Robust
 * redirect whether it handles the call, and if so returns that result.
 */
package org.lasque.tusdk.geev2.impl.components;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.lasque.tusdk.geev2.impl.components.album.TuAlbumListOption;
import org.lasque.tusdk.geev2.impl.components.album.TuPhotoListOption;

public class TuAlbumComponentOption {
    public static ChangeQuickRedirect changeQuickRedirect;
    private TuAlbumListOption albumListOption;
    private TuPhotoListOption photoListOption;
    public TuAlbumComponentOption(){}

    /** Album list option, created on first access. */
    public TuAlbumListOption albumListOption()
    {
        TuAlbumListOption option;
        // When the redirect takes this call, the cached field is neither read nor created.
        if(PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4387, new Class[0],
                TuAlbumListOption.class))
        {
            option = (TuAlbumListOption) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false,
                    4387, new Class[0], TuAlbumListOption.class);
        }
        else
        {
            // Created once, then returned on every later call, so settings made on it stay on this
            // holder.
            if(albumListOption == null)
            {
                albumListOption = new TuAlbumListOption();
            }
            option = albumListOption;
        }
        return option;
    }

    /** Photo list option, created on first access. */
    public TuPhotoListOption photoListOption()
    {
        TuPhotoListOption option;
        // Same redirect check as the album accessor.
        if(PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4388, new Class[0],
                TuPhotoListOption.class))
        {
            option = (TuPhotoListOption) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false,
                    4388, new Class[0], TuPhotoListOption.class);
        }
        else
        {
            // Same lazy creation as the album list option.
            if(photoListOption == null)
            {
                photoListOption = new TuPhotoListOption();
            }
            option = photoListOption;
        }
        return option;
    }
}
