package app.model;

import app.dialog.ShapeBounds;

import java.util.Vector;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loaders.models.Model;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TransformGroup;

/**
 * Stores a model and its corresponding shapes, along with the scaled
 * bounding boxes of those shapes.
 *
 **/
public final class ModelGroup extends TransformGroup
{	
	/**
	 * The model stored in this model group.
	 */
	private Model model;
	
	/**
	 * The scale value of the model in this group.
	 */
	private float scale;
	
	/**
	 * Both bound arrays stay null until setScale is first called. The constructor sets scale to 1
	 * without computing them.
	 */
	private float[][] boundsPerShape = null;
	
	private float[] combinedBounds = null;
	
	/**
	 * The shapes in the model stored in this group.
	 */
	private Shape3D[] shapes;
	
	/**
	 *  Creates a new instance of a model group with the specified model.
	 * @param model the model stored in this group.
	 */
	public ModelGroup( Model model )
	{		
		this.model = model;
				
		// Fetched once here, so every method below works on this array.
		shapes = model.getShapes();
				
		this.addChild( model );

		scale = 1.0f;
	}

	/**
	 * @return the shapes in this model.
	 */
	public final Shape3D[] getShapes()
	{
		return shapes;
	}
	
	/**
	 * Returns the matches in model order, or an empty Vector if none match.
	 */
	public final Vector findShapesByPrefix( String prefix )
	{
		Vector v = new Vector();
		
		for ( int i = 0; i < shapes.length; i++ )
		{
			if ( shapes[i].getName().startsWith( prefix ) )
			{
				v.add( shapes[i] );
			}
		}
		
		return v;
	}
	
	/*
	 * Gets the model coordinates multiplied by the current scale, skipping the rotor shapes
	 * (Mainrotor, Main2rotor..Main6rotor, Tailrotor), which RotorLoader turns.
	 */
	public final Vector getScaledVertices()
	{
		Geometry geom;
		Vector3f v = new Vector3f();
		Point3f actualPoint = new Point3f();
		
		Vector list = new Vector();
		
		for ( int i = 0; i < shapes.length; i++ )
		{
			// Shapes named with a rotor prefix are left out of the result.
			if ( !shapes[i].getName().matches( "(Main[2-6]?|Tail)rotor.*" ) )
			{
				geom = shapes[i].getGeometry();
				
				int numVertices = geom.getVertexCount();
			
				for ( int j = 0; j < numVertices; j++ )
				{
					geom.getVertex( j, v );
					
					actualPoint.setX( v.getX() * scale );
					actualPoint.setY( v.getY() * scale );
					actualPoint.setZ( v.getZ() * scale );
					
					// actualPoint is reused for every vertex, so each entry must be a copy.
					// Otherwise the list would hold one object with the last values.
					Point3f newPoint = new Point3f(actualPoint);
					
					list.add( newPoint );
				}
			}
		}
		
		return list;
	}
	
	public final float[][] getBoundsPerShape()
	{
		return this.boundsPerShape;
	}
	
	public final float[] getCombinedBounds()
	{
		return this.combinedBounds;
	}
	
	/**
	 * Returns the scale value of the model in this group.
	 * @return scale
	 */
	public final float getScale()
	{
		return scale;
	}

	/**
	 * Updates the scale unit for the model.
	 * 
	 * @param scale new scale value.
	 */
	public final void setScale( float scale )
	{
		this.scale = scale;
		
		boundsPerShape = new float[shapes.length][6];
		
		for ( int i = 0; i < shapes.length; i++ )
		{
			// Bounds are taken in model units and scaled after. For example, x from -1 to 2 at
			// scale 3 becomes -3 to 6. A negative scale leaves each min above its max.
			boundsPerShape[i] = ShapeBounds.boundingBox( shapes[i] );
			
			for ( int j = 0; j < 6; j++ )
			{
				boundsPerShape[i][j] *= this.scale;
			}
		}
		
		// put the maxima and minima of each axis in bounds array
		combinedBounds = new float[6];
		
		for ( int i = 0; i < 6; i++ )
		{
			// Seed from the first shape. A model with no shapes throws here.
			combinedBounds[i] = boundsPerShape[0][i];
		}
		
		// find the rest of the combined bounds
		for ( int i = 1; i < shapes.length; i++ )
		{			
			// Even indices hold minima and odd indices hold maxima, matching the layout of
			// ShapeBounds.boundingBox.
			for ( int j = 0; j < 6; j += 2 )
			{
				if ( boundsPerShape[i][j] < combinedBounds[j] )
				{
					combinedBounds[j] = boundsPerShape[i][j];
				}
			}
			
			for ( int j = 1; j < 6; j += 2 )
			{
				if ( boundsPerShape[i][j] > combinedBounds[j] )
				{
					combinedBounds[j] = boundsPerShape[i][j];
				}
			}
		}
	}

	/**
	 * @return the shared instance of the model.
	 */
	public final Model getSharedModel()
	{
		return model.getSharedInstance();
	}
}
