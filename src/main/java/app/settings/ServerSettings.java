package app.settings;

import app.paths.ResourcePaths;

/** The ServerSettings class grants access to the settings file for the server.
 * The Singleton Pattern is used to make sure that only one instance of this
 * class is available.
 */
public final class ServerSettings extends XmlConfig {

    /** The name of the session */
    private String sessionName;

    /** The local address of the server */
    private String serverAddress;

    /** The server's port number */
    private int port;        

    /** The type of the environment */
    private String environmentType;
    
    /** The file of the environment */
    private String environmentFile;
    
    /** The password to take this server */
    private String password;
    
    /** Should the server be available to the internet as well? */
    private boolean internet;

    /** The instance of the class */
    private static ServerSettings instance = null;

    /** Private, to suppress a direct instantiation of this class */
    private ServerSettings() {
        // Read once per process, because getInstance creates the object only on its first call.
        super(ResourcePaths.getApplicationPath() + "ServerSettings.xml");

        // Missing keys fall back to these defaults, e.g. port 1025 and an empty session name and
        // password.
        sessionName = getString("SessionName", false, "");
        serverAddress = getString("ServerAddress", false, "");
        port = getInt("Port", false, 1025);
        environmentType = getString("EnvironmentType", false, "SkyBox1024");
        environmentFile = getString("EnvironmentFile", false, "SkyBox1024/Dietersdorf/Dietersdorf");
        password = getString("Password", false, "");
        internet = getBoolean("IsInternet", true);
    }

    /** Returns the ONLY instance of {@code ServerSettings} that is available.
     * @return the ONLY instance of {@code ServerSettings} that is available.
     */
    public static ServerSettings getInstance() {
        if(instance == null) {
            instance = new ServerSettings();
        }

        return instance;
    }
        
    /** Saves the settings
     * @param sessionName The name of the session
     * @param serverAddress The local address of the server
     * @param port The server's port number
     * @param environmentType The type of the environment
     * @param environmentFile The file of the environment
     * @param internet Should the server be available to the internet as well?
     * @param password The password to take this server
     */
    public final void saveSettings(String sessionName,
                                   String serverAddress,
                                   int port,
                                   String environmentType,
                                   String environmentFile,
                                   boolean internet,
                                   String password) {
        // Fields are updated before the file is written, so the getters return the new values from
        // here on.
        this.sessionName     = sessionName;
        this.serverAddress   = serverAddress;
        this.port            = port;
        this.environmentType = environmentType;
        this.environmentFile = environmentFile;
        this.internet        = internet;
        this.password        = password;

        setValue("SessionName",     sessionName);
        setValue("ServerAddress",   serverAddress);
        // Non-string values are written as text. Port 8080 becomes "8080", and the flag becomes
        // the literal "true" or "false".
        setValue("Port",            "" + port);
        setValue("EnvironmentType", environmentType);
        setValue("EnvironmentFile", environmentFile);
        setValue("Password",        password);

        setValue("IsInternet", internet ? "true" : "false");
        
        // All keys are written together by one save after every setValue call.
        save();
    }

    /** Returns the name of the session
     * @return the name of the session
     */
    public final String getSessionName() {
        return sessionName;
    }

    /** Returns the local address of the server
     * @return the local address of the server
     */
    public final String getServerAddress() {
        return serverAddress;
    }

    /** Returns the server's port number
     * @return the server's port number
     */
    public final int getPort() {
        return port;
    }
    
    /** Returns the type of the environment
     * @return the type of the environment
     */
    public final String getEnvironmentType() {
        return environmentType;
    }
    
    /** Returns the password to take this server
     * @return the password to take this server
     */
    public final String getPassword() {
        return password;
    }
    
    /** Returns the file of the environment
     * @return the file of the environment
     */
    public final String getEnvironmentFile() {
        return environmentFile;
    }
    
    /** Returns, if the server should be available to the internet as well
     * @return true, if the server should be available to the internet as well
     */
    public final boolean isInternet() {
        return internet;
    }
    
    /** Returns, if the session name is valid
     * @return true, if the session name is valid
     */
    public final boolean isSessionNameValid() {
        // Names under three characters are invalid, so the empty default fails this check.
        // sessionName must not be null here, and saveSettings accepts null.
        return sessionName.length() >= 3;
    }    
}
