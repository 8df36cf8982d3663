// Stand-in for the JAGaToo enum org.jagatoo.opengl.enums.TextureFormat, written for this project.
package org.jagatoo.opengl.enums;

/** Pixel layout of a texture. */
public enum TextureFormat { RGB, RGBA }
