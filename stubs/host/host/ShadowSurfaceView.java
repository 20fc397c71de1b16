// Stand-in for the surface behind android.view.SurfaceView, which Robolectric, the app's host,
// does not have: see README, "Stand-ins". Needs Robolectric's native graphics.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

/**
 * The surface is a bitmap of the view's laid-out size. Its holder tells its callbacks once the
 * attached view is first laid out, and again when the view's size changes; what is posted to it is
 * kept, and the view draws it where it stands.
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceView extends ShadowView {
    @RealObject
    private SurfaceView view;
    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /**
     * No surfaceDestroyed is ever sent, where Android sends it once the view leaves its window.
     */
    @Implementation
    protected void onAttachedToWindow() {
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(holder);
        observer.addOnGlobalLayoutListener(holder);
    }

    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        if (holder.surface != null) {
            canvas.drawBitmap(holder.surface, 0, 0, null);
        }
    }

    private class Holder implements SurfaceHolder, ViewTreeObserver.OnGlobalLayoutListener {
        private final List<Callback> callbacks = new ArrayList<>();
        private Bitmap surface;
        private int format = PixelFormat.RGB_565;

        @Override
        public void onGlobalLayout() {
            int width = view.getWidth();
            int height = view.getHeight();
            if (!view.isAttachedToWindow() || width == 0 || height == 0
                    || (surface != null && surface.getWidth() == width && surface.getHeight() == height)) {
                return;
            }
            boolean created = surface == null;
            // ARGB_8888 whatever setFormat asked, which only reaches surfaceChanged; Android
            // allocates the surface in the requested format.
            surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (Callback callback : new ArrayList<>(callbacks)) {
                if (created) {
                    callback.surfaceCreated(this);
                }
                callback.surfaceChanged(this, format, width, height);
            }
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        /** The surface always follows the view's layout. */
        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
            this.format = format;
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return surface == null ? null : new Canvas(surface);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            view.postInvalidate();
        }

        @Override
        public Rect getSurfaceFrame() {
            return surface == null ? new Rect() : new Rect(0, 0, surface.getWidth(), surface.getHeight());
        }

        /** No Surface object: the app draws only through lockCanvas. */
        @Override
        public Surface getSurface() {
            return null;
        }
    }
}
