/*
 * Checks that ModelCatalog accepts only known content: a scene XML path or a sky box path for an
 * environment, which also sets the environment name, an AR_normal.xml file and a .fly file under
 * the flights path. An unknown helicopter is refused. A second test checks that ResourcePaths
 * takes the base name of a file that has no extension.
 */
package app.paths;

import static org.junit.Assert.*;

import org.junit.Test;

public class ModelCatalogTest {

    @Test
    public void selectsOnlyTheKnownContent() {
        assertTrue(ModelCatalog.selectModelFromPath("resources/environments/Scene3D/Sporthalle/Sporthalle.xml"));
        assertTrue(ModelCatalog.getEnvironmentName().endsWith("Sporthalle"));
        assertTrue(ModelCatalog.selectModelFromPath("SkyBox1024/Dietersdorf/Dietersdorf"));
        assertTrue(ModelCatalog.getEnvironmentName().endsWith("Dietersdorf"));
        assertTrue(ModelCatalog.selectModelFromPath("x/AR_normal.xml"));
        assertTrue(ModelCatalog.selectModelFromPath(ResourcePaths.getFlightsPath() + "a.fly"));
        assertFalse(ModelCatalog.selectModelFromPath("helicopter/Other/Other.obj"));
        assertFalse(ModelCatalog.isKnownModel("helicopter/Other/Other.obj"));
    }

    @Test
    public void baseNameOfAFileWithoutExtensionBelowAFolderWithADot() {
        // The dots in ../ must not be taken for the start of an extension.
        assertEquals("flight", ResourcePaths.getFileBaseName("../Curves/flight"));
    }
}
