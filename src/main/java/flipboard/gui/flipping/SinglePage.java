/*
 * The base of one page in a flip transition as the renderer sees it. It takes the page size from
 * the transition when built. Its draw and texture hooks do nothing here; subclasses must supply
 * vertex and texture-coordinate buffers. Subclasses can also react to pulls past the first or last
 * page through onPull and onPullAtEnd.
 */
package flipboard.gui.flipping;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One page of a flip transition as the {@link OpenGLTransitionRenderer} knows it; the text pages
 * (pull to refresh / load more) build on it. This build flips the page views themselves, so a page
 * has no picture of its own to draw.
 */
public abstract class SinglePage {
    final FlipTransitionBase transition;
    final OpenGLTransitionRenderer renderer;
    /** Text pages (pull to refresh / load more) draw labels instead of a page picture. */
    boolean isTextPage;
    int pageWidth;
    int pageHeight;

    public SinglePage(FlipTransitionBase transition, OpenGLTransitionRenderer renderer) {
        this.transition = transition;
        this.renderer = renderer;
        // The size is read once, at construction, from the transition's current size.
        pageWidth = transition.getWidth();
        pageHeight = transition.getHeight();
    }

    /**
     * Draws nothing here; subclasses that have something to draw override it.
     */
    public void draw(GL10 gl) {
    }

    /**
     * The GL context is going away: drops the textures.
     */
    void releaseTextures(GL10 gl) {
    }

    /**
     * Textures were lost: they are built again on the next draw.
     */
    void invalidateText() {
    }

    /**
     * Vertex positions of the page, in the layout that getTexCoordBuffer's coordinates follow.
     */
    abstract FloatBuffer getVertexBuffer();

    abstract FloatBuffer getTexCoordBuffer();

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
