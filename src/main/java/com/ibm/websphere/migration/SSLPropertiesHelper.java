package com.ibm.websphere.migration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * The SSLPropertiesHelper supports the WAS QND environment ssl.client.props file
 * file. The main method is the parseFile() method. The general flow is.
 *     SSLPropertiesHelper shp = new SSLPropertiesHelper(new File(CONFIG_ROOT + "/cells/myCell/server/dmgr/ssl.client.props"));
 *     
 *     // make changes to the contents of the file.
 *     
 *     FileOutputStream fos = new FileOutputStream(new File(CONFIG_ROOT + "/cells/myCell/server/dmgr/ssl.client.props"));
 *     shp.saveFile(fos);
 *     
 * <p>
 * The ssl.client.props file contains 1 or more alias sections. The following is a sample ssl.client.props
 * file (note the actual file is concantenated vertically instead of one long string). The
 * example is formatted to clarify what constitutes properties and values tied to an alias.
 * From this example, the default alias is "AliasB", because it is the alias in the "com.ibm.ssl.defaultAlias"
 * property of the "global properties" section, and "AliasA" is the first occurring alias in
 * the file.
 * <pre>
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.keyStore=${USER_INSTALL_ROOT}/etc/plugin-key.jks
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.keyStorePassword=WebAS
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.keyStoreType=JKS
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.trustStore=${USER_INSTALL_ROOT}/etc/plugin-key.jks
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.trustStorePassword=WebAS
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.trustStoreType=JKS
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.defaultAlias=AliasB
 * 
 * &nbsp;&nbsp;&nbsp;&nbsp;#SSL Additional Properties
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.performURLHostNameVerification=false
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.alias=AliasA
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.keyStore=Key Store File
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.keyStorePassword=AAAA
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.keyStorePasswordEncoded=false
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.keyStoreType=JKS
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.trustStore=Trust Store File
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.trustStorePassword=BBBB
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.trustStorePasswordEncoded=false
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.trustStoreType=JKS
 * 
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.alias=AliasB
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.keyStore=Key Store File
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.keyStorePassword=CCCC
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.keyStorePasswordEncoded=false
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.keyStoreType=JKS
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.trustStore=Trust Store File
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.trustStorePassword=DDDD
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.trustStorePasswordEncoded=false
 * &nbsp;&nbsp;&nbsp;&nbsp;com.ibm.ssl.trustStoreType=JKS
 * 
 * </pre>
 * 
 * <p>
 * What can be seen here is that within ssl.client.props there are "global" properties and there
 * are "alias" sections. The SSLPropertiesHelper parses out these sections making it easy to
 * access the property values tied to a particular alias. The helper can be in a state that can show
 * the contents of ssl.client.props with any changes that may have been made to the properties. The
 * following snippet show a section of code that could be used to create a local ssl.client.props file
 * that has the same property values/settings as maintained in ssl.client.props in the WAS QND config tree.
 * You can alter all of the values of ssl.client.props prior to saving it back out, but the helper always
 * saves the ssl.client.props file in the same format and only alters the property values -- the format is
 * the same.
 * 
 * <pre>
 * &nbsp; SSLPropertiesHelper shp = null;
 * &nbsp; try {
 * &nbsp;     shp = new SSLPropertiesHelper(wasConfigPropsFile);
 * &nbsp; } catch (FileNotFoundException fnfe) {
 * &nbsp;	   // no ssl.client.props file to load
 * &nbsp; } catch (IOException ioe) {
 * &nbsp;      throw new RuntimeException(ioe);
 * &nbsp; }	
 * &nbsp; FileOutputStream fos = null;
 * &nbsp; try {
 * &nbsp; 	fos = new FileOutputStream(new File("/tmp/myclientprops"));
 * &nbsp;    shp.saveFile(fos);
 * &nbsp; } catch (Exception e) {
 * &nbsp;    fos.close();
 * &nbsp; }
 * </pre>
 * <p>
 * As described above, you can alter the "global" properties and alias sections with 2 methods (other methods will
 * work, but these are the ones specifically intended for client alteration). After you alter the "global" properties
 * and the alias sections you can fetch the contents back from the helper itself. Calling the getXXXAsString() methods
 * return single strings that contents with newlines. They can be written to File/PrintWriters and works out if 
 * you have to inspect/alter a file issue for yourself.
 * 
 * 
 * Methods to alter contents.
 * <pre>
 *    com.ibm.websphere.migration.SSLPropertiesHelper.setGlobalProperty(String, String);
 *    com.ibm.websphere.migration.SSLPropertiesHelper.setAlias(String, Properties);
 * </pre>
 * 
 * Methods to fetch contents after alterations.
 * <pre>
 *    String getGlobalPropertiesAsString();
 *    String getAliasPropertiesAsString(String);
 * </pre>
 * 
 */
public class SSLPropertiesHelper {
	/** string used for newline to platform dependent string */
	public static  String newline = System.getProperty("line.separator"); //$NON-NLS-N$
	private final static String COMMENT_CHAR = "#"; //$NON-NLS-N$
	
	/** Property key that designates the alias that for providing the default credentials */
	public static String DEFAULTALIASKEY = "com.ibm.ssl.defaultAlias";
	/** Property key that designates an alias */
    public static String ALIASKEY = "com.ibm.ssl.alias";
    
	public static String JAVAX_KEYSTORE_PROPERTY = "javax.net.ssl.keyStore";
	public static String JAVAX_TRUSTSTORE_PROPERTY = "javax.net.ssl.trustStore";
	public static String JAVAX_TRUSTSTOREPASSWORD_PROPERTY = "javax.net.ssl.trustStorePassword";
	public static String JAVAX_KEYSTOREPASSWORD_PROPERTY = "javax.net.ssl.keyStorePassword";
	public static String JAVAX_KEYSTORE_TYPE_PROPERTY = "javax.net.ssl.keyStoreType";
	public static String JAVAX_TRUSTSTORE_TYPE_PROPERTY = "javax.net.ssl.trustStoreType";
	
	/** Property key for the value of a keystore property */
	public static String KEYSTORE_PROPERTY = "com.ibm.ssl.keyStore";
	/** Property key for the value of a truststore property */
	public static String TRUSTSTORE_PROPERTY = "com.ibm.ssl.trustStore";
	/** Property key for the value of a keystore password property */
	public static String KEYSTORE_PASSWORD_PROPERTY = "com.ibm.ssl.keyStorePassword";
	/** Property key for the value of a truststore password property */
	public static String TRUSTSTORE_PASSWORD_PROPERTY = "com.ibm.ssl.trustStorePassword";
	/** Property key for the value of a key store type */
	public static String KEYSTORE_TYPE_PROPERTY = "com.ibm.ssl.keyStoreType";
	/** Property key for the value of the trust store type */
	public static String TRUSTSTORE_TYPE_PROPERTY = "com.ibm.ssl.trustStoreType";
	
	
	/** If one wanted to create a regex pattern for each alias -- i.e. "^com.ibm.ssl\\.*\\.alias=" + propertyEqualsAnything. */
	protected static String propertyEqualsAnything = ".*$"; //$NON-NLS-N$
	/** This corresponds to any of WAS's config space variables like ${wasupdateRoot} and ${USER_INSTALL_ROOT} */
	public static String WASVariableOpen =  "${";
	public static String WASVariableClose =  "}";

	/**
	 * Maps an alias name to its Properties, both for aliases parsed from the file and aliases
	 * added with setAlias. HashMap iteration order is not file order.
	 */
	Map<String, Properties> _sslAliases = new HashMap<String, Properties>();
	Properties _globalProperties = new Properties();

	/** The whole ssl.client.props contents */
	StringBuffer _sslContents;
	
	/**
	 * Aliases in file order, followed by any added later with setAlias. saveFile writes the alias
	 * sections in this order.
	 */
	Vector<String> _aliasOrder = new Vector<String>();
	/**
	 * Offset in _sslContents where each parsed alias line starts. Only aliases read from the file
	 * have an offset. _sslContents is never edited after loading, so the offsets stay valid.
	 */
	Map<String, Integer> _aliasIndexesIn_sslContents = new HashMap<String, Integer>();
	
	/**
	 * Loads the specified file and splits the file into alias and global properties
	 * sections. 
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 * @see #parseFile()
	 * @param f ssl.client.props being loaded
	 */
	public SSLPropertiesHelper(File f) throws FileNotFoundException, IOException {
		// The file is read fully and closed before parsing. Parsing works only on _sslContents.
		FileInputStream fis = new FileInputStream(f);
		loadFile(fis);
		fis.close();
		parseFile();
	}

	/**
	 * For those that may already have a handle to the input stream instead of the
	 * actual file.
	 * @param is InputStream of ssl.client.props being loaded
	 */
	public SSLPropertiesHelper(InputStream is) throws IOException {
		// The stream is read to its end but left open for the caller to close.
		loadFile(is);
		parseFile();
	}
	
	/**
	 * Loads the entire ssl.client.props file purely as a large string. No editing.
	 * @param is stream of ssl.client.props
	 * @throws IOException
	 */
	private void loadFile(InputStream is) throws IOException {
		_sslContents = new StringBuffer(1024);
		byte[] ba = new byte[1024];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
		// Reads until read() returns -1. The whole content is then decoded at once with the
		// platform default charset.
		int bytesRead = is.read(ba);
		while (bytesRead != -1) {
			bytes.write(ba, 0, bytesRead);
			bytesRead = is.read(ba);
		}
		_sslContents.append(new String(bytes.toByteArray()));
	} 

	/**
	 * The properties that precede the first alias in ssl.client.props. Text
	 * is returned including all formatting and comments.
	 * @return String representation
	 */
	protected String getGlobalPropertiesAsString() {
		if (_aliasIndexesIn_sslContents.isEmpty()) {
			// no alias was read from the file (any in _aliasOrder were added later), so return the
			// whole thing
			return _sslContents.toString();
		} else {
			// The first entry of _aliasOrder is the first alias parsed from the file, and the
			// global section ends where its alias line starts.
			int endPt = _aliasIndexesIn_sslContents.get(_aliasOrder.get(0)).intValue();
			return _sslContents.substring(0, endPt);
		}
	}

	/**
	 * Gets the raw string contents of an alias section. Text returned
	 * includes all formatting and comments.
	 * @param alias
	 * @return String representation of the alias's properties
	 */
	protected String getAliasPropertiesAsString(String alias) {
		if (_aliasIndexesIn_sslContents.containsKey(alias)) {
			int beginPt = _aliasIndexesIn_sslContents.get(alias).intValue();
			int endPt = _sslContents.length();		// return to end of file unless otherwise overrridden below
			// Aliases added by setAlias come after all parsed ones in _aliasOrder and have no
			// offset. So when the next entry lacks one, the section runs to the end of the file.
			int i = _aliasOrder.indexOf(alias) + 1;
			if ((i < _aliasOrder.size())) {
				String nextAlias = _aliasOrder.get(i);
				if (_aliasIndexesIn_sslContents.containsKey(nextAlias)) {
					endPt = _aliasIndexesIn_sslContents.get(nextAlias).intValue();
				} 
			}
			return _sslContents.substring(beginPt, endPt);
		}
		// Unknown or newly added aliases have no original text. updateSection then builds the
		// section only from the stored properties.
		return "";
	}
	
	public void saveFile(OutputStream os)
	    throws IOException
	  {
	    if(_sslContents ==null)
	      throw new IllegalStateException("SSLPropertiesHelper: safeFile called before load occured");

	    // setup and write global props, overwrite alias keys value
	    os.write(updateSection(writeToBuffer(_globalProperties),getGlobalPropertiesAsString(),_globalProperties).getBytes());

	    // write out each alias section
	    for (Iterator iter = _aliasOrder.iterator(); iter.hasNext();) {
	    	String alias = (String) iter.next();
		    os.write(updateSection(writeToBuffer(getPropertiesForAlias(alias)),getAliasPropertiesAsString(alias),getPropertiesForAlias(alias)).getBytes());
	    }
	  }
	
	/**
	 * To parse the key value pairs from an alias section of the file, we construct a regex.
	 * patter
	 * @param key property key
	 * @return the pattern of regex for matching the key's line
	 */
	protected static String getPatternForKey(String key) {
		// Pattern.quote makes the dots literal, and with MULTILINE the anchors match one whole
		// line. Only a line with the key at column one directly followed by "=" matches; "key =
		// value" or an indented key does not.
		return "^" + Pattern.quote(key)+ "=.*$";
	}
	protected String updateSection(String buffer, String originalText, Properties props) throws IOException {
		//	only overwrite key that we know exists inside the original text
	    Vector alone = new Vector();
	    String oText = originalText;
	    // Only keys present in props are rewritten. Each new line is taken from the store()
	    // output, so its value carries the escaping that Properties.load undoes.
	    for(Iterator keyIter=props.keySet().iterator(); keyIter.hasNext();){
	      Object oKey = keyIter.next();
	      String aKey= oKey.toString(); // convert to string
	      Pattern pOldText = Pattern.compile(getPatternForKey(aKey),Pattern.MULTILINE);
	      Matcher mOldText = pOldText.matcher(buffer);
	      // The buffer comes from these same props, so a miss means store() escaped characters in
	      // the key itself, such as a space or colon.
	      if (!mOldText.find(0)) {
	    	  throw new IllegalArgumentException("Key " + aKey + " not found in original text");
	      }
	      String goodVal = mOldText.group();
		  Matcher m2 = pOldText.matcher(oText);

		  if(m2.find()) {
			  // Every line for this key in the section gets the new line. quoteReplacement keeps
			  // "$" and "\" in values such as ${USER_INSTALL_ROOT} from being read as group
			  // references.
			  oText = m2.replaceAll(Matcher.quoteReplacement(goodVal));
		  }  else  {
			  // A missing alias key means the section is new and its original text is "". The
			  // alias line goes first so that parseFile finds the section start when the file is
			  // read again.
			  if(ALIASKEY.equals(oKey)){
				  oText = newline+goodVal+newline+oText;
			  } else{
				  alone.add(goodVal); // keys not in the original text are appended at the bottom
			  }
		  
		  }
	    }
	    if(alone.size()>0 ){
	      StringBuffer sb = new StringBuffer(128 * alone.size());
	      sb.append(newline).append(COMMENT_CHAR).append( "name=value pairs found in old file, but not in new file.");
	      for (Iterator iter = alone.iterator(); iter.hasNext();) {
			String element = (String) iter.next();
			sb.append(newline).append(element);
	      }
	      // The original text comes first, then the comment header and the new key lines.
	      sb.insert(0, oText);
	      oText = sb.toString();
	    }
	    return oText;
	  }

	
	/**
	 * Writes out the Properties using the store method so that we can load them as a string again. The alternate would be
	 * to use the list methods.
	 * @param props
	 * @return the string containing the properties (with a platform dependent line separator)
	 * @throws IOException
	 */
	protected static String writeToBuffer(Properties props) throws IOException{
	    ByteArrayOutputStream sw = new ByteArrayOutputStream() ;
	    props.store(sw, null);	    
	    // store() also writes a date comment line. It never reaches the output because only
	    // anchored key lines are taken from this buffer.
	    return new String(sw.toByteArray());
	}
	
	/**
	 * Parsing method that splits the ssl.client.props file into separate "alias" and "global" Property sets. 
	 * <p>
	 * The methods work by matching up the "com.ibm.ssl.alias" key from ssl.client.props. If it is found, it shows the
	 * beginning of an alias section. The code in this method first builds up the global Properties keyValue set
	 * up to the beginning of the first alias section. The last helper bit is the code that builds up an array with
	 * large string segments from each alias section.   
	 * @throws IOException
	 */
	private void parseFile() 
	  throws IOException
	{
		_sslAliases.clear();
		_aliasIndexesIn_sslContents.clear();
		_aliasOrder.clear();
		_globalProperties.clear();
		
		// Matches a line that starts exactly with "com.ibm.ssl.alias=". Each such line begins a
		// new alias section.
		String aliasPattern = "^" + Pattern.quote(ALIASKEY) + "=" + propertyEqualsAnything;

		Matcher m = Pattern.compile(aliasPattern, Pattern.MULTILINE).matcher(_sslContents);
		// With no alias line, the whole file is global and there are no aliases.
		if (!m.find(0)) {
			// first alias was not found
			loadPropertiesFrom(_sslContents.toString(), _globalProperties);
			return;
		}
		// if still exists, we found the first alias and there are global properties
		int previousSectionBegin = m.start();		// beginning of the first alias section
		// Global properties are everything before the first alias line.
		loadPropertiesFrom(_sslContents.substring(0, previousSectionBegin), _globalProperties);
		 
		
		int sectionBegin = previousSectionBegin;
		// Each section runs from one alias line to the start of the next. The alias name is read
		// from the section's own properties. A repeated name replaces the earlier map entry and
		// offset, but is listed again in _aliasOrder.
		while (m.find()) {
			// First find the existing alias
			sectionBegin = m.start();
			// load properties from previousSectionBegin ... sectionBegin for existing alias
			Properties aliasProps = loadPropertiesFrom(_sslContents.substring(previousSectionBegin, sectionBegin));
			// store the alias in the list of aliases
			_sslAliases.put(aliasProps.getProperty(ALIASKEY), aliasProps);
			// note the index of this alias section (end as previous) 
			_aliasIndexesIn_sslContents.put(aliasProps.getProperty(ALIASKEY), previousSectionBegin);
			_aliasOrder.add(aliasProps.getProperty(ALIASKEY));	// parallel accounting 
			previousSectionBegin = sectionBegin;
		}
		// The last section runs to the end of the file. With a single alias, sectionBegin still holds
		// the start of the first alias.
		Properties aliasProps = loadPropertiesFrom(_sslContents.substring(sectionBegin));
		_sslAliases.put(aliasProps.getProperty(ALIASKEY), aliasProps);
		_aliasIndexesIn_sslContents.put(aliasProps.getProperty(ALIASKEY), sectionBegin);	
		_aliasOrder.add(aliasProps.getProperty(ALIASKEY));	// parallel accounting	
		
	}

	/**
	 * Creates a Properties and loads it with the key value pairs in the provided string
	 * @param props String containing key/values
	 * @return a Properties with the key value loaded from the String
	 * @throws IOException
	 */
	public static Properties loadPropertiesFrom(String props) throws IOException  {
		return loadPropertiesFrom(props, new Properties());
	}
	
	/**
	 * Loads a provided Properties with the key value pairs in the provided string
	 * @param props String containing key/values
	 * @param loadInto Properties to load key/values into
	 * @return a Properties with the key value loaded from the String
	 * @throws IOException 
	 */
	public static Properties loadPropertiesFrom(String props, Properties loadInto) throws IOException {
		// The string is read as characters, so non-ASCII values stay as they were decoded. A key
		// given twice keeps its last value.
		loadInto.load(new StringReader(props));
		return loadInto;
	}
 

	
	/**
	 * Returns a Properties object that contains the Properties for the active Alias. 
	 * The active alias is the user specified alias if it exists, otherwise the alias
	 * named by the "com.ibm.ssl.defaultAlias" global property, otherwise any one of
	 * the known aliases.
	 * The active aliasID properties are then used to designate the key store location,
	 * truststore location, and password that will be used to authenticate a client to
	 * the server. Also if the value of the property contains "${" then an attempt to
	 * resolve properties defined in the global properties. (That emulates how WAS uses
	 * ssl.client.props)
	 * 
	 * @param userSpecifiedActiveAlias
	 * @return Properties containing the active alias
	 */
	public Properties resolveActiveAliasWithPreference(String userSpecifiedActiveAlias) {
		// Order of preference: the named alias, then the one named by com.ibm.ssl.defaultAlias,
		// then any alias, since HashMap order is unspecified. The result is null only when no
		// aliases exist.
		Properties activeAlias = getPropertiesForAlias(userSpecifiedActiveAlias);
		if (activeAlias == null) {
			// use default alias in file
			activeAlias = getPropertiesForAlias(getGlobalProperty(DEFAULTALIASKEY));
		}
		if (activeAlias == null) {
			// no default alias, so use the first alias in the key set
			Set aliases = _sslAliases.keySet();
			// flag if we have one
			if (aliases.size() > 0) {
				activeAlias = _sslAliases.get(aliases.iterator().next());
			} 
		}

		// if there are global properties and properties in the active alias
		// look for property values with "${" to indicate that they should be
		// substituted with values found in the global properties
		if ((_globalProperties != null) && (activeAlias != null)) {
			// Expanded values are written into the stored alias Properties itself. Later calls and
			// saveFile then see the expanded text instead of the ${...} form.
			for (Iterator aliasKeys = activeAlias.keySet().iterator(); aliasKeys.hasNext();) {
				String property = (String) aliasKeys.next();
				String oldVal = activeAlias.getProperty(property);
				String newVal = expandVariables(oldVal, _globalProperties);
				// getProperty returns null for non-String values, and those entries are left
				// unchanged.
				if ((oldVal != null) && (!oldVal.equals(newVal))) {
					// values have changed so we need to reset the property value
					activeAlias.setProperty(property, newVal);
				}
			}
		}
		return activeAlias;
	}	



	/** All of the global properties in the ssl.clien.props. These are the properties preceding
	 * the first alias definition. 
	 * @return the globalProperties
	 */
	public Properties getGlobalProperties() {
		return _globalProperties;
	}

	/**
	 * @param alias
	 * @return the properties of the alias, or null if it is unknown
	 */
	public Properties getPropertiesForAlias(String alias) {
			try {
				// Returns null for an unknown alias, including null.
				return _sslAliases.get(alias);
			} catch (Exception e) {
				return null;
			}
	}
	/**
	 * Gets the property value for an alias, so that, if it contains WAS variables such as ${nodeHost},
	 * the variable is expanded.
	 * @param alias alias whose property is being fetched
	 * @param propertyName property name whose value is being returned. 
	 * @return the expanded value of the property.
	 */
	public String getProperty_ExpandValue(String alias, String propertyName) {
		String propertyValue = null;
		if (_sslAliases.containsKey(alias)) {
			Properties props = _sslAliases.get(alias);
			if (props.containsKey(propertyName)) {
				propertyValue = props.getProperty(propertyName);
				// Only values containing '$' go through expansion; others are returned as stored.
				if (propertyValue.indexOf('$') > -1) {
					propertyValue = expandVariables(propertyValue,_globalProperties);
				}
			}
		}
		return propertyValue;
	}
	public String getGlobalProperty_ExpandValue(String propertyName) {
		String propertyValue = null;
		if (_globalProperties.containsKey(propertyName)) {
			propertyValue = _globalProperties.getProperty(propertyName);
			if (propertyValue.indexOf('$') > -1) {
				propertyValue = expandVariables(propertyValue,_globalProperties);
			}
		}
		return propertyValue;
	}
	public String getGlobalProperty(String propName) {
		return _globalProperties.getProperty(propName);
	}
	public Object removeGlobalProperty(String propName) {
		return _globalProperties.remove(propName);
	}
	public void setGlobalProperty(String key, String value) {
		// saveFile writes a key that was not in the loaded global text at the end of the global
		// section, under a comment header. A key removed with removeGlobalProperty still appears
		// in the saved file with its old line.
		_globalProperties.put(key, value);
	}
	public boolean containsGlobalKey(String key) {
		return _globalProperties.containsKey(key);
	}

	/**
	 * Add the alias to the list of aliases. Creating the Properties for the alias is a
	 * separate step. This method returns the created Properties for convenience. 
	 * @param aliasName
	 * @return the newly-created properties for the alias that was passed in.
	 */
	public Properties addAlias(String aliasName) {
		// The returned Properties is empty. saveFile writes only the keys it holds, so the caller
		// must set com.ibm.ssl.alias to aliasName. Without that line, the section reads back as
		// part of the one before it.
		Properties p = new Properties();
		setAlias(aliasName, p);
		return p;
	}

	/**
	 * Set the Properties for the alias.
	 * @param alias
	 * @param props
	 */
	public Properties setAlias(String alias, Properties props) {
		// Replacing an alias keeps its place in the order. The previous Properties, or null, is
		// returned.
		if (!_aliasOrder.contains(alias)) {
			_aliasOrder.add(alias);
		}
		return _sslAliases.put(alias, props);
	}
	
	/**
	 * @param alias
	 * @return true if the alias is known
	 */
	public boolean containsAlias(String alias) {
		return _sslAliases.containsKey(alias);
	}
	
	/**
	 * @return All of the aliases in the ssl.client.props. 
	 * 
	 */
	public String[] getAliasNames() {
		// Names come in HashMap order; file order is kept in _aliasOrder.
		return _sslAliases.keySet().toArray(new String[0]);
	}
	

	
	
	/**
	 * Replaces ${name} variables in the value with the matching context properties.
	 * Unknown variables are left as they are.
	 * @param property value to expand
	 * @param contextProperties properties used to resolve variables
	 * @return the expanded value
	 */
	public static String expandVariables(final String property, final Properties contextProperties) {
		// For example, "${USER_INSTALL_ROOT}/etc/key.jks" with USER_INSTALL_ROOT=/opt/was gives
		// "/opt/was/etc/key.jks". Substituted values are not expanded again.
		if (property == null) {
			return null;
		} else if (contextProperties == null) {
			return property;
		}
		
		int beginPosition = 0;
		int wp = property.indexOf(WASVariableOpen);

		StringBuffer propertyValue = new StringBuffer(property.length());
		// Without "${", the same string is returned unchanged.
		if (wp < 0) { // was no WAS variable
			return property;
		}
		while (wp != -1) {
			// text before variable
			propertyValue.append(property.substring(beginPosition, wp));
			// Kept at the "${" so that an unclosed variable and the rest of the text are copied as
			// they are at the end.
			beginPosition = wp;
			int varEnd = property.indexOf(WASVariableClose, beginPosition);
			if (varEnd < 0) {
				break;
			} else {
				// The name is the text up to the first "}" after "${".
				String variableName = property.substring(beginPosition	+ WASVariableOpen.length(), varEnd);
				String variableValue = contextProperties.getProperty(variableName);
				if (variableValue != null) { // if found a value for variable
					propertyValue.append(variableValue);
				} else {
					// An unknown variable is copied back with its braces.
					propertyValue.append(property.substring(beginPosition,
							varEnd + WASVariableClose.length()));
				}
				// set beginning point to after variable close text
				beginPosition = varEnd + WASVariableClose.length();
			}
			wp = property.indexOf(WASVariableOpen, beginPosition);

		}
		propertyValue.append(property.substring(beginPosition, property.length()));
		return propertyValue.toString();
	}

}
