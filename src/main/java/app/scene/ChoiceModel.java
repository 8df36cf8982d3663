/*
 * Turns name-encoded shapes of an owner's main model into selectable variants. load parses the
 * shape names, colours the shapes, sorts them into Choice groups and applies the stored indices.
 * The getters call load lazily through groups(). applySelection switches one group and can persist
 * all indices through the overridable save. PresetModel reuses the same parsing with another
 * suffix, element and attribute, and without colouring.
 */
package app.scene;

import app.net.session.LicenseChecker;
import app.settings.Config;

import java.util.Vector;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Shape3D;

/**
 * The colour groups of a scene object's model, read from its shape (OBJ group) names in the
 * style of NightColors' "name_RRGGBB_night": a shape named "Group_Item_RRGGBB_color" (or
 * "Group_RRGGBB_color") is the variant "Item" (or "#RRGGBB") of colour group "Group" and is
 * coloured RRGGBB. Shapes with the same group and item form one variant. Choosing a variant shows
 * its shapes and hides the other variants of the group. The chosen index of the i-th group is
 * the "color" attribute of the i-th ColorShape element of the model's settings file, written by
 * XmlConfig.setColorShapes.
 */
public class ChoiceModel {

	/** One group; its index is the chosen variant. */
	private static final class Choice implements Shape {
		/**
		 * itemNames and itemShapes are parallel: itemShapes.get(j) is the Vector of Shape3D nodes
		 * of the variant itemNames.get(j).
		 */
		final String name;
		final Vector itemNames = new Vector();
		final Vector itemShapes = new Vector();
		/**
		 * Stays 0 until select sets it.
		 */
		int index;

		Choice(String name) {
			this.name = name;
		}

		public int getIndex() {
			return index;
		}

		void add(String item, Shape3D shape) {
			// Shapes with an equal item name join the same list, and first appearance fixes a
			// variant's index.
			int i = itemNames.indexOf(item);
			if (i < 0) {
				itemNames.add(item);
				itemShapes.add(new Vector());
				i = itemNames.size() - 1;
			}
			((Vector) itemShapes.get(i)).add(shape);
		}

		void select(int item) {
			index = item;
			// Every shape of every variant is set, so only the variant at item stays visible. An
			// item outside the range hides them all.
			for (int j = 0; j < itemShapes.size(); j++) {
				Vector list = (Vector) itemShapes.get(j);
				for (int k = 0; k < list.size(); k++) {
					((Shape3D) list.get(k)).setVisible(j == item);
				}
			}
		}
	}

	private final String name;
	private final SceneObject owner;
	private final String suffix;
	private final String element;
	private final String attribute;
	private final boolean colored;
	/**
	 * groups stays null until load runs. settings keeps the Config given to load, for saving
	 * later.
	 */
	private Vector groups;
	private Config settings;

	/**
	 * @param name name of the owner, for messages
	 * @param owner the object whose main model holds the groups
	 */
	public ChoiceModel(String name, SceneObject owner) {
		this(name, owner, "_color", "ColorShape", "color", true);
	}

	ChoiceModel(String name, SceneObject owner, String suffix, String element, String attribute, boolean colored) {
		this.name = name;
		this.owner = owner;
		this.suffix = suffix;
		this.element = element;
		this.attribute = attribute;
		this.colored = colored;
	}

	/**
	 * Reads the groups from the owner's main model and the chosen indices from settings (null:
	 * all 0, nothing saved), and shows the chosen variants. ModelFactory calls it once the main
	 * model is set; otherwise the first use does, without settings.
	 */
	public final void load(Config settings) {
		this.settings = settings;
		groups = new Vector();
		Shape3D[] shapes = owner.getMainModel().getShapes();
		for (int i = 0; i < shapes.length; i++) {
			String shapeName = shapes[i].getName();
			// Shapes with no name or without the suffix are not part of any group.
			if (shapeName == null || !shapeName.endsWith(suffix)) {
				continue;
			}
			String rest = shapeName.substring(0, shapeName.length() - suffix.length());
			// The group name is the text before the first underscore, so it never contains one. A
			// name with no underscore, a leading underscore or nothing after the underscore is
			// skipped.
			int cut = rest.indexOf('_');
			if (cut <= 0 || cut == rest.length() - 1) {
				continue;
			}
			// Example: "Body_Red_FF0000_color" gives rest "Body_Red_FF0000", cut 4 and item
			// "Red_FF0000".
			String item = rest.substring(cut + 1);
			if (colored) {
				// hex is the start of the text after the last underscore. For "Red_FF0000" it is
				// 4, and "FF0000" parses to 0xFF0000, which gives the colour (1, 0, 0).
				int hex = item.lastIndexOf('_') + 1;
				int rgb;
				try {
					rgb = Integer.parseInt(item.substring(hex), 16);
				} catch (NumberFormatException e) {
					System.out.println("No colour in shape " + shapeName + " of " + name);
					continue;
				}
				Appearance appearance = shapes[i].getAppearance();
				if (appearance != null) {
					Colorf color = new Colorf(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
					appearance.setColor(color);
					appearance.getMaterial(true).setDiffuseColor(color);
				}
				// With no underscore in item, hex is 0 and the colour text itself names the
				// variant. For example, "Body_00FF00_color" becomes item "#00FF00".
				item = hex == 0 ? "#" + item : item.substring(0, hex - 1);
			}
			find(rest.substring(0, cut)).add(item, shapes[i]);
		}
		// Saved indices are matched to groups by position. Groups are ordered by the first shape
		// of each group in getShapes order.
		int[] chosen = settings == null ? new int[0] : settings.getIntAttributes(element, attribute);
		for (int i = 0; i < groups.size(); i++) {
			Choice group = (Choice) groups.get(i);
			int item = i < chosen.length ? chosen[i] : 0;
			// A missing, negative or too-large saved index falls back to variant 0.
			group.select(item >= 0 && item < group.itemNames.size() ? item : 0);
		}
	}

	private Choice find(String groupName) {
		for (int i = 0; i < groups.size(); i++) {
			if (((Choice) groups.get(i)).name.equals(groupName)) {
				return (Choice) groups.get(i);
			}
		}
		Choice group = new Choice(groupName);
		groups.add(group);
		return group;
	}

	/** @return the groups; empty while the owner has no main model */
	private Vector groups() {
		// Any getter may trigger the first load, which runs without settings, so nothing can be
		// saved afterwards.
		if (groups == null && owner.getMainModel() != null) {
			load(null);
		}
		// While there is no main model, each call returns a new empty Vector and groups stays
		// null.
		return groups == null ? new Vector() : groups;
	}

	private Choice group(int i) {
		return (Choice) groups().get(i);
	}

	public final int getGroupCount() {
		return groups().size();
	}

	public final String getGroupName(int i) {
		return group(i).name;
	}

	/** @return the id getItemCount and getItemName take: the position */
	public final int getGroupId(int i) {
		return i;
	}

	public final int getItemCount(int id) {
		return group(id).itemNames.size();
	}

	public final String getItemName(int id, int j) {
		return (String) group(id).itemNames.get(j);
	}

	public final int getSelectedIndex(int i) {
		return group(i).index;
	}

	/** The chosen indices as SceneObject.parseAppearance reads them: "&option:0:item0:1:item1...", "" without groups. */
	public final String encode(String option) {
		String pairs = "";
		for (int i = 0; i < getGroupCount(); i++) {
			// Example with option "color", group 0 at index 2 and group 1 at index 0:
			// "&color:0:2:1:0".
			pairs += ":" + i + ":" + getSelectedIndex(i);
		}
		return pairs.length() == 0 ? "" : "&" + option + pairs;
	}

	/**
	 * Chooses variant item of group g; with save (the pilot's own choice), all chosen indices go to
	 * the settings file and a session is told.
	 *
	 * @throws IndexOutOfBoundsException for an unknown group or item
	 */
	public final void applySelection(int g, int item, boolean save) {
		Choice group = group(g);
		if (item < 0 || item >= group.itemNames.size()) {
			throw new IndexOutOfBoundsException("No item " + item + " in group " + group.name + " of " + name);
		}
		group.select(item);
		if (save && settings != null) {
			// Choice implements Shape, so every group is passed with its chosen index, not only
			// the changed one.
			save(settings, (Shape[]) groups.toArray(new Shape[groups.size()]));
		}
		// The session is told even when no settings exist to save into.
		if (save) {
			LicenseChecker.getInstance().localHelicopterChanged();
		}
	}

	/** Same as applySelection. */
	public final void setChoice(int g, int item, boolean save) {
		applySelection(g, item, save);
	}

	/** Writes the chosen indices into the settings file. */
	void save(Config config, Shape[] chosen) {
		config.setColorShapes(chosen);
	}
}
