/*
 * Holds drawing parameters for a canvas (pixel width and height, a scale factor, a packed int
 * color and a stroke width) as public fields that the paired getters and setters read and write
 * without any range checks.
 */
package app.workout;

public final class CanvasSpec {
	public int width;
	public int height;
	public float scale;
	public int color;
	public float strokeWidth;

	public int getWidth() { return width; }
	public void setWidth(int value) { width = value; }
	public int getHeight() { return height; }
	public void setHeight(int value) { height = value; }
	public float getScale() { return scale; }
	public void setScale(float value) { scale = value; }
	public int getColor() { return color; }
	public void setColor(int value) { color = value; }
	public float getStrokeWidth() { return strokeWidth; }
	public void setStrokeWidth(float value) { strokeWidth = value; }
}
