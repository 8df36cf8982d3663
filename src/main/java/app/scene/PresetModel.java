/*
 * Reuses ChoiceModel's parsing with the "_texture" suffix and no colouring, so an item is all text
 * after the first underscore. For example, "Body_Carbon_Dark_texture" gives group "Body" and item
 * "Carbon_Dark". Saving goes to setTextureShapes instead of setColorShapes.
 */
package app.scene;

import app.settings.Config;

/**
 * The texture groups of a scene object's model: a shape named "Group_Item_texture" is the variant
 * "Item" of texture group "Group" (its texture comes with the shape). Choosing a variant shows its
 * shapes and hides the others of the group. The chosen indices are the "texture" attributes of
 * the TextureShape elements of the model's settings file (XmlConfig.setTextureShapes).
 */
public final class PresetModel extends ChoiceModel {

	public PresetModel(String name, SceneObject owner) {
		super(name, owner, "_texture", "TextureShape", "texture", false);
	}

	/** Same as applySelection. */
	public void setPreset(int g, int item, boolean save) {
		applySelection(g, item, save);
	}

	@Override
	void save(Config config, Shape[] chosen) {
		config.setTextureShapes(chosen);
	}
}
