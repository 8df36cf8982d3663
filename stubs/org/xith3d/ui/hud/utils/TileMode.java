// Stand-in for the Xith3D enum org.xith3d.ui.hud.utils.TileMode, written for this project (nothing is drawn).
package org.xith3d.ui.hud.utils;

/** How an image fills an area: stretched to it, or repeated at its own size. */
public enum TileMode { STRETCH, TILE }
