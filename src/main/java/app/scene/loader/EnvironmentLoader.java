/*
 * Loads a level's environment. It resolves the level path, builds a six-faced sky box from
 * per-face images, and reads the level file for land collision points, lights, name and world
 * geometry. It then loads each listed part as an emitter and registers the collidable ones with
 * the contact manager. Only the three sky box types and Scene3D are accepted: any other type shows
 * an error dialog and returns null, and so does an unresolved path. The height-map update, scene
 * refresh and lightness run only after every part has been added.
 */
package app.scene.loader;

import app.demo.session.AppContext;
import app.dialog.ErrorDialog;
import app.paths.ResourcePaths;
import app.physics.collision.ContactManager;
import app.physics.emitter.Emitter;
import app.progress.Progress;
import app.scene.Environment;
import app.settings.EnvironmentSettings;
import app.settings.LevelFile;
import app.util.PathResolver;
import app.world.LevelEntry;
import app.world.WorldBuilder;

import java.util.HashMap;
import java.util.Vector;

import org.jagatoo.opengl.enums.TextureFormat;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.AmbientLight;
import org.xith3d.scenegraph.DirectionalLight;
import org.xith3d.scenegraph.Light;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture.MipmapMode;
import org.xith3d.scenegraph.primitives.SkyBox;

public final class EnvironmentLoader {

    public static Environment load( final String levelFilename, final String environmentType, final AppContext app, final Progress progressBar, final int progressWeight ) {

        // The environment is created before the path check, so a null path discards it and the
        // caller gets null.
        final Environment result = new Environment( levelFilename, environmentType );

        final String levelFilePath = PathResolver.resolve( levelFilename, environmentType );

        if ( levelFilePath == null ) {
            return null;
        }

        if ( environmentType.equals( "SkyBox" ) || environmentType.equals( "SkyBox1024" ) || environmentType.equals( "SkyBoxHD" ) || environmentType.equals( "Scene3D" ) ) {
            final SkyBox skyBox;

            final Colorf environmentColor = result.getColor();

            // For "levels/x/sky" the folder is the temp path plus "levels/x/" and the base name is
            // "sky". A name with no "/" gives lastIndexOf -1, so the folder part is empty and the
            // whole name is the base.
            final String levelFolder = ResourcePaths.getTempPath() + levelFilename.substring( 0, levelFilename.lastIndexOf( "/" ) + 1 );
            final String levelBaseName = levelFilename.substring( levelFilename.lastIndexOf( "/" ) + 1 );

            // Registering the folder lets the bare face names below resolve inside it.
            TextureLoader.getInstance().addTextureStreamLocator( levelFolder );

            final String[] faceNames = { levelBaseName + "_front", levelBaseName + "_right", levelBaseName + "_back", levelBaseName + "_left", levelBaseName + "_top", levelBaseName + "_bottom" };

            final Texture[] skyboxTextures = new Texture[6];

            for ( int i = 0; i < 6; i++ ) {
                // Faces are loaded in the order front, right, back, left, top, bottom, and this
                // array order is what SkyBox receives.
                skyboxTextures[i] = TextureLoader.getInstance().getTexture( faceNames[i] + ".png", TextureFormat.RGB, MipmapMode.BASE_LEVEL );

                // A PNG narrower than 100 pixels is replaced by the JPG of the same face.
                if ( skyboxTextures[i].getImage( 0 ).getWidth() < 100 ) {
                    skyboxTextures[i] = TextureLoader.getInstance().getTexture( faceNames[i] + ".jpg", TextureFormat.RGB, MipmapMode.BASE_LEVEL );
                }

                if ( progressBar != null ) {
                    // Integer division: a progressWeight of 20 advances 3 per face, 18 in all.
                    progressBar.advance( progressWeight / 6 );
                }
            }

            result.setSkyboxTextures( skyboxTextures );

            boolean buildSkyBox = false;

            // The sky box is built if at least one face is wider than 100 pixels. A face exactly
            // 100 wide is neither replaced above nor counted here, so six such faces leave the sky
            // box null.
            for ( int i = 0; i < 6; i++ ) {
                if ( skyboxTextures[i].getImage( 0 ).getWidth() > 100 ) {
                    buildSkyBox = true;
                    break;
                }
            }

            if ( buildSkyBox ) {
                skyBox = new SkyBox( skyboxTextures );

                if ( environmentColor != null ) {
                    for ( int i = 0; i < skyBox.getBranchGroup().numChildren(); i++ ) {
                        // Each child of the sky box group is cast to Shape3D and tinted with the
                        // environment color.
                        final Shape3D part = (Shape3D)skyBox.getBranchGroup().getChild( i );

                        part.getAppearance().setColor( result.getColor() );
                    }
                }
            } else {
                skyBox = null;
            }

            result.setSkyBox( skyBox );

            final LevelFile levelFile = new LevelFile( levelFilePath );

            result.setLandCollisionPoints( levelFile.getLandCollisionPoints( (short)-1 ) );

            result.setLights( createLights( levelFile.getLightDirection(), result ) );

            // The default name is the text between the last "/" and the last ".", so
            // ".../levels/hill.cfg" gives "hill"; the path needs a "." after its last "/".
            final String defName = levelFilePath.substring( levelFilePath.lastIndexOf( "/" ) + 1, levelFilePath.lastIndexOf( "." ) );

            result.setName( levelFile.getString( "Name", false, defName ) );

            WorldBuilder.load( levelFile, levelFile.getBaseHeight(), levelFile.getEyeHeight(), result, levelFile.isSpawnCollision(), levelFile.isFallEnabled(), levelFile.getHalfWidth(), levelFile.getHalfDepth() );

            final Vector parts = levelFile.getParts();
            // One material map and one texture map are passed to every emitter of this level,
            // rather than one pair per part.
            final HashMap materialList = new HashMap();
            final HashMap textureList = new HashMap();

            for ( int i = 0; i < parts.size(); i++ ) {
                final LevelEntry currentPart = (LevelEntry)parts.get( i );

                // The directory is split off as for the sky box: empty for a name without "/". The
                // replace collapses each "//" once, so "///" becomes "//".
                final String partFilePath = levelFilename.substring( 0, levelFilename.lastIndexOf( "/" ) + 1 ) + currentPart.fileName;
                final String fullPath = ResourcePaths.getTempPath() + partFilePath.replace( "//", "/" );
                final String partFolder = levelFilename.substring( 0, levelFilename.lastIndexOf( "/" ) + 1 );
                final String partFolderPath = ResourcePaths.getTempPath() + partFolder.replace( "//", "/" );

                final Emitter partEmitter = new Emitter( app, currentPart.name, currentPart.position, currentPart.rotation, currentPart.scale, currentPart.mass, currentPart.size, fullPath, currentPart.collidable, currentPart.shadowed, currentPart.transparent, 0, currentPart.friction, result, materialList, textureList, currentPart.bounce, currentPart.windFactor, currentPart.textureScale, partFolderPath, currentPart.lodDistance );

                // load runs before getShapes is checked, so registration depends on the shapes it
                // produced. A collidable part with no shapes is still added to the environment but
                // is not registered.
                partEmitter.load();

                if ( currentPart.collidable && partEmitter.getShapes().size() > 0 ) {
                    ContactManager.getInstance().register( partEmitter );
                }

                result.addPart( partEmitter );
            }

            // Runs once, after every part has been added to the environment.
            WorldBuilder.updateHeightMap();
        } else {
            new ErrorDialog( null, "Unknown environment type" );

            return null;
        }

        app.refreshScene();

        result.setLightness( new EnvironmentSettings().getLightness() );

        return result;
    }

    /**
     * Returns two lights, an ambient one and a directional one, both set to a dim grey of 0.1; the
     * white passed to the constructor is replaced by that grey. The direction is also stored on
     * the environment.
     */
    private static Light[] createLights( final Vector3f lightDirection, final Environment environment ) {
        final Vector<Light> lightList = new Vector<Light>();

        final AmbientLight ambient = new AmbientLight();

        ambient.setColor( 0.1f, 0.1f, 0.1f );

        lightList.add( ambient );

        final DirectionalLight directional = new DirectionalLight( Colorf.WHITE, lightDirection );

        directional.setColor( 0.1f, 0.1f, 0.1f );

        lightList.add( directional );

        environment.setLightDirection( lightDirection );

        final Light[] result = new Light[lightList.size()];

        for ( int i = 0, len = result.length; i < len; i++ ) {
            result[i] = lightList.get( i );
        }

        return result;
    }

}
