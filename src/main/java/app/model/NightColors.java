package app.model;

/**
 * A place to put methods specifically for determining night color information.
 *
 **/
public final class NightColors
{
	/**
	 * By name convention, an object is a night object if its name ends with _night and
	 * the hexadecimal RGB color before that suffix is not black.
	 * 
	 * @param name the object name.
	 * @param emissiveColor receives the parsed color, black if none.
	 * @return true if the object is a night object.
	 */
	public static boolean parseNightColor( final String name, float[] emissiveColor )
	{
		boolean isNightObject = false;

		if ( name.endsWith( "_night" ) )
		{
			int end = name.lastIndexOf( "_" );
			// For "hull_FF8000_night", end is the last underscore and start is just after the one
			// before it. With no earlier underscore, start is 0, so "_night" alone parses an empty
			// string and stays black.
			int start = name.lastIndexOf( "_", end - 1 ) + 1;

			try {
				// A segment that is not hex throws NumberFormatException and leaves the colour
				// black. Bits above the low 24 are dropped by the masks below.
				int nightColor = Integer.parseInt( name.substring( start, end ), 16 );
				
				int b, g, r;
				b = (nightColor >> 0) & 0xFF;
				g = (nightColor >> 8) & 0xFF;
				r = (nightColor >> 16) & 0xFF;
	
				setRgb( emissiveColor, r, g, b );
	
				if ( r > 0 || g > 0 || b > 0 )
				{
					isNightObject = true;
				}
			}
			catch( NumberFormatException nfe )
			{
				// default is BLACK
				setRgb( emissiveColor, 0, 0, 0 );				
			}
		}
		else
		{
			// default is BLACK
			setRgb( emissiveColor, 0, 0, 0 );				
		}

		return isNightObject;
	}

	private static void setRgb( float[] emissiveColor, int r, int g, int b )
	{
		// emissiveColor needs at least 3 elements. For example, FF8000 gives 1.0, 0.502, 0.0.
		emissiveColor[0] = r / 255f;
		emissiveColor[1] = g / 255f;
		emissiveColor[2] = b / 255f;
	}
}
