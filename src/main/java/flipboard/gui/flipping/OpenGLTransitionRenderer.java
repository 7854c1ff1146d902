package flipboard.gui.flipping;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.support.v4.content.ContextCompat;

import flipboard.app.R;
import flipboard.toolbox.JavaUtil;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the pages of a flip transition with OpenGL: the page pictures, and the pull to refresh /
 * load more labels. It also keeps the work that has to wait until no flip is running.
 */
public class OpenGLTransitionRenderer implements GLSurfaceView.Renderer {
    final FlipTransitionBase transition;
    final GLSurfaceView surfaceView;
    /** textures[1] holds the arrow icon of the text pages. */
    final int[] textures = new int[2];
    /** Size of the arrow icon in pixels. */
    final Rect iconRect = new Rect();
    /** Part of the icon texture the icon fills (below 1 when padded to a power of two). */
    final PointF iconTexCoords = new PointF(1, 1);
    boolean supportsNpotTextures;

    private final List<SinglePage> pages = new ArrayList<>();
    private final List<Runnable> idleRunnables = new ArrayList<>();

    public OpenGLTransitionRenderer(FlipTransitionBase transition, GLSurfaceView surfaceView) {
        this.transition = transition;
        this.surfaceView = surfaceView;
    }

    /**
     * Runs the runnable on the main thread once no flip is running (at once when idle).
     */
    public final void runWhenIdle(Runnable runnable) {
        synchronized (idleRunnables) {
            if (transition.getRunningFlips() > 0) {
                idleRunnables.add(runnable);
                return;
            }
        }
        transition.post(runnable);
    }

    /**
     * Called by the transition when its last running flip ended.
     */
    final void onFlipsIdle() {
        List<Runnable> runnables;
        synchronized (idleRunnables) {
            runnables = new ArrayList<>(idleRunnables);
            idleRunnables.clear();
        }
        for (Runnable runnable : runnables) {
            transition.post(runnable);
        }
    }

    public final void setPages(List<SinglePage> newPages) {
        synchronized (pages) {
            pages.clear();
            pages.addAll(newPages);
        }
        surfaceView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        supportsNpotTextures = extensions != null && (extensions.contains("GL_OES_texture_npot") || extensions.contains("GL_ARB_texture_non_power_of_two"));
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glClearColor(0, 0, 0, 0);
        loadIcon(gl);
        synchronized (pages) {
            for (SinglePage page : pages) {
                page.invalidateText();
            }
        }
    }

    private void loadIcon(GL10 gl) {
        Drawable icon = ContextCompat.getDrawable(surfaceView.getContext(), R.drawable.ic_chevron_down);
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        iconRect.set(0, 0, width, height);
        int textureWidth = supportsNpotTextures ? width : JavaUtil.nextPowerOfTwo(width);
        int textureHeight = supportsNpotTextures ? height : JavaUtil.nextPowerOfTwo(height);
        iconTexCoords.set((float) width / textureWidth, (float) height / textureHeight);
        Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        gl.glGenTextures(2, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[1]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // A camera at the distance where the page fills the view, so flat pages are pixel-sized.
        float distance = height / 2f / (float) Math.tan(Math.toRadians(22.5));
        GLU.gluPerspective(gl, 45, (float) width / height, distance / 10, distance * 10);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        GLU.gluLookAt(gl, 0, 0, distance, 0, 0, 0, 0, 1, 0);
        synchronized (pages) {
            for (SinglePage page : pages) {
                page.setSize(width, height);
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        synchronized (pages) {
            for (SinglePage page : pages) {
                page.draw(gl);
            }
        }
    }

    /**
     * The GL context is lost: every page drops its textures.
     */
    final void releaseTextures(GL10 gl) {
        synchronized (pages) {
            for (SinglePage page : pages) {
                page.releaseTextures(gl);
            }
        }
        gl.glDeleteTextures(2, textures, 0);
    }
}
