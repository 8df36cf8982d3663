package app.settings;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import app.scene.Shape;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Holds one XML settings file as a JDOM document. Reads and writes go through the children of
 * root. If the file cannot be read, it starts from an empty "project" root, so every getter still
 * has a root to ask.
 */
public class XmlConfig {
	private Document doc = null;
	
	protected Element root = null;
	
	private String filePath;

    /**
     * 
     * @param path the path of the file
     */
    public XmlConfig(String path) {
        // Stored before reading, so save() writes to this path even when the file could not be
        // read.
        filePath = path; 
		SAXBuilder saxbuilder = new SAXBuilder();
        saxbuilder.setIgnoringElementContentWhitespace(true);
        // do not resolve external entities of the read document
        saxbuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxbuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        
        try (FileReader filereader = new FileReader(new File(path))) {
            doc = saxbuilder.build(filereader);
            root = doc.getRootElement();
        } catch(JDOMException e) {
        	System.out.println("Problems with the xml document "  + path);
        } catch(IOException ioexception) {        	
        } catch(Exception exception) {
            System.out.println("Problems whith the xml document " + path);
        }
        
        // doc stays null when the file is missing, unreadable or not well-formed. In that case an
        // empty "project" document takes its place and every getter returns its default.
        if(doc == null) {
            saxbuilder.setIgnoringElementContentWhitespace(true);
            doc = new Document();
            root = new Element("project");
            doc.setRootElement(root);
        }
    }
    
    protected final void setDocument(Document document) {
        doc = document;
        root = doc.getRootElement();
    }
    
	/**
     * Get the float value of the tag of the given name.
     * 
     * @param tagName
     * @param reportMissing
     * @return default Value if the tag was not found
     */
    public final float getFloat(String tagName, boolean reportMissing, float defaultValue) {
        // getChild gives null for an absent tag. The NullPointerException and a
        // NumberFormatException both land in the catch, so a missing tag and bad text both yield
        // defaultValue.
        Element element = root.getChild(tagName);
        try {
            return Float.parseFloat(element.getValue().trim());   
        } catch (Exception ex) {
            if (reportMissing) {
                reportMissingTag(tagName);
            }
            return defaultValue;
        }
    }
     
    /**
     * Get the int value of the tag of the given name.
     * 
     * @param tagName
     * @param reportMissing
     * @return default Value if the tag was not found
     */
    public final int getInt(String tagName, boolean reportMissing, int defaultValue) {
    	Element element;
        try {
            element = root.getChild(tagName);
            return Integer.parseInt(element.getValue() .trim());
        } catch (Exception ex) {
            if (reportMissing) {
                reportMissingTag(tagName);
            }
            return defaultValue;
        }
    }
    
    /**
     * Get the long value of the tag of the given name.
     * 
     * @param tagName
     * @param reportMissing
     * @return default Value if the tag was not found
     */
    public final long getLong(String tagName, boolean reportMissing, long defaultValue) {
    	// A missing tag and bad text both give defaultValue here.
    	Element element;
        try {
            element = root.getChild(tagName);
            return Long.parseLong(element.getValue().trim());
        } catch (Exception ex) {
            if (reportMissing) {
                reportMissingTag(tagName);
            }
            return defaultValue;
        }
    }

    /**
     * Get the string value of the tag of the given name.
     * 
     * @param tagName
     * @param defaultValue
     * @param reportMissing
     * @return default Value if the tag was not found
     */
    public final String getString(String tagName, boolean reportMissing, String defaultValue) {
    	Element element;
        try {
            element = root.getChild(tagName);
            // A present but empty tag returns "", not defaultValue. Only an absent tag reaches the
            // catch.
            return element.getValue().trim();
        } catch (Exception ex) {
            if (reportMissing) {
                reportMissingTag(tagName);
            }
            return defaultValue;
        }
    }

    /**
     * Get the boolean value of the tag of the given name.
     * 
     * @param tagName
     * @return -1 if the tag was not found, 0 if it was found and the value was "false", 1 if it was found and the value was "true"
     */
    public final int getBooleanFlag(String tagName) {
    	// parseBoolean does not throw. Any text but "true" (any case) gives 0, so -1 comes only
    	// from an absent tag.
    	Element element= root.getChild(tagName);
        try {           
        	if (Boolean.parseBoolean(element.getValue().trim()))
                return 1;
            else
                return 0;            
        } catch (Exception ex) {
            return -1;
        }
    }
    
    /**
     * Get the boolean value of the tag of the given name.
     * 
     * @param tagName
     * @param defaultValue
     * @return default Value if the tag was not found
     */
    public final boolean getBoolean(String tagName, boolean defaultValue) {
    	// defaultValue is used only for an absent tag. Text such as "yes" gives false.
    	Element element = root.getChild(tagName);
    	try {
        	return Boolean.parseBoolean(element.getValue().trim());
        } catch (Exception ex) {
            return defaultValue;
        }
    }
    
    
    /**
     * Get the array of float values of type float
     * from the tag of the given name.
     * 
     * @param tagName
     * @param separator
     * @param reportMissing
     * @return {0, 0, 0} if the tag was not found
     */
    public final float[] getFloatArray(String tagName, String separator, boolean reportMissing) {
        // Only an absent tag gives the three zeros. A token that is not a float throws out of this
        // method, because parsing is outside the try.
        Vector<Float> vector = new Vector<Float>();
        Element element = root.getChild(tagName);
        String text = null;
        try {
            text = element.getValue();
        } catch(Exception exception) {
            if(reportMissing)
                reportMissingTag(tagName);
            return new float[] {
                0.0F, 0.0F, 0.0F
            };
        }        
        // separator is a set of delimiter characters, and empty tokens are skipped. For example,
        // "1.0, 2.5,,3" with "," gives {1.0, 2.5, 3.0}, and empty text gives a zero-length array.
        for(StringTokenizer stringtokenizer = new StringTokenizer(text, separator); stringtokenizer.hasMoreTokens(); vector.add(Float.valueOf(Float.parseFloat(stringtokenizer.nextToken().trim()))));
        
        int i = vector.size();
        float values[] = new float[i];
        for (int j = 0; j < i; j++) {
            values[j] = vector.elementAt(j);
        }
        return values;
    }

    /**
     * Get the array of int values
     * from the tag of the given name.
     * 
     * @param tagName
     * @param separator
     * @return null if the tag was not found
     */
    public final int[] getIntArray(String tagName, String separator) {
        return readIntArray(tagName, separator, true, null);
    }
    
    /**
     * Same as getIntArray, but an absent tag gives defValue instead of null.
     */
    public final int[] getIntArrayOrDefault(String tagName, String separator, int[] defValue) {
    	return readIntArray(tagName, separator, true, defValue);
    }

    /**
     * Get the array of int values
     * from the tag of the given name.
     * The missing tag is always reported.
     * 
     * @param tagName
     * @param separator
     * @param reportMissing
     * @return defValue if the tag was not found
     */
    private int[] readIntArray(String tagName, String separator, boolean reportMissing, int[] defValue) {
        // An absent tag returns defValue, which may be null. A non-integer token throws
        // NumberFormatException to the caller.
        Vector<Integer> vector = new Vector<Integer>();
        Element element = null;
        String text = null;
        try {
            element = root.getChild(tagName);
            text = element.getValue();
        } catch(Exception exception) {
            reportMissingTag(tagName);
            return defValue;
        }        
        for(StringTokenizer stringtokenizer = new StringTokenizer(text, separator); stringtokenizer.hasMoreTokens(); vector.add(Integer.parseInt(stringtokenizer.nextToken().trim())));
        int i = vector.size();
        int values[] = new int[i];
        for(int j = 0; j < i; j++)
            values[j] = ((Integer) vector.elementAt(j));
        return values;
    }

    private void reportMissingTag(String tagName) {
        System.err.println("Couldn't find tag \"" + tagName + "\" in file \"" + filePath + "\"");
    }
      
    /**
     * Overwrites the whole file with pretty-printed XML. A write failure is only printed, so
     * callers cannot tell that it failed.
     */
    public final void save() {
        try {
            File file = new File(filePath);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            try (FileWriter filewriter = new FileWriter(file)) {
                XMLOutputter xmloutputter = new XMLOutputter(Format.getPrettyFormat());
                xmloutputter.output(doc, filewriter);
            }
        }
        catch(IOException ioexception) {
        	System.out.println("Problems writing file" + filePath);
        }
    }
    
	public final void setValue(String tagName, String value) {
        Element element;        
		// Only the first child with this name is changed. Otherwise a new child is appended at the
		// end. Nothing reaches disk until save().
		if ((element = root.getChild(tagName)) != null) {            
			element.setText(value);
        } else {
            element = new Element(tagName);
            root.addContent(element);
            element.setText(value);
        }
    }
	
	public final void setColorShapes(Shape[] shapes) {
		List list;
        Element element;
        // The count of ColorShape elements must equal the number of shapes, or nothing is changed
        // or saved. The i-th element in document order gets the index of the i-th shape. Unlike
        // setValue, this saves at once.
        if ((list=root.getChildren("ColorShape")).size() != shapes.length) {
        	System.out.println("Problems in ColorShape");
            return;
        }        
        int size = shapes.length;
        
        for (int i = 0; i < size; i++) {
        	element = (Element)(list.get(i));         	
        	element.setAttribute("color",  "" + shapes[i].getIndex());	
        }        
		save();
	}
	
	public final void setTextureShapes(Shape[] shapes) {
		List list;
        Element element;
        // Same rule as setColorShapes: a count mismatch leaves the document and the file
        // untouched.
        if ((list=root.getChildren("TextureShape")).size() != shapes.length) {
        	System.out.println("Problems in TextureShape");
            return;
        }
        
        int size = shapes.length;        
        for (int i = 0; i < size; i++) {
        	element = (Element)(list.get(i));
        	element.setAttribute("texture", "" + shapes[i].getIndex());	
        }        
		save();
	}
	
	/**
     * Set the value of an element in the application's Properties.
     * A newly created element is marked as not editable.
     * 
     * @param tagName The logical name for the Property
     * @param value The value to set for the Property
     * @param immutable not used
     */
	public final void setEditableValue(String tagName, String value, boolean immutable) {
        Element element;
        // An existing element keeps whatever "edit" attribute it had. Only a newly created one
        // gets edit="no".
        if ((element = root.getChild(tagName)) != null) {
            element.setText(value);
        } else {
            element = new Element(tagName);
            root.addContent(element);
            element.setText(value);   
        	element.setAttribute("edit", "no");
        }
    }
	
	/**
     * Set the value of an element in the application's Properties.
     * 
     * @param tagName The logical name for the Property
     * @param value The value to set for the Property
     */
    public final void setInt(String tagName, int value) {    	
    	setValue(tagName, Integer.toString(value));
    }
    
    /**
     * Set the value of an element in the application's Properties.
     * 
     * @param tagName The logical name for the Property
     * @param value The value to set for the Property
     */
    public final void setBoolean(String tagName, boolean value) {
    	if (value == true) setValue(tagName, "true");
    	else setValue(tagName, "false");    		
    }
    
    /**
     * Always appends, even when the tag already exists. The getters then read only the first one.
     * firstAttribute and secondAttribute are attribute names, and their values are "true" or "false".
     */
    protected final void addEntry(String tagName, String value, String firstAttribute, boolean firstValue, String secondAttribute, boolean secondValue) {
        Element element = new Element(tagName);
        root.addContent(element);
        element.setText(value);
        element.setAttribute(firstAttribute, "" + firstValue);
        element.setAttribute(secondAttribute, ""+ secondValue);
    }
    
    protected boolean hasTag(String tagName) {
        Element element;
        if ((element = root.getChild(tagName)) == null) {
            return false;
        } 
        return true;
    }
    
    /**
     * Removes all children but keeps the root element. The file changes only on the next save().
     */
    public final void clear() {
        root.removeContent();
    }
}
