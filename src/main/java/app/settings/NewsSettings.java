/*
 * Keeps the program's news in NewsSettings.xml and replaces it with the server's news document
 * when the server's date is later than the local one. getInstance creates a single instance. Its
 * constructor reads the local Year, Month and Day, asks the server, and on a newer server date
 * swaps the document in and saves it. getNewsEntries then turns the NewsEntry elements of the
 * current document into NewsEntry objects, choosing German or French text when Localizer asks for
 * it, sorts them with NewsComparator and caches the list.
 */
package app.settings;

import java.io.StringReader;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import app.demo.session.AppContext;
import app.dialog.FileTools;
import app.locale.Localizer;

/**
 * Reads the news from the local NewsSettings.xml.
 * Checks the date there against that of the server.
 * Creates a sorted news list.
 *
 */
public final class NewsSettings extends XmlConfig {
	
    /**
     * Local news date, read once in the constructor and compared part by part with the server's
     * date.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Built lazily by getNewsEntries and reused afterwards, so the list reflects the document as
     * it was at the first call.
     */
    private Vector newsEntries = null;
	private static NewsSettings instance = null;
	/**
	 * True only when this run replaced the local news with the server's.
	 */
	private boolean newsUpdated = false;
    
    private NewsSettings(AppContext appContext)  {
		super(app.paths.ResourcePaths.getApplicationPath() + "NewsSettings.xml");
		year = getInt("Year", false, 2010);
		month = getInt("Month", false, 2);
		day = getInt("Day", false, 1);
        
		// The file is saved only when the server document is newer. Otherwise the local file is
		// left as it was.
		if(checkRemoteNews(appContext)){
			  save();
			  newsUpdated = true; 
		      }
    }
    
    /**
     * Returns false and keeps the local document if building the request, reaching the server,
     * parsing the reply or reading its Year, Month and Day as integers fails. A missing child
     * element gives null, and the resulting exception is caught the same way.
     */
    private boolean checkRemoteNews(AppContext appContext) {
        // read from server
        Document serverNewsDocument = null;
        try {
        	String versionMarker = appContext.getVersionMarker().trim();
        	// The version marker and the OS name are each passed through FileTools.encode and
        	// toParameterString before they go into the query string.
        	versionMarker =FileTools.toParameterString(FileTools.encode(versionMarker)); 
        	SAXBuilder jdomBuilder = new SAXBuilder();
        	// External entities are switched off, and any entity reference resolves to empty text,
        	// so the reply cannot make the parser read other resources.
        	jdomBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	jdomBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	jdomBuilder.setEntityResolver(new EntityResolver() {
        		public InputSource resolveEntity(String publicId, String systemId) {
        			return new InputSource(new StringReader(""));
        		}
        	});
        	
        	String osString = System.getProperty("os.name").trim();
        	osString =FileTools.toParameterString(FileTools.encode(osString)); 
        	URL url = new URL("http://news.updates.example/news.php?name="+versionMarker+"&os="+osString);
			serverNewsDocument = jdomBuilder.build(url);
		} catch (Exception e) {
			return false;  // the server news are no error
		}
        int serverYear = 0;
        int serverMonth = 0;
        int serverDay = 0;
		try {
			Element serverNewsRoot = serverNewsDocument.getRootElement();
			Element yearNode = serverNewsRoot.getChild("Year");
			serverYear = Integer.parseInt( yearNode.getValue().trim());
			Element monthNode = serverNewsRoot.getChild("Month");
			serverMonth = Integer.parseInt( monthNode.getValue().trim());
			Element dayNode = serverNewsRoot.getChild("Day");
			serverDay = Integer.parseInt( dayNode.getValue().trim());
		} catch (Exception e) {
			return false;
		}
		
		boolean newVersion = false;
		
		// Compares year, then month, then day. Only a strictly later server date counts as new, so
		// an equal date returns false.
		if(serverYear < year){
			newVersion = false;
		}
		else if (serverYear > year){
			newVersion = true;
		}
		else{  // serverYear == year
			  if (serverMonth < month) {
				  newVersion = false;
			  } else {
				  if (serverMonth > month) {
					  newVersion = true;
				  } else  //  same month
				  	 {
					  if(serverDay <= day)  { 
						            newVersion = false;
					  		        } else{    
					  		        newVersion = true;
					  		               }
				  	 }
			  }	
		}
		
	    if(newVersion == false) {  // nothing new  -> do nothing
				 return false;
		}
	    else{   // there's something new -> save as xml
	    	     // The server document replaces the local one in memory, and the constructor saves
	    	     // it afterwards.
	    	     setDocument(serverNewsDocument);
	    	   }
		return true;
	}
	

	
	/**
	 * Creates the instance on the first call only. Later calls ignore their argument and return
	 * the same object, so the server is asked at most once per instance.
	 */
	public static NewsSettings getInstance(AppContext appContext)
	{
		if (instance == null)
			{ 
			instance = new NewsSettings(appContext);
			}

		return instance;

	}
	
	public final boolean isNewsUpdated() {
        return newsUpdated;
    }
    

	/**
	 * Skips, with a printed message, any entry that lacks Year, Month, Day or Text or has a
	 * non-numeric date part. Localized Text or WWW replaces the default only when it is present.
	 * If WWW itself is missing, the link stays empty and the localized links are not tried.
	 */
	public final Vector getNewsEntries() {	
		
		if (newsEntries == null){
			newsEntries = new Vector();
			List newsList = root.getChildren("NewsEntry");
			for (  Iterator iterator = newsList.iterator(); iterator.hasNext(); ) 
	        {
				Element NewsEntryElement = (Element) iterator.next();
	        	NewsEntry newsEntry = new NewsEntry(this);
	        	try{
					newsEntry.year =Integer.parseInt(NewsEntryElement.getChild("Year").getValue());
					newsEntry.month =Integer.parseInt(NewsEntryElement.getChild("Month").getValue());
					newsEntry.day =Integer.parseInt(NewsEntryElement.getChild("Day").getValue());
					newsEntry.text = new String(NewsEntryElement.getChild("Text").getValue());
					
					if( Localizer.getInstance().isGerman() )
		            {
		                try {
		                	newsEntry.text = NewsEntryElement.getChild("GermanText" ).getValue();	
		                    } catch (Exception ex) {
		                    // nothing
		                                            }
		            }
					
					// This check runs after the German one, so if both report true, the French
					// text is kept.
					if( Localizer.getInstance().isFrench() )
		            {
		                try {
		                	newsEntry.text = NewsEntryElement.getChild("FrenchText" ).getValue();	
		                    } catch (Exception ex) {
		                    // nothing
		                                            }
		            }
					
					newsEntry.www = "";
					try {
						newsEntry.www = NewsEntryElement.getChild("WWW").getValue();
						
						if( Localizer.getInstance().isGerman() ){
			                try {	
			                	newsEntry.www = NewsEntryElement.getChild("GermanWWW" ).getValue();
			                    } catch (Exception ex) {
			                           // nothing
			                                            }
			            }
						
						if( Localizer.getInstance().isFrench() ){
			                try {	
			                	newsEntry.www = NewsEntryElement.getChild("FrenchWWW" ).getValue();
			                    } catch (Exception ex) {
			                           // nothing
			                                            }
			            }
						
						} catch (Exception e2) {
						// nothing
						}
					
					newsEntries.add(newsEntry);
					}
	        	catch (Exception ex2) {
				System.out.println("Problems parsing news");
				}
			}
			// Sorted once with NewsComparator, in whatever order that comparator defines, before
			// the list is cached.
			Collections.sort(newsEntries, new NewsComparator(this));
		}
		return newsEntries;
	}
	
}
