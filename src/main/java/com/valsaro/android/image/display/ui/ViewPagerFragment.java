/*
 * Shows one image inside a zoomable SubsamplingScaleImageView, loading http(s) paths through
 * ImageLoader and other paths as local files. The factories pack the path and options into the
 * fragment arguments, and onCreate copies the path and suffix into fields. onCreateView configures
 * the view and starts loading. A long-press save menu is attached only after the image has
 * finished loading and only if saving is not disabled. saveImage either downloads a remote image
 * again with a size suffix or writes the bitmap already in memory into the public Pictures
 * directory, then asks the media scanner to index the new file. A progress bar is shown while
 * loading and hidden by any load result, success or error.
 */
package com.valsaro.android.image.display.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.image.R;
import com.valsaro.android.image.display.decode.LocalImageDecoder;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.net.downlaod.FileDownloader;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.ExifUtils;
import com.valsaro.android.utils.ToastUtils;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.File;

public class ViewPagerFragment extends BaseFragment {
    public static ChangeQuickRedirect changeRedirect; // used to apply robust patch
    private SubsamplingScaleImageView imageView;
    /** The bitmap shown for a remote image, kept for saving it. */
    private Bitmap loaderBitmap;
    private ProgressBar loadingBar;
    /**
     * Created lazily by the first suffixed remote save, then reused for later saves from this
     * fragment.
     */
    private FileDownloader downloader;
    private String imagePath;
    /**
     * Taken only from the newInstanceWithOptions arguments, so it is null for fragments made by
     * newInstance. When it is non-empty, a remote image is saved by downloading it again with this
     * suffix appended.
     */
    private String imageSuffix;
    /**
     * Called on a tap of the image, but only if click-to-close is off. The click-close listener
     * set later in onCreateView replaces this one.
     */
    private View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public ViewPagerFragment() {}

    /**
     * Labels for the long-press dialog. Position 0 saves the image, and any other choice only
     * dismisses the dialog.
     */
    final String[] menuItems = { "保存图片到相册", "取消" };

    /**
     * Sets only the path and the save-disable flag. The background therefore falls back to black,
     * the suffix stays null, and click-to-close stays at its default of true.
     */
    public static ViewPagerFragment newInstance(String imagePath, boolean disableSaving) {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{imagePath, Boolean.valueOf(disableSaving)}, null, changeRedirect, true, 6770)) {
            return (ViewPagerFragment) PatchProxy.accessDispatch(new Object[]{imagePath, Boolean.valueOf(disableSaving)}, null, changeRedirect, true, 6770);
        } else {
            ViewPagerFragment f = new ViewPagerFragment();
            Bundle args = new Bundle();
            args.putString("image_display_path", imagePath);
            args.putBoolean("image_display_disable_save", disableSaving);
            f.setArguments(args);
            return f;
        }
    }

    /**
     * 图片预览
     * @param imagePath 指定路径
     * @param backgroundColor 背景色
     * @param clickClose 是否单击退出
     * @param imageSuffix 图片后缀
     * @return 图片预览fragment
     */
    public static ViewPagerFragment newInstanceWithOptions(String imagePath, int backgroundColor,
            boolean clickClose, String imageSuffix) {
        // Unlike newInstance, this factory leaves the save-disable flag unset, so saving stays
        // allowed, and it can turn off tap-to-close.
        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{imagePath, backgroundColor, clickClose, imageSuffix}, null, changeRedirect, true, 6772)) {
            return (ViewPagerFragment) PatchProxy.accessDispatch(new Object[]{imagePath, backgroundColor, clickClose, imageSuffix}, null, changeRedirect, true, 6772);
        } else {
            ViewPagerFragment f = new ViewPagerFragment();
            Bundle args = new Bundle();
            args.putString("image_display_path", imagePath);
            args.putInt("image_display_background", backgroundColor);
            args.putBoolean("image_display_click_close", clickClose);
            args.putString("image_display_image_suffix", imageSuffix);
            f.setArguments(args);
            return f;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeRedirect, false, 6773)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeRedirect, false, 6773);
        } else {
            super.onCreate(savedInstanceState);
            // Reads straight from getArguments(), so the fragment has to be created through one of
            // the factories. A fragment built with the bare constructor has no arguments here.
            imagePath = getArguments().getString("image_display_path");
            imageSuffix = getArguments().getString("image_display_image_suffix");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, changeRedirect, false, 6774)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, changeRedirect, false, 6774);
        } else {
            final View v = inflater.inflate(R.layout.image_fragment_display_image, container, false);
            // Falls back to the path stored by onSaveInstanceState only when the arguments yielded
            // no path.
            if (savedInstanceState != null && imagePath == null
                    && savedInstanceState.containsKey("image_display_path")) {
                imagePath = savedInstanceState.getString("image_display_path");
            }
            // 支持设置背景色
            v.setBackgroundColor(getArguments().getInt("image_display_background", Color.parseColor("#000000")));

            imageView = (SubsamplingScaleImageView) v.findViewById(R.id.display_imageView);
            // Zoom is limited to between 1x and 5x, and a double tap zooms to 2.5x.
            imageView.setMaxScale(5f);
            imageView.setDoubleTapZoomScale(2.5f);
            imageView.setQuickScaleEnabled(true);
            imageView.setMinScale(1f);
            imageView.setParallelLoadingEnabled(true);

            loadingBar = (ProgressBar) v.findViewById(R.id.display_progressbar);

            // Forwards taps to the external clickListener, if one has been set.
            imageView.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeRedirect;

                @Override
                public void onClick(View v) {
                    if (changeRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, changeRedirect, false, 6754)) {
                        PatchProxy.accessDispatchVoid(new Object[]{v}, this, changeRedirect, false, 6754);
                    } else {
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                    }
                }
            });
            // Every load outcome, whether ready, fully loaded, preview error, image error or tile
            // error, hides the progress bar so it cannot stay on screen.
            imageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                public static ChangeQuickRedirect changeRedirect;

                @Override
                public void onReady() {
                    if (changeRedirect != null && PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 6757)) {
                        PatchProxy.accessDispatchVoid(new Object[0], this, changeRedirect, false, 6757);
                    } else {
                        loadingBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onImageLoaded() {
                    if (changeRedirect != null && PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 6758)) {
                        PatchProxy.accessDispatchVoid(new Object[0], this, changeRedirect, false, 6758);
                    } else {
                        loadingBar.setVisibility(View.GONE);
                        // enable saving by long click
                        if (!getArguments().getBoolean("image_display_disable_save",
                                false)) {
                            // The listener is attached only once the image is loaded, so a long
                            // press during loading does nothing and a failed load never offers
                            // saving.
                            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                                public static ChangeQuickRedirect changeRedirect;

                                @Override
                                public boolean onLongClick(View v) {
                                    if (changeRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, changeRedirect, false, 6756)) {
                                        return ((Boolean) PatchProxy.accessDispatch(new Object[]{v}, this, changeRedirect, false, 6756)).booleanValue();
                                    } else {
                                        // If the activity is gone or finishing, no dialog is
                                        // built. Returning false leaves the long press unconsumed.
                                        if (getActivity() == null || getActivity().isFinishing()) {
                                            return false;
                                        }
                                        new MaterialDialog.Builder(getActivity())
                                                .items(menuItems)
                                                .itemsCallback(new MaterialDialog.ListCallback() {
                                                    public static ChangeQuickRedirect changeRedirect;

                                                    @Override
                                                    public void onSelection(MaterialDialog dialog, View itemView, int position,
                                                            CharSequence text) {
                                                        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{dialog, itemView, Integer.valueOf(position), text}, this, changeRedirect, false, 6755)) {
                                                            PatchProxy.accessDispatchVoid(new Object[]{dialog, itemView, Integer.valueOf(position), text}, this, changeRedirect, false, 6755);
                                                        } else {
                                                            // The first item saves. Only the other branch
                                                            // dismisses the dialog explicitly.
                                                            if (position == 0) {
                                                                saveImage();
                                                            } else {
                                                                dialog.dismiss();
                                                            }
                                                        }
                                                    }
                                                }).show();
                                    }
                                    // Returns true after showing the dialog, which marks the long
                                    // press as consumed.
                                    return true;
                                }
                            });
                        }
                    }
                }

                @Override
                public void onPreviewLoadError(Exception e) {
                    if (changeRedirect != null && PatchProxy.isSupport(new Object[]{e}, this, changeRedirect, false, 6759)) {
                        PatchProxy.accessDispatchVoid(new Object[]{e}, this, changeRedirect, false, 6759);
                    } else {
                        loadingBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onImageLoadError(Exception e) {
                    if (changeRedirect != null && PatchProxy.isSupport(new Object[]{e}, this, changeRedirect, false, 6760)) {
                        PatchProxy.accessDispatchVoid(new Object[]{e}, this, changeRedirect, false, 6760);
                    } else {
                        loadingBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPreviewReleased() {

                }

                @Override
                public void onTileLoadError(Exception e) {
                    if (changeRedirect != null && PatchProxy.isSupport(new Object[]{e}, this, changeRedirect, false, 6761)) {
                        PatchProxy.accessDispatchVoid(new Object[]{e}, this, changeRedirect, false, 6761);
                    } else {
                        loadingBar.setVisibility(View.GONE);
                    }
                }

            });

            // With no path, the view stays empty and the progress bar stays in its layout state.
            if (imagePath != null) {
                loadingBar.setVisibility(View.VISIBLE);
                // Remote images are fetched as a Bitmap by ImageLoader and handed to the view
                // whole. Local files are decoded by the view itself through LocalImageDecoder.
                if (isRemoteUrl()) {
                    ImageLoader.with(getActivity()).load(imagePath).listener(new ImageLoadListener() {
                        public static ChangeQuickRedirect changeRedirect;

                        @Override
                        public void onLoadSuccessful(View view, String uri, Object obj) {
                            if (changeRedirect != null && PatchProxy.isSupport(new Object[]{view, uri, obj}, this, changeRedirect, false, 6763)) {
                                PatchProxy.accessDispatchVoid(new Object[]{view, uri, obj}, this, changeRedirect, false, 6763);
                                return;
                            }
                            // Only a Bitmap result is kept. It is stored in loaderBitmap so
                            // saveImage can write it later. Any other result type just hides the
                            // progress bar, leaving the view empty.
                            if (obj != null && (obj instanceof Bitmap)) {
                                loaderBitmap = (Bitmap) obj;
                                imageView.setImage(ImageSource.bitmap(loaderBitmap));
                            } else {
                                loadingBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onLoadStarted(View view) {

                        }

                        @Override
                        public void onLoadFailed(View view, String uri, String message) {
                            if (changeRedirect != null && PatchProxy.isSupport(new Object[]{view, uri, message}, this, changeRedirect, false, 6762)) {
                                PatchProxy.accessDispatchVoid(new Object[]{view, uri, message}, this, changeRedirect, false, 6762);
                            } else {
                                loadingBar.setVisibility(View.GONE);
                            }
                        }
                    }).fetch();
                } else {
                    // The decoder class and the EXIF rotation are set before setImage, which
                    // starts the load, so this file is decoded with them.
                    imageView.setBitmapDecoderClass(LocalImageDecoder.class);
                    imageView.setOrientation(ExifUtils.getRotationDegrees(imagePath));
                    imageView.setImage(ImageSource.uri(imagePath));
                }
            }

            // close the page on click unless disabled
            if (getArguments().getBoolean("image_display_click_close", true)) {
                // The click-close flag defaults to true when the argument is absent, as it is for
                // newInstance. Setting this listener replaces the one set earlier, so in that case
                // a tap finishes the activity and clickListener is not called.
                imageView.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect changeRedirect;

                    @Override
                    public void onClick(View v) {
                        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, changeRedirect, false, 6764)) {
                            PatchProxy.accessDispatchVoid(new Object[]{v}, this, changeRedirect, false, 6764);
                        } else {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }
                });
            }
            return v;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{outState}, this, changeRedirect, false, 6775)) {
            PatchProxy.accessDispatchVoid(new Object[]{outState}, this, changeRedirect, false, 6775);
        } else {
            super.onSaveInstanceState(outState);
            // The path is written only while the fragment has a view. A fragment saved without one
            // stores nothing here and relies on its arguments when restored.
            if (getView() != null) {
                outState.putString("image_display_path", imagePath);
            }
        }
    }

    private boolean isRemoteUrl() {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 6776)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], this, changeRedirect, false, 6776)).booleanValue();
        } else {
            // Any path that starts with "http" counts as remote, which already covers "https".
            // Everything else is treated as a local file path.
            if (imagePath.startsWith("https") || imagePath.startsWith("http")) {
                return true;
            }
            return false;
        }
    }

    private void saveImage() {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 6777)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeRedirect, false, 6777);
        } else {
            // The target is the shared public Pictures directory. The name "saved_" plus the
            // current time in milliseconds plus ".jpg" keeps repeated saves from overwriting each
            // other.
            final String parentDirectoryPath = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            final String imageName = "saved_" + System.currentTimeMillis() + ".jpg";

            // A remote image is downloaded again only when a suffix was given. Otherwise the
            // loaded remote bitmap, or the decoded local file, is written.
            if (isRemoteUrl() && !TextUtils.isEmpty(imageSuffix)) {
                showLoading(getString(R.string.string_image_saving));
                // 远程图片
                // 移除原有后缀
                int index = imagePath.indexOf("!");
                // The suffix replaces everything from the first "!" onward. For example,
                // "img.jpg!small" with suffix "!big" becomes "img.jpg!big". When there is no "!"
                // (indexOf gives -1), or the "!" is at index 0, the whole path is kept and the
                // suffix is appended.
                String url = imagePath;
                if (index > 0) {
                    url = url.substring(0, index);
                }
                url += imageSuffix;
                if (downloader == null) {
                    downloader = new FileDownloader();
                }
                // The download writes straight to the final file in Pictures. The loading dialog
                // shown above stays up until one of the callbacks below hides it.
                downloader.download(url, new File(parentDirectoryPath, imageName)
                        .getAbsolutePath(), new FileDownloader.DownloadListener() {
                    public static ChangeQuickRedirect changeRedirect;

                    @Override
                    public void onProgress(float progress) {

                    }

                    @Override
                    public void onSuccess() {
                        if (changeRedirect != null && PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 6767)) {
                            PatchProxy.accessDispatchVoid(new Object[0], this, changeRedirect, false, 6767);
                        } else {
                            // 切换到主线程进行后续操作
                            if (getActivity() != null) {
                                // UI work is posted through runOnUiThread because the callback may
                                // run off the main thread. If the fragment has no activity by
                                // then, the UI steps are skipped.
                                getActivity().runOnUiThread(new Runnable() {
                                    public static ChangeQuickRedirect changeRedirect;

                                    @Override
                                    public void run() {
                                        if (changeRedirect != null && PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 6765)) {
                                            PatchProxy.accessDispatchVoid(new Object[0], this, changeRedirect, false, 6765);
                                        } else {
                                            hideLoadingDialog();
                                            ToastUtils.showToastById(R.string.string_image_save_success);
                                            // The path is rebuilt from the same directory and name
                                            // used for the download, so the scanner is pointed at
                                            // the file just written.
                                            String name = new File(parentDirectoryPath, imageName).getAbsolutePath();
                                            notifyMediaScanner(name);
                                        }
                                    };
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (changeRedirect != null && PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 6768)) {
                            PatchProxy.accessDispatchVoid(new Object[0], this, changeRedirect, false, 6768);
                        } else {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public static ChangeQuickRedirect changeRedirect;

                                    @Override
                                    public void run() {
                                        if (changeRedirect != null && PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 6766)) {
                                            PatchProxy.accessDispatchVoid(new Object[0], this, changeRedirect, false, 6766);
                                        } else {
                                            ToastUtils.showToastById(R.string.string_image_save_failed); //保存失败
                                            hideLoadingDialog();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                // This branch covers local files and remote images without a suffix. An image
                // already held in memory from the remote load is preferred.
                Bitmap bitmap = loaderBitmap;
                // Only local paths are decoded from disk here. A remote image whose bitmap never
                // arrived has nothing to save and reaches the failure toast below.
                if (bitmap == null && !isRemoteUrl()) {
                    bitmap = BitmapFactory.decodeFile(imagePath);
                }
                if (bitmap == null) {
                    ToastUtils.showToastById(R.string.string_image_save_failed);
                } else {
                    File file = new File(parentDirectoryPath, imageName);
                    // 保存图片
                    boolean success = BitmapUtils.saveBitmap(bitmap, file);
                    // The success toast comes after the scan request. On a failed write, no scan
                    // is requested.
                    if (success) {
                        String absolutePath = new File(parentDirectoryPath, imageName).getAbsolutePath();
                        notifyMediaScanner(absolutePath);
                        ToastUtils.showToastById(R.string.string_image_save_success);
                    } else {
                        ToastUtils.showToastById(R.string.string_image_save_failed);
                    }
                }
            }
        }
    }

    private void notifyMediaScanner(String absolutePath) {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{absolutePath}, this, changeRedirect, false, 6778)) {
            PatchProxy.accessDispatchVoid(new Object[]{absolutePath}, this, changeRedirect, false, 6778);
        } else {
            if (getActivity() != null) {
                File file = new File(absolutePath);
                // A missing file produces no broadcast, so nothing is indexed unless the write
                // actually created the file.
                if (file == null || !file.exists()) {
                    return;
                }
                // 通知相册数据库刷新
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(file));
                getActivity().sendBroadcast(intent);
            }
        }
    }
}
