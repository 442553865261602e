package app.workout;

/**
 * Plain holder of size, scale, color and stroke settings for drawing.
 */
public final class CanvasSpec {
	public int width;
	public int height;
	public float scale;
	public int color;
	public float strokeWidth;
}
