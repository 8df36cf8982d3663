package app.model;

import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.Shape3D;

/**
 * LineShape is a simple extension of Shape3D whose geometry is expected to be
 * a <code>LineArray</code>.
 * 
 * @see #getGeometry() 
 *
 */
public final class LineShape extends Shape3D
{
	/* (non-Javadoc)
	 * @see org.xith3d.scenegraph.Shape3D#getGeometry()
	 */
	@Override
	public final Geometry getGeometry()
	{
		// Throws ClassCastException if the geometry set is not a LineArray.
		return (LineArray) super.getGeometry();
	}
}
