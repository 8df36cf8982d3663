package app.dialog;

import java.util.Vector;

import org.openmali.FastMath;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Shape3D;

/**
 * Finds useful statistics about <code>Geometry</code> in a <code>Shape</code>, such as
 * bounding boxes, centroids, and maximal diameters.
 *
 **/
public final class ShapeBounds
{
	/**
	 * Set only by maxCentroidDiameter: 0 is X, 1 is Y, 2 is Z. Each call overwrites it, along with
	 * extremeValue.
	 */
	private static int axis = 0;
	
	/**
	 * Shared by every call of both diameter methods and read through getExtremeValue, so it
	 * describes the latest call only.
	 */
	private static float extremeValue = 0.0f;
	
	/**
	 * Calculates the maximal diameter around the Y axis (in the XZ plane) of
	 * any vertex on the shapes.
	 * 
	 * @param shapes 
	 * 			Shapes to find maximal (radial) diameter
	 */
	public static float maxRadialDiameter( Shape3D[] shapes )
	{
		float overallMaxDiameter = 0.0f;

		extremeValue = 0.0f;
		
		float bestValue = 0.0f;
		
		for ( int j = 0; j < shapes.length; j++ )
		{
			// Keep the best shape's value so it can be restored if this shape does not beat it.
			bestValue = extremeValue;
			
			Shape3D shape = shapes[j];
			
			Geometry geom;
			
			float maxRadiusSq = 0.0f, diameter = 0.0f, radiusSq = 0.0f;
			
			Vector3f v = new Vector3f();
			
			geom = shape.getGeometry();
				
			for ( int i = 0; i < geom.getVertexCount(); i++ )
			{
				geom.getVertex( i, v );
				// Squared distance from the Y axis, compared without a root per vertex. For
				// example, (3, 7, 4) gives 25, a diameter of 10, and records Y 7.
				radiusSq = ( v.getX() * v.getX() + v.getZ() * v.getZ() );
				
				if ( radiusSq > maxRadiusSq )
				{
					maxRadiusSq = radiusSq;
					extremeValue = v.getY();
				}
			}
			
			diameter = 2 * FastMath.sqrt(maxRadiusSq);
			
			// Strict comparison: on a tie the earlier shape keeps its extreme value. An empty
			// array returns 0 with extremeValue 0.
			if ( diameter > overallMaxDiameter )
			{
				overallMaxDiameter = diameter;
			}
			else
			{
				extremeValue = bestValue;
			}
		}
		
		return overallMaxDiameter;
	}
	
	/**
	 * Calculates the centroid and maximal diameter of the set of points
	 * in a shape.  Diameter is calculated by taking the maximal planar
	 * diameter of all three planes XY, XZ, and YZ.  
	 * Also records the axis and coordinate of the extreme point.
	 * 
	 * @param shape Shape to find centroid and maximal diameter
	 */
	public static float maxCentroidDiameter( Vector shape )
	{
		float overallMaxDiameter = 0.0f;

		axis = 0;
		extremeValue = 0.0f;
		
		int currentMaxShape = 0;
		
		float bestValue = 0.0f;
		int bestAxis = 0;
		
		float centroidx = 0.0f, centroidy = 0.0f, centroidz = 0.0f;
		
		for ( int j = 0; j < shape.size(); j++ )
		{
			bestAxis = axis;
			bestValue = extremeValue;
			
			// Every element must be a Shape3D, or the cast throws.
			Shape3D s = (Shape3D) shape.get( j );
			
			Geometry geom;
			
			float maxRadiusSq = 0.0f, diameter = 0.0f, radiusSq = 0.0f;
			centroidx = 0.0f;
			centroidy = 0.0f;
			centroidz= 0.0f;
			
			
			Vector3f v = new Vector3f();
			
			int numVertices = 0;
			
			geom = s.getGeometry();
				
			/*
			 * Calculate centroid
			 */
			for ( int i = 0; i < geom.getVertexCount(); i++ )
			{
				geom.getVertex( i, v );
				centroidx += v.getX();
				centroidy += v.getY();
				centroidz += v.getZ();
			}
			
			numVertices = geom.getVertexCount();
			// A shape with no vertices keeps the centroid at the origin instead of dividing 0 by
			// 0.
			if ( numVertices > 0 )
			{
				centroidx /= numVertices;
				centroidy /= numVertices;
				centroidz /= numVertices;
			}
			
			/*
			 * Calculate maximal diameter for this shape as the maximal
			 * diameter across the three compass planes
			 */
			for ( int i = 0; i < geom.getVertexCount(); i++ )
			{
				geom.getVertex( i, v );
				// The distance in each plane records the coordinate on the axis normal to that
				// plane. Because the checks are strict and run in the order XY, XZ, YZ, the
				// earlier plane wins a tie.
				radiusSq = ( (v.getX() - centroidx) * (v.getX() - centroidx) + 
								(v.getY() - centroidy) * (v.getY() - centroidy) );
				
				if ( radiusSq > maxRadiusSq )
				{
					maxRadiusSq = radiusSq;
					axis = 2; // Z axis
					extremeValue = v.getZ();
				}
				
				radiusSq = ( (v.getX() - centroidx) * (v.getX() - centroidx) + 
						(v.getZ() - centroidz) * (v.getZ() - centroidz) );
			
				if ( radiusSq > maxRadiusSq )
				{
					maxRadiusSq = radiusSq;
					axis = 1; // Y axis
					extremeValue = v.getY();
				}
				
				radiusSq = ( (v.getY() - centroidy) * (v.getY() - centroidy) + 
									(v.getZ() - centroidz) * (v.getZ() - centroidz) );
				
				if ( radiusSq > maxRadiusSq )
				{
					maxRadiusSq = radiusSq;
					axis = 0; // X axis
					extremeValue = v.getX();
				}
			}
			
			diameter = 2 * FastMath.sqrt(maxRadiusSq);
			
			if ( diameter > overallMaxDiameter )
			{
				overallMaxDiameter = diameter;
			}
			else
			{
				axis = bestAxis;
				extremeValue = bestValue;
			}
		}

		return overallMaxDiameter;
	}
		
	/**
	 * Finds the rough distance between the two most distant points in a shape and uses that to 
	 * calculate the scale.
	 * 
	 * @param shape
	 * @param radius
	 * @return the scale
	 */
	public static float scaleFor( Shape3D shape, float radius )
	{
		Geometry geom = shape.getGeometry();
		
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minZ = Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
		
		Vector3f v = new Vector3f();
		
		// The vertices at min X, max X, min Z and max Z. Y plays no part in choosing them but
		// counts in the distances.
		Vector3f[] points = new Vector3f[4];
		
		for ( int i = 0; i < geom.getVertexCount(); i++ )
		{
			geom.getVertex( i, v );
			
			if ( v.getX() < minX )
			{
				minX = v.getX();
				points[0] = new Vector3f(v.getX(), v.getY(), v.getZ());
			}
			
			if ( v.getX() > maxX )
			{
				maxX = v.getX();
				points[1] = new Vector3f(v.getX(), v.getY(), v.getZ());
			}
			
			if ( v.getZ() < minZ )
			{
				minZ = v.getZ();
				points[2] = new Vector3f(v.getX(), v.getY(), v.getZ());
			}
			
			if ( v.getZ() > maxZ )
			{
				maxZ = v.getZ();
				points[3] = new Vector3f(v.getX(), v.getY(), v.getZ());
			}
		}
				
		float maxPairDists = maxPairDistance( points );
		
		// For example, extremes 4 apart with radius 2 give 0.5. If every vertex coincides, the
		// distance is 0 and the result is Infinity, or NaN when radius is 0.
		return ( radius / maxPairDists );
	}
	
	/**
	 * Returns the axis aligned bounding box around the shape passed in the form [xmin, xmax, ymin, ymax, zmin, zmax].
	 * @param shape
	 * @return array of bounds
	 */
	public static float[] boundingBox( Shape3D shape )
	{
		Geometry geom = shape.getGeometry();
		
		// Start at the opposite extremes so the first vertex sets both. -MAX_VALUE is used because
		// Float.MIN_VALUE is positive. With no vertices each min stays above its max.
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE,
				minZ = Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
		
		Vector3f v = new Vector3f();
				
		for ( int i = 0; i < geom.getVertexCount(); i++ )
		{
			geom.getVertex( i, v );
			
			if ( v.getX() < minX )
			{
				minX = v.getX();
			}
			
			if ( v.getX() > maxX )
			{
				maxX = v.getX();
			}
			
			if ( v.getY() < minY )
			{
				minY = v.getY();
			}
			
			if ( v.getY() > maxY )
			{
				maxY = v.getY();
			}
			
			if ( v.getZ() < minZ )
			{
				minZ = v.getZ();
			}
			
			if ( v.getZ() > maxZ )
			{
				maxZ = v.getZ();
			}
		}
		
		return new float[] {minX, maxX, minY, maxY, minZ, maxZ};
	}
	
	/**
	 * Returns the axis aligned bounding box around the set of points passed in the form [xmin, xmax, ymin, ymax, zmin, zmax].
	 * @param points
	 * @return array of bounds
	 */
	public static float[] pointBoundingBox( Vector points )
	{		
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE,
				minZ = Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
				
		int numVertices = points.size();
		
		for ( int i = 0; i < numVertices; i++ )
		{
			// Every element must be a Point3f, or the cast throws.
			Point3f v = (Point3f) points.elementAt(i);
			
			if ( v.getX() < minX )
			{
				minX = v.getX();
			}
			
			if ( v.getX() > maxX )
			{
				maxX = v.getX();
			}
			
			if ( v.getY() < minY )
			{
				minY = v.getY();
			}
			
			if ( v.getY() > maxY )
			{
				maxY = v.getY();
			}
			
			if ( v.getZ() < minZ )
			{
				minZ = v.getZ();
			}
			
			if ( v.getZ() > maxZ )
			{
				maxZ = v.getZ();
			}
		}
		
		return new float[] {minX, maxX, minY, maxY, minZ, maxZ};
	}
	
	/*
	 * Finds the maximal pair distance between any two of the given points.
	 */
	private static float maxPairDistance( Vector3f[] points )
	{
		float dist = 0.0f;		
		float maxDist = 0.0f;
		
		int numVertices = points.length;
		
		for ( int i = 0; i < numVertices; i++ )
		{
			// Starting at i + 1 visits each unordered pair once, so 4 points make 6 pairs.
			for ( int j = i + 1; j < numVertices; j++ )
			{
				dist = ShapeBounds.distance( points[i], points[j] );
				
				if ( dist > maxDist )
				{
					maxDist = dist;
				}
			}
		}
		
		return maxDist;
	}
	
	/**
	 * @param p1
	 * 			The first point.
	 * @param p2
	 * 			The second point
	 * @return the distance between two 3D points
	 */
	public static float distance( Vector3f p1, Vector3f p2 )
	{
		return (float) Math.sqrt( Math.pow((p1.getX() - p2.getX()), 2) + 
							Math.pow((p1.getY() - p2.getY()), 2) +
							Math.pow((p1.getZ() - p2.getZ()), 2) );
	}
	
	/**
	 * @return the extreme value most recently updated.
	 */
	public static float getExtremeValue()
	{
		return extremeValue;
	}
}
