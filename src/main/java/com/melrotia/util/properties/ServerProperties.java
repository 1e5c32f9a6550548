/*
 * Loads properties files into the running configuration and builds a shared JavaMail session from
 * the result. init saves the command line properties and loads each file in list order, searching
 * the CLASSPATH directories when a name isn't found as given. It then writes the saved values back
 * into the system properties and copies every mail. and javax. system property into
 * mailProperties. getMailSession builds its session from mailProperties, so init should run first.
 * All state is static, and the class cannot be instantiated.
 */
package com.melrotia.util.properties;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.melrotia.util.PropertyUtils;
import com.melrotia.util.Utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("SpellCheckingInspection")
public abstract class ServerProperties {
    private static final Log        logger         = LogFactory.getLog(ServerProperties.class);
    /**
     * Filled by applyMailProperties and handed to the Session; the authenticator also reads the
     * user and password from here.
     */
    private static final Properties mailProperties = new Properties();

    /**
     * Created lazily on the first getMailSession call; later calls to init do not rebuild it.
     */
    private static Session session = null;

    private ServerProperties() {
        // intentional
    }

    public static void init(final String props)
            throws InvalidPropertiesFile {
        ServerProperties.init(Lists.newArrayList(props));
    }

    /**
     * Order matters. The command line properties are captured before any file loads and written
     * back afterwards, except keys starting with com.sun. The mail copy comes last, so it reads
     * the system properties after both steps.
     */
    public static void init(final List<String> propertiesFileList)
            throws InvalidPropertiesFile {
        // Save the properties from the command line
        final Properties originalProps = PropertyUtils.getCommandLineProperties();

        // Load properties
        loadProperties(propertiesFileList);

        // Place properties from command line back in place
        applyCommandLineProperties(originalProps);

        // Generate mail properties
        applyMailProperties();
    }

    public static synchronized Session getMailSession() {
        if (session == null) {
            final String user = (String) PropertyUtils.getRequiredProperty("mail.smtp.user");
            final String password = (String) PropertyUtils.getRequiredProperty("mail.smtp.password");

            // Session.getDefaultInstance returns the JVM-wide default session; the authenticator
            // looks up credentials in mailProperties each time it is asked.
            session = Session.getDefaultInstance(mailProperties, new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(
                            mailProperties.getProperty("mail.smtp.user"),
                            mailProperties.getProperty("mail.smtp.password"));
                }
            });

            final String debug = System.getProperty("mail.debug");
            if (!Strings.isNullOrEmpty(debug)) {
                // Only a non-empty mail.debug system property changes debugging; any value other
                // than "true", in any case, turns it off.
                session.setDebug(debug.equalsIgnoreCase("true"));
            }
        }
        return session;
    }


    private static void applyMailProperties() {
        for (final Object keyobj : System.getProperties()
                                         .keySet()) {
            final String key = (String) keyobj;
            // Copies keys such as mail.smtp.host or javax.net.ssl.trustStore and ignores all
            // others.
            if (key.startsWith("mail.") || key.startsWith("javax.")) {
                mailProperties.setProperty(key, System.getProperties()
                                                      .getProperty(key));
            }
        }
    }

    public static void loadPropertiesFileOnClasspath(final String fileName)
            throws InvalidPropertiesFile {
        try {
            // The name is first tried exactly as given.
            if (loadPropertiesFile(fileName)) {
                return;
            }

            final String classpath = System.getenv("CLASSPATH");
            if (!Strings.isNullOrEmpty(classpath)) {
                // Entries are split on semicolons and each is treated as a directory. E.g.
                // CLASSPATH=conf;lib and app.props try app.props, then conf/app.props, then
                // lib/app.props, and stop at the first that loads.
                for (final String dir : Splitter.on(";")
                                                .split(classpath)) {
                    if (loadPropertiesFile(dir + "/" + fileName)) {
                        return;
                    }
                }
            }

            throw new InvalidPropertiesFile("Cannot find properties file: " + fileName);

        }
        catch (final IOException e) {
            // A read failure becomes InvalidPropertiesFile, so it is reported like any other
            // argument error.
            throw new InvalidPropertiesFile("Failed to load properties: " + fileName + " " + Utils.braced(e.getMessage()));
        }
    }

    private static void loadProperties(final List<String> propertiesFileList)
            throws InvalidPropertiesFile {
        // A null list loads nothing.
        if (propertiesFileList != null) {
            for (final String propFile : propertiesFileList) {
                loadPropertiesFileOnClasspath(propFile);
            }
        }
    }

    private static boolean loadPropertiesFile(final String fileName)
            throws IOException {
        // Returns false instead of throwing so the caller can try the next location.
        if (!Utils.fileExists(fileName)) {
            return false;
        }

        logger.info("Loading properties from: " + fileName);
        final Properties properties = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(fileName);
            properties.load(in);
        }
        finally {
            // Closed in finally so the stream is released even when load throws.
            if (in != null) {
                in.close();
            }
        }

        // Verify well-named properties
        for (final Object keyobj : properties.keySet()) {
            final String key = (String) keyobj;
            // Keys flagged by PropertyUtils.isSystemName are logged and skipped without failing
            // the load; all other keys go to PropertyUtils.setProperty.
            if (PropertyUtils.isSystemName(key)) {
                logger.error("Illegal property name: " + key);
            }
            else {
                PropertyUtils.setProperty(key, properties.getProperty(key));
            }
        }
        // True means the file was found and loaded, which ends the search.
        return true;
    }


    /**
     * Receives the snapshot that init took before loading any file.
     */
    private static void applyCommandLineProperties(final Properties properties) {
        for (final Object keyobj : properties.keySet()) {
            final String key = (String) keyobj;
            // Skips every com.sun. key. All other keys are restored, whatever the map's iteration
            // order.
            if (key.startsWith("com.sun.")) {
                // Skip the java system parameters
                continue;
            }
            else {
                System.getProperties()
                      .setProperty(key, properties.getProperty(key));
            }
        }
    }

}
