package flipboard.gui.flipping;

import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One page drawn by the {@link OpenGLTransitionRenderer}: a quad the size of the page, textured
 * with a picture of the page's view and turned about the page's left edge by angle degrees while
 * it is flipped (0 lies flat, 180 has turned over onto the previous side).
 */
public class SinglePage {
    final FlipTransitionBase transition;
    final OpenGLTransitionRenderer renderer;
    /** Text pages (pull to refresh / load more) draw labels instead of a page picture. */
    boolean isTextPage;
    int pageWidth;
    int pageHeight;
    /** Turn of the page in degrees. */
    float angle;

    private FlippingBitmap bitmap;
    private boolean textureDirty;
    private final int[] textureIds = new int[1];
    private final FloatBuffer vertices;
    private final FloatBuffer texCoords;

    public SinglePage(FlipTransitionBase transition, OpenGLTransitionRenderer renderer) {
        this.transition = transition;
        this.renderer = renderer;
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(12 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertices = byteBuffer.asFloatBuffer();
        byteBuffer = ByteBuffer.allocateDirect(8 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        texCoords = byteBuffer.asFloatBuffer();
        setSize(transition.getWidth(), transition.getHeight());
    }

    /**
     * Sets the page size in pixels; the quad is centred on the origin.
     */
    final void setSize(int width, int height) {
        pageWidth = width;
        pageHeight = height;
        float[] quad = {
                width / 2f, height / 2f, 0,
                width / -2f, height / 2f, 0,
                width / 2f, height / -2f, 0,
                width / -2f, height / -2f, 0, };
        vertices.put(quad);
        ((Buffer) vertices).position(0);
        updateTexCoords(1, 1);
    }

    private void updateTexCoords(float s, float t) {
        float[] coordinates = { s, 0, 0, 0, s, t, 0, t };
        texCoords.put(coordinates);
        ((Buffer) texCoords).position(0);
    }

    /**
     * Gives the page a new picture; its texture is rebuilt on the next draw.
     */
    public final synchronized void setBitmap(FlippingBitmap bitmap) {
        this.bitmap = bitmap;
        textureDirty = true;
    }

    public final FlippingBitmap getBitmap() {
        return bitmap;
    }

    public final void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * Draws the page picture, turned by angle about the left edge.
     */
    public void draw(GL10 gl) {
        synchronized (this) {
            if (textureDirty && bitmap != null) {
                gl.glDeleteTextures(1, textureIds, 0);
                gl.glGenTextures(1, textureIds, 0);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap.bitmap, 0);
                // The captured part may be smaller than the pooled bitmap.
                updateTexCoords((float) bitmap.width / bitmap.bitmap.getWidth(), (float) bitmap.height / bitmap.bitmap.getHeight());
                textureDirty = false;
            }
        }
        if (textureIds[0] == 0) {
            return;
        }
        gl.glPushMatrix();
        gl.glTranslatef(pageWidth / -2f, 0, 0);
        gl.glRotatef(-angle, 0, 1, 0);
        gl.glTranslatef(pageWidth / 2f, 0, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, getVertexBuffer());
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, getTexCoordBuffer());
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glPopMatrix();
    }

    /**
     * The GL context is going away: drops the texture ids.
     */
    void releaseTextures(GL10 gl) {
        gl.glDeleteTextures(1, textureIds, 0);
        textureIds[0] = 0;
        synchronized (this) {
            textureDirty = bitmap != null;
        }
    }

    /**
     * Textures were lost: the picture is uploaded again on the next draw.
     */
    void invalidateText() {
        synchronized (this) {
            textureDirty = bitmap != null;
        }
    }

    FloatBuffer getVertexBuffer() {
        return vertices;
    }

    FloatBuffer getTexCoordBuffer() {
        return texCoords;
    }

    /**
     * The first page is pulled down (towards the previous side); amount is the turn in radians.
     */
    public void onPull(float amount) {
    }

    /**
     * The last page is pulled on (towards the next side); amount is the page angle in radians, pi when flat.
     */
    protected void onPullAtEnd(float amount) {
    }
}
