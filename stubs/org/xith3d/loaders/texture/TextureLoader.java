// Stand-in for the Xith3D class org.xith3d.loaders.texture.TextureLoader, written for this project (nothing is drawn).
package org.xith3d.loaders.texture;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.jagatoo.opengl.enums.TextureFormat;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;

/**
 * Singleton texture loader. Only the image size is read (javax.imageio header); no pixels are
 * kept. Never returns null: a missing or unreadable image gives a 2x2 placeholder texture
 * (callers such as EnvironmentLoader test the width to detect that).
 */
public class TextureLoader {
    /** Width and height of the placeholder texture. */
    public static final int PLACEHOLDER_SIZE = 2;

    private static final TextureLoader INSTANCE = new TextureLoader();

    private final List<String> searchFolders = new CopyOnWriteArrayList<String>();

    protected TextureLoader() {}

    public static TextureLoader getInstance() { return INSTANCE; }

    /** Adds a folder that getTexture searches (after the name as given); duplicates are ignored. */
    public void addTextureStreamLocator(String folder) {
        if (folder != null && !searchFolders.contains(folder)) searchFolders.add(folder);
    }

    public void removeTextureStreamLocator(String folder) { searchFolders.remove(folder); }

    /**
     * Looks for the image under the name as given (file path), then in each search folder
     * (in the order added), then on the class path.
     */
    public Texture2D getTexture(String name, TextureFormat format, Texture.MipmapMode mipmapMode) {
        if (name != null) {
            File f = new File(name);
            if (f.isFile()) return load(f, name, format, mipmapMode);
            for (String folder : searchFolders) {
                f = new File(folder, name);
                if (f.isFile()) return load(f, name, format, mipmapMode);
            }
            URL res = TextureLoader.class.getResource(name.startsWith("/") ? name : "/" + name);
            if (res != null) return loadTexture(res, format, mipmapMode);
        }
        return placeholder(name, format, mipmapMode);
    }

    /** Same as getTexture(name, RGBA, BASE_LEVEL). */
    public Texture2D getTexture(String name) { return getTexture(name, TextureFormat.RGBA, Texture.MipmapMode.BASE_LEVEL); }

    /** Loads an RGBA base-level texture from the URL; a null or unreadable URL gives the placeholder. */
    public Texture2D loadTexture(URL url) { return loadTexture(url, TextureFormat.RGBA, Texture.MipmapMode.BASE_LEVEL); }

    public Texture2D loadTexture(URL url, TextureFormat format, Texture.MipmapMode mipmapMode) {
        if (url == null) return placeholder(null, format, mipmapMode);
        try (InputStream in = url.openStream()) {
            int[] size = readSize(in);
            if (size != null) return new Texture2D(url.toString(), format, mipmapMode, size[0], size[1]);
        } catch (IOException | RuntimeException e) {
            // fall through to the placeholder
        }
        return placeholder(url.toString(), format, mipmapMode);
    }

    private Texture2D load(File f, String name, TextureFormat format, Texture.MipmapMode mode) {
        try (InputStream in = new java.io.FileInputStream(f)) {
            int[] size = readSize(in);
            if (size != null) return new Texture2D(f.getPath(), format, mode, size[0], size[1]);
        } catch (IOException | RuntimeException e) {
            // fall through to the placeholder
        }
        return placeholder(name, format, mode);
    }

    /** {width, height} from the image header, or null if no ImageIO reader understands it. */
    private static int[] readSize(InputStream in) throws IOException {
        try (ImageInputStream iis = ImageIO.createImageInputStream(in)) {
            if (iis == null) return null;
            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            if (!readers.hasNext()) return null;
            ImageReader reader = readers.next();
            try {
                reader.setInput(iis, true, true);
                int w = reader.getWidth(0), h = reader.getHeight(0);
                return w > 0 && h > 0 ? new int[] { w, h } : null;
            } finally {
                reader.dispose();
            }
        }
    }

    private static Texture2D placeholder(String name, TextureFormat format, Texture.MipmapMode mode) {
        return new Texture2D(name, format, mode, PLACEHOLDER_SIZE, PLACEHOLDER_SIZE);
    }
}
