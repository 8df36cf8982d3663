/*
 * Builds a temporary tree of folders, each holding item folders with a one-vertex .obj and an .xml
 * of tags, plus a list.xml that marks one item as a favourite. SettingsModel scans the tree, and
 * each provider turns the model's entries into the names it keeps. FilteredItemProvider narrows by
 * folder, type, size, engine and favourites, where 0 clears a filter. UnfilteredItemProvider is
 * built with no list, so its favourites-only view is empty.
 */
package app.ui.dialog;

import static org.junit.Assert.*;

import app.menu.ConfigSource;
import app.menu.SettingsModel;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Test;

public class ItemProviderTest {

    private static void item(File root, String folder, String name, String tags) throws Exception {
        // Creates root/folder/name and writes name.obj and name.xml inside it, the tags wrapped in
        // a project element.
        File dir = new File(root, folder + "/" + name);
        dir.mkdirs();
        Files.write(new File(dir, name + ".obj").toPath(), "v 0 0 0\n".getBytes());
        Files.write(new File(dir, name + ".xml").toPath(), ("<project>" + tags + "</project>").getBytes());
    }

    private static String names(ItemProvider provider, SettingsModel model) {
        // Arrays.toString gives the "[A, B]" form that the assertions compare.
        return Arrays.toString(provider.getItems(model.getEntries()));
    }

    @Test
    public void filtersKeepTheItemsOfTheFolderWithTheChosenValuesOrFavourites() throws Exception {
        File root = Files.createTempDirectory("items").toFile();
        try {
            item(root, "Scale", "A", "<ModelType>1</ModelType><ModelSize>4</ModelSize><EngineType>1</EngineType>");
            item(root, "Scale", "B", "<ModelType>2</ModelType><ModelSize>4</ModelSize><EngineType>2</EngineType>");
            item(root, "Other", "C", "");
            File list = new File(root, "list.xml");
            // The favourite is written as lowercase "b", yet the favourites check below keeps item
            // B.
            Files.write(list.toPath(), "<project><Item name=\"b\" favorite=\"true\"/></project>".getBytes());
            SettingsModel model = new SettingsModel(root.getPath() + "/", ".obj");
            // Folder names come back sorted.
            assertEquals(Arrays.asList("Other", "Scale"), model.getFolderNames());

            FilteredItemProvider filtered = new FilteredItemProvider(new ConfigSource(list.getPath()));
            // Before any setFolder call, only C from "Other" is listed.
            assertEquals("[C]", names(filtered, model));
            filtered.setFolder("Scale");
            assertEquals("[A, B]", names(filtered, model));
            filtered.setTypeFilter(1);
            assertEquals("[A]", names(filtered, model));
            // Setting 0 clears the type filter again, as the next [A, B] shows.
            filtered.setTypeFilter(0);
            filtered.setSizeFilter(4);
            assertEquals("[A, B]", names(filtered, model));
            filtered.setEngineFilter(2);
            assertEquals("[B]", names(filtered, model));
            // Both items have size 4, so size 5 leaves none.
            filtered.setSizeFilter(5);
            assertEquals("[]", names(filtered, model));
            filtered.setSizeFilter(0);
            filtered.setEngineFilter(0);
            filtered.setFavoritesOnly(true);
            assertEquals("[B]", names(filtered, model));
            filtered.setFavoritesOnly(false);
            filtered.setFolder("Other");
            // C has no tags, so a nonzero type filter drops it.
            filtered.setTypeFilter(3);
            assertEquals("[]", names(filtered, model));

            UnfilteredItemProvider unfiltered = new UnfilteredItemProvider(null);
            unfiltered.setFolder("Other");
            assertEquals("[C]", names(unfiltered, model));
            unfiltered.setFavoritesOnly(true);
            assertEquals("[]", names(unfiltered, model));
        } finally {
            try (Stream<java.nio.file.Path> files = Files.walk(root.toPath())) {
                // Sorting in reverse puts every path after its children, so files are deleted
                // before their folders.
                files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }
}
