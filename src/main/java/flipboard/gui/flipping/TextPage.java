/*
 * Draws a pull indicator on a GL page: an icon quad that spins about its centre toward a target
 * angle, with a text label beside it that is rendered from an Android view into its own texture.
 * Subclasses set targetAngle and lastUpdateTime and call setText from their pull callbacks. draw
 * then eases angle toward targetAngle and rebuilds the label texture while textDirty is set.
 * Geometry is built lazily on the first enabled draw, while width is still 0, from the renderer's
 * icon rectangle, and subclasses place the pair through translateX and translateY.
 */
package flipboard.gui.flipping;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.JavaUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A page that draws a rotating icon with a text label next to it.
 */
public abstract class TextPage extends SinglePage {

	
	/**
	 * Icon size taken from renderer.iconRect; a width of 0 means updateGeometry has not run yet.
	 */
	float width,height;
	
	/**
	 * GL name of the label texture, reset to 0 by releaseTextures.
	 */
	private int[] textureIds  = new int[1];
	private String text;
	
		
	/**
	 * Returned to the base class by getVertexBuffer and getTexCoordBuffer; 8 floats hold four
	 * 2-float vertices.
	 */
	protected static final FloatBuffer defaultVertices;
	protected static final FloatBuffer defaultTexCoords;
	
	private final static FloatBuffer centeredVertices;
	private final static FloatBuffer centeredTexCoords;

	static {
		// GL vertex and texture pointers need direct buffers in native byte order.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(8 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		defaultVertices = byteBuffer.asFloatBuffer();

		byteBuffer = ByteBuffer.allocateDirect(8 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		defaultTexCoords = byteBuffer.asFloatBuffer();

		// 12 floats hold the four xyz corners of the icon quad, written by updateGeometry.
		byteBuffer = ByteBuffer.allocateDirect(12 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		centeredVertices = byteBuffer.asFloatBuffer();

		byteBuffer = ByteBuffer.allocateDirect(8 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		centeredTexCoords = byteBuffer.asFloatBuffer();
		
	
	}
	
	
	/**
	 * Centre of the icon in page coordinates, set by each subclass's updateGeometry.
	 */
	float translateX, translateY;
	
	float angle = 0;
	float targetAngle = 0;
	/**
	 * Must be reset when targetAngle changes, because each step turns 0.8 * (now - lastUpdateTime)
	 * degrees and a stale value makes the first step jump, clamped at the target.
	 */
	long lastUpdateTime;
	
	/** padding added to the borders */
	final float padding; 
	
	/**
	 * Label quad and its texture coordinates, rewritten whenever the label texture is rebuilt.
	 */
	private static final FloatBuffer textTexCoords;
	private static final FloatBuffer textVertices;
	static {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(8 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		textTexCoords = byteBuffer.asFloatBuffer();

		byteBuffer = ByteBuffer.allocateDirect(12 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		textVertices = byteBuffer.asFloatBuffer();
	}

	public TextPage(FlipTransitionBase transition, OpenGLTransitionRenderer renderer) {
		super(transition, renderer);
		isTextPage = true;

		Context context = renderer.surfaceView.getContext();
		this.padding = context.getResources().getDimensionPixelSize(R.dimen.item_padding);
	}
	
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * True while the label texture must be rebuilt on the GL thread; it stays true if the text
	 * view lays out at zero size, so the rebuild is retried on the next draw.
	 */
	private boolean textDirty = false;
		
	/** Sets the string for this textpage. The texture is rebuilt on the next draw. */
	final void setText(String text) {
		this.text = text;
		synchronized (this) {
			textDirty = true;
		}
	}
	/**
	 * When false, only the base page is drawn; the icon, the label and the animation are skipped.
	 */
	protected boolean enabled = true;
	/**
	 * Draws the rotating icon and the text label next to it
	 */
	@Override
	public final void draw(GL10 gl) {
		super.draw(gl);
		if (!enabled)
			return;
		if (width == 0)
			updateGeometry();
		// we update the rotate angle
		if (targetAngle != angle) {

			long time = System.currentTimeMillis();
			if (angle != targetAngle) {
				// At 0.8 degrees per millisecond a 16 ms frame turns 12.8 degrees, and a 180
				// degree flip takes 225 ms.
				float rotation = 0.8f *(time - lastUpdateTime);
				if (angle < targetAngle) {
					angle += rotation;
					if (angle > targetAngle)
						angle = targetAngle;
				} else {
					angle -= rotation;
					if (angle < targetAngle)
						angle = targetAngle;
				}
				// Frames are requested only while the icon is moving.
				renderer.surfaceView.requestRender();
			}
			lastUpdateTime = time;
		}
		
		// Depth testing and blending are both restored at the end of draw.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		
		gl.glEnable(GL10.GL_BLEND);
		
		// The outer matrix holds the translation to the icon centre; the rotation is pushed
		// separately so that the label is not rotated.
		gl.glPushMatrix();
	
		gl.glTranslatef(translateX, translateY, 0);
		
		// draw the rotated rectangle
		gl.glPushMatrix();
		gl.glRotatef(angle, 0, 0, 1);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, renderer.textures[1]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_REPEAT);
		// pointer params
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glFrontFace(GL10.GL_CCW);

		// The quad is centred on the origin, so the rotation spins the icon about its own centre.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, centeredVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, centeredTexCoords);

		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glPopMatrix();
		
		synchronized (this) {
			
			if (textDirty) {
				// The old label texture is deleted before a new one is built; GL ignores the name
				// 0.
				gl.glDeleteTextures(1, textureIds, 0);

				FLTextView ft = new FLTextView(transition.getContext());
				ft.setTextColor(Color.WHITE);
				ft.setTypeface(FlipboardManager.instance.typeface);
				// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the text is 18 dp.
				ft.setTextSize(1, 18);
				ft.setText(text);
				
				ft.setBackgroundResource(android.R.color.transparent);
	
				// Room to the right of the icon, e.g. a pageWidth of 720, an icon width of 48 and
				// a padding of 16 give 720 - (48 + 48) = 624.
				int measureWidth = (int) (pageWidth - (width + padding * 3));
				
				ft.measure(View.MeasureSpec.makeMeasureSpec(measureWidth, View.MeasureSpec.AT_MOST), 
						View.MeasureSpec.makeMeasureSpec(pageHeight, View.MeasureSpec.AT_MOST));
				ft.layout(0, 0, ft.getMeasuredWidth(), ft.getMeasuredHeight());
			
				if (ft.getWidth() > 0 && ft.getHeight() > 0) {
					FlippingBitmap flippingBitmap = ViewScreenshotCreator.getInstance().createScreenshot(ft);
					gl.glEnable(GL10.GL_CULL_FACE);

					gl.glGenTextures(1, textureIds, 0);

					// drawing
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
					gl.glTexParameterf(GL10.GL_TEXTURE_2D,
							GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
					
					float percentWidth = 1, percentHeight = 1;
					// Without NPOT support the bitmap goes into the corner of a power-of-two
					// texture, e.g. 300x40 becomes 512x64 with percentWidth 0.586 and
					// percentHeight 0.625.
					if (!renderer.supportsNpotTextures) {
						int powerOfTwoWidth = JavaUtil.nextPowerOfTwo(flippingBitmap.width);
						int powerOfTwoHeight = JavaUtil.nextPowerOfTwo(flippingBitmap.height);
						percentWidth = ((float) flippingBitmap.width) / (float) powerOfTwoWidth;
						percentHeight = ((float) flippingBitmap.height)
								/ (float) powerOfTwoHeight;

						gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA,
								powerOfTwoWidth, powerOfTwoHeight, 0,
								GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
						gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0,
								flippingBitmap.width, flippingBitmap.height,
								GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
								flippingBitmap.getBuffer());
					} else {
						gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA,
								flippingBitmap.width, flippingBitmap.height, 0,
								GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
								flippingBitmap.getBuffer());
					}
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
					// heightBitmap holds the view's width and widthBitmap its height.
					float heightBitmap = ft.getWidth();
					float widthBitmap = ft.getHeight();

					// The quad spans x from 0 to the text width and is centred vertically on the
					// icon, e.g. a height of 40 gives y from 20 down to -20.
					int yOffset = (int) (widthBitmap / 2);
					
					float[] vertices = { heightBitmap, yOffset, 0,
							0, yOffset, 0,
							heightBitmap, yOffset - widthBitmap, 0,
							0, yOffset - widthBitmap, 0,
					};

					textVertices.put(vertices);
			
					((Buffer) textVertices).position(0);
					
					float[] coordinates = { percentWidth, 0.0f,
							0.0f, 0.0f,
							percentWidth, percentHeight,
							0.0f, percentHeight,
					};
					textTexCoords.put(coordinates);
					((Buffer) textTexCoords).position(0);
	
					// The screenshot bitmap goes back to ViewScreenshotCreator once it has been
					// uploaded.
					ViewScreenshotCreator.getInstance().recycle(flippingBitmap);
					
	
					textDirty = false;
				}
			}
		}
		
		
		// Moves from the icon centre to its right edge plus padding, where the label quad starts
		// at x = 0.
		gl.glTranslatef(width/2f + padding, 0, 0);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, textVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textTexCoords);

		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glDisable(GL10.GL_BLEND);
		
		gl.glEnable(GL10.GL_DEPTH_TEST);

		gl.glPopMatrix();
	}

	/**
	 * Builds the icon quad from the renderer's icon rectangle; subclasses override it, call super,
	 * then set translateX and translateY from the resulting width and height.
	 */
	protected void updateGeometry() {
		width = renderer.iconRect.width();
		height = renderer.iconRect.height();

		float[] vertices = { 
				width/2, height/2, 0,
				width/-2, height/2, 0,
				width/2, height/-2, 0,
				width/-2, height/-2, 0, };
		
		centeredVertices.put(vertices);
		((Buffer) centeredVertices).position(0);
		// t.x and t.y are the largest s and t coordinates used for the icon.
		PointF t = renderer.iconTexCoords;
		float[] coordinates = { t.x, 0.0f,
				0.0f, 0.0f,
				t.x, t.y,
				0.0f, t.y,
		};

		centeredTexCoords.put(coordinates);
		((Buffer) centeredTexCoords).position(0);
	}
	
	@Override
	final void releaseTextures(GL10 gl) {
		super.releaseTextures(gl);
		gl.glDeleteTextures(1, textureIds, 0);
		textureIds[0] = 0;
	}
	
	@Override
	final void invalidateText() {
		super.invalidateText();
		textDirty = true;
	}

	@Override
	final FloatBuffer getVertexBuffer() {
		return defaultVertices;
	}

	@Override
	final FloatBuffer getTexCoordBuffer() {
		return defaultTexCoords;
	}

}
