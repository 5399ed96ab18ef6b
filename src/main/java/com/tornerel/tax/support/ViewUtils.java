/*
 * Static helpers for an ad view layer. They read limits from a ConfigResponse (timing.limits),
 * falling back to defaults when any link is null. They also hash bytes or strings to hex, build
 * random digit strings, read and copy streams, check the ringer mode, blur bitmaps, convert dp to
 * pixels and build corner-gravity layout params. isCovered walks up the view tree to decide
 * whether a view is hidden, either by its own clipped visible area or by opaque siblings drawn
 * above it. The methods share no state, so they can be called in any order.
 */
package com.tornerel.tax.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.parse.config.ConfigResponse;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

public class ViewUtils {

    static {
        // Decrypted value is not used
        StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{11, 13});
    }

    /**
     * Returns timing.limits.maxDuration, or 0 when the config, its timing or its limits is null.
     */
    public static int getDisplayCount(ConfigResponse lastConfigResponse) {
        int displayCount = 0;
        if (lastConfigResponse != null) {
            if (lastConfigResponse.timing != null) {
                if (lastConfigResponse.timing.limits != null) {
                    displayCount = lastConfigResponse.timing.limits.maxDuration;
                }
            }
        }
        return displayCount;
    }

    /**
     * The digest algorithm and the per-byte format pattern both come from decrypted strings. The
     * result is lower-cased with Locale.US so it does not vary with the device locale. Any
     * exception, including a null array failing at bytes.length, yields an empty string.
     */
    public static String hashBytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest digest = MessageDigest.getInstance(
                    StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{-91, 44}));
            digest.update(bytes, 0, bytes.length);
            for (byte b : digest.digest()) {
                sb.append(String.format(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}), b));
            }
            return sb.toString().toLowerCase(Locale.US);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Produces exactly num digits with no leading zero. A zero drawn for the first position is
     * discarded without advancing i. For example, draws 0,4,0,7 with num=3 give "407". A num of 0
     * or less returns "".
     */
    public static String randomDigits(int num) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < num) {
            int rd = random.nextInt(10);
            String str = Integer.toString(rd);
            if (sb.length() == 0) {
                // a leading zero is drawn again
                if (rd <= 0) continue;
                sb.append(str);
            } else {
                sb.append(str);
            }
            i++;
        }
        return sb.toString();
    }

    //判断返回的timing限制是否为空
    public static boolean hasNoVisibilityLimits(ConfigResponse lastConfigResponse) {
        // True when the config, timing or limits is missing, or when both percent and minDuration
        // are 0. maxDuration is not considered here.
        boolean isEmpty = true;
        if (lastConfigResponse != null) {
            if (lastConfigResponse.timing != null) {
                if (lastConfigResponse.timing.limits != null) {
                    isEmpty = lastConfigResponse.timing.limits.percent == 0 &&
                            lastConfigResponse.timing.limits.minDuration == 0;
                }
            }
        }
        return isEmpty;
    }

    public static String readStreamToString(InputStream is) {
        // Decodes with the platform default charset.
        return readStreamToString(is, Charset.defaultCharset());
    }

    /**
     * Any failure is logged and turned into null, including the IOException that copyStream throws
     * for a null stream. The stream is closed only after a full successful copy.
     */
    public static String readStreamToString(InputStream is, Charset charset) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(is, out);
            is.close();
            return new String(out.toByteArray(), charset);
        } catch (Exception e) {
            LogUtil.e(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                    StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + e);
            return null;
        }
    }

    /**
     * l starts at 0, so the first pass writes nothing and then reads. The -1 end marker ends the
     * loop before it can be passed to write. toString() decodes with the platform default charset.
     * IOException propagates to the caller.
     */
    public static String readStreamFully(InputStream is) throws IOException {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final byte[] tmp = new byte[4096];
        int l = 0;
        while (l != -1) {
            buf.write(tmp, 0, l);
            l = is.read(tmp);
        }
        is.close();
        return buf.toString();
    }

    public static String readFileToString(String path) {
        try {
            // Null means either that the file could not be opened or that reading it failed inside
            // readStreamToString.
            return readStreamToString(new FileInputStream(path));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null input raises IOException rather than NullPointerException, so callers can handle both
     * in one catch. The method copies in 16 KiB chunks until read returns -1 and closes neither
     * stream; that is left to the caller.
     */
    public static void copyStream(InputStream is, OutputStream out) throws IOException {
        if (is == null) {
            throw new IOException(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{-70, 89}));
        }

        byte[] bytes = new byte[16384];
        while (true) {
            int size = is.read(bytes);
            if (size == -1) {
                break;
            }
            out.write(bytes, 0, size);
        }
    }

    /**
     * A null argument is ignored and any IOException from close is dropped.
     */
    public static void closeQuietly(Closeable closable) {
        try {
            if (closable == null) {
                return;
            }
            closable.close();
        } catch (IOException e) {
            // swallowed
        }
    }

    /**
     * The service name comes from a decrypted string. Only RINGER_MODE_SILENT counts; vibrate mode
     * returns false.
     */
    public static boolean isSilentMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(
                StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
        return am.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    public static String hashString(String string) {
        try {
            // The algorithm name and the charset for getBytes are decrypted strings. An unknown
            // algorithm or charset prints the stack trace and falls through to return "".
            MessageDigest md = MessageDigest.getInstance(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
            md.update(string.getBytes(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{})));

            byte[] digest = md.digest();
            return bytesToHex(digest);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each byte becomes two hex characters.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer hexStr = new StringBuffer();
        //把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            // Java bytes are signed, so adding 256 maps -1 to 255, which becomes "ff".
            if (digital < 0) {
                digital += 256;
            }
            // Values below 16 give only one hex digit from toHexString, so a fixed prefix is added
            // first. For example, 10 becomes the prefix followed by "a".
            if (digital < 16) {
                hexStr.append(StringFogHolder.stringFog.decrypt(new byte[]{77}, new byte[]{}));
            }
            hexStr.append(Integer.toHexString(digital));
        }
        return hexStr.toString();
    }

    /**
     * Blurs the provided bitmap using the RenderScript Intrinsic ScriptIntrinsicBlur
     */
    public static Bitmap blurBitmap(final Context context, final Bitmap image) {
        RenderScript rs = null;
        try {
            //Bitmap must be ARGB_8888 format
            Bitmap imageCopy = image.getConfig() == Bitmap.Config.ARGB_8888
                    ? image : image.copy(Bitmap.Config.ARGB_8888, true);

            // The output is one third of the source in each dimension, using integer division:
            // 300x200 becomes 100x66. The input is scaled to that size before blurring, so the
            // capped radius of 25 covers more of the image. A source under 3 px on a side gives a
            // zero dimension, createBitmap throws, and null is returned.
            Bitmap outputBitmap = Bitmap.createBitmap(imageCopy.getWidth() / 3, image.getHeight() / 3,
                    Bitmap.Config.ARGB_8888);

            rs = RenderScript.create(context);
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs,
                    Element.U8_4(rs));
            Allocation tmpIn = Allocation.createFromBitmap(rs, Bitmap.createScaledBitmap(imageCopy,
                    outputBitmap.getWidth(), outputBitmap.getHeight(), false));
            Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

            //Blur factor between (0.0f and 25.0f]
            theIntrinsic.setRadius(25f);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(outputBitmap);

            Canvas canvas = new Canvas(outputBitmap);
            // Draws black at alpha 0x33 (about 20%) over the blurred pixels to darken them.
            canvas.drawColor(0x33000000);

            return outputBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The RenderScript context is destroyed on both the success and the failure path.
            if (rs != null) {
                rs.destroy();
            }
        }

        return null;
    }

    public static void removeFromParent(View view) {
        // A detached view is a no-op; the view is removed only when its parent is a ViewGroup.
        if (view.getParent() == null) return;
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }
    }

    public static int dpToPx(float dp, Context context) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5, so 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int dpToPxByDensity(Context context, int dp) {
        // 获取屏幕密度
        float density = context.getResources().getDisplayMetrics().density;
        // Same rounding, but using the raw density instead of applyDimension.
        return (int) (dp * density + 0.5f);
    }

    public static ViewGroup.LayoutParams createGravityLayoutParams(ViewGroup parentView, int width,
            int height, int gravity) {
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        // Codes 1 to 4 map to the top-right, top-left, bottom-right and bottom-left corners. Any
        // other code keeps the default gravity of FrameLayout.LayoutParams.
        switch (gravity) {
            case 1:
                ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 2:
                ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 3:
                ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case 4:
                ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            default:
                break;
        }
        return layoutParams;
    }

    public static boolean isCovered(View particleView, ConfigResponse configResponse, int particleViewHeight,
            int particleViewWidth) {
        int currentPercent = 0;
        // The required visible percent comes from the config. It stays 0 if any link is missing,
        // and then the view is never reported as covered.
        currentPercent = configResponse != null
                ? configResponse.timing != null
                ? configResponse.timing.limits != null ? configResponse.timing.limits.percent : currentPercent
                : currentPercent
                : currentPercent;
        LogUtil.iv(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + particleViewHeight
                + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + particleViewWidth);
        if (currentPercent != 0) {
            Rect currentViewRect = new Rect();
            boolean currentViewRectNotEmpty = particleView.getGlobalVisibleRect(currentViewRect);

            // 验证当前View的区域是否符合条件
            boolean isCurrentViewAreaValid =
                    (currentViewRect.bottom - currentViewRect.top) * (currentViewRect.right - currentViewRect.left) * 100 >= particleViewHeight * particleViewWidth * currentPercent;
            if (!(currentViewRectNotEmpty && isCurrentViewAreaValid)) {
                return true;
            }

            View currentView = particleView;
            while (currentView.getParent() instanceof ViewGroup) {
                ViewGroup currentParent = (ViewGroup) currentView.getParent();

                // An invisible ancestor hides the whole subtree.
                if (currentParent.getVisibility() != View.VISIBLE) {
                    return true;
                }


                // Finds the current view's index. If it is not found, start equals the child count
                // and the sibling loop below is skipped.
                int start = 0;
                for (; start < currentParent.getChildCount(); start++) {
                    if (currentParent.getChildAt(start) == currentView) {
                        break;
                    }
                }

                // Only siblings after the view are checked, since later children are drawn above
                // earlier ones by default.
                for (int i = start + 1; i < currentParent.getChildCount(); i++) {
                    Rect viewRect = new Rect();
                    particleView.getGlobalVisibleRect(viewRect);
                    View otherView = currentParent.getChildAt(i);

                    if (otherView == null || otherView.getVisibility() != View.VISIBLE) {
                        continue;
                    }

                    // Siblings with no background, or with a fully transparent ColorDrawable, are
                    // treated as see-through and ignored.
                    Drawable background = otherView.getBackground();
                    if (background == null) {
                        continue;
                    }
                    if (background instanceof ColorDrawable) {
                        if (((ColorDrawable) background).getAlpha() == 0) {
                            continue;
                        }
                    }

                    Rect otherViewRect = new Rect();
                    otherView.getGlobalVisibleRect(otherViewRect);

                    if (Rect.intersects(viewRect, otherViewRect)) {
                        // The overlap width times the overlap height of the two intersecting
                        // rects.
                        int gap =
                                (Math.min(viewRect.right, otherViewRect.right) - Math.max(viewRect.left, otherViewRect.left)) * (
                                        Math.min(viewRect.bottom, otherViewRect.bottom) - Math.max(viewRect.top, otherViewRect.top));
                        // The threshold uses the measured size rather than the visible rect, so it
                        // is the percent of the view's full area.
                        int ourArea = particleView.getMeasuredHeight() * particleView.getMeasuredWidth() * currentPercent;
                        if (gap * 100 >= ourArea) {
                            return true;
                        }
                    }
                }

                // Moves one level up so that siblings of each ancestor are checked too. The walk
                // stops when a parent is not a ViewGroup.
                currentView = currentParent;
            }
            return false;
        }
        return false;
    }

}
