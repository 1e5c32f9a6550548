/*
 * Static helpers for text formatting, null-aware string comparison, random numbers and sleeps,
 * file checks, Java serialization to Base64 text, JMX service URLs, and finding local JVMs through
 * the attach API. The methods share no state except the static Random and SimpleDateFormat fields
 * and the logger. isTrue and isFalse build on this class's own equals helpers rather than
 * String.equals. The JVM lookup methods and getJavaPidDescList format each descriptor through
 * getVMDescription, so a regex search sees the same text that the listing shows.
 */
package com.melrotia.util;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.melrotia.polydsl.grammar.StatementException;
import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.remote.JMXServiceURL;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings( "ALL" )
public class Utils {
    /**
     * Used by the sleep methods and the serialization helpers to record interruptions and
     * failures; these methods return a value instead of throwing.
     */
    private static final Log    logger          = LogFactory.getLog( Utils.class );
    /**
     * Both random sleep methods draw their delay from this generator, and in both the delay is in
     * milliseconds.
     */
    private static final Random randomSleepSecs = new Random();
    /**
     * Only getRandomNumber draws from this generator.
     */
    private static final Random miscRandomSecs  = new Random();

    /**
     * The pattern gives an abbreviated month name, a day without zero padding, a four-digit year
     * and a 12-hour clock with an AM/PM marker; Locale.US keeps the month names and marker in
     * English whatever the default locale is.
     */
    public static final SimpleDateFormat MDY_HMS_FORMAT = new SimpleDateFormat( "MMM d, yyyy h:mm:ss a",
                                                                                Locale.US );
    public static final SimpleDateFormat MDY_HM_FORMAT  = new SimpleDateFormat( "MMM d, yyyy h:mm a", Locale.US );
    public static final SimpleDateFormat HM_FORMAT      = new SimpleDateFormat( "h:mm a", Locale.US );

    /**
     * The suffix is added unless the count is exactly 1, so counts of 0, 2 and -1 all give "files"
     * for "file".
     */
    public static String plural( final String str, final long cnt ) {
        return plural( str, cnt, "s" );
    }

    /**
     * A null word gives an empty string, and the suffix is not added to it.
     */
    public static String plural( final String str, final long cnt, final String suffix ) {
        return str == null ? "" : str + ( cnt != 1 ? suffix : "" );
    }

    /**
     * A null input gives an empty string rather than a quoted "null"; squote and braced follow the
     * same rule.
     */
    public static String quote( final String str ) {
        return str == null ? "" : String.format( "\"%s\"", str );
    }

    public static String squote( final String str ) {
        return str == null ? "" : String.format( "'%s'", str );
    }

    public static String braced( final String str ) {
        return str == null ? "" : String.format( "[%s]", str );
    }

    public static long min( final long val0, final long val1 ) { return val0 < val1 ? val0 : val1; }

    public static long max( final long val0, final long val1 ) { return val0 > val1 ? val0 : val1; }

    /**
     * getConstructor finds only public constructors, so a class whose only no-argument constructor
     * is private or package-private returns false.
     */
    public static boolean hasDefaultConstructor( final Class<?> clazz ) {
        try {
            clazz.getConstructor();
            return true;
        } catch( final NoSuchMethodException e ) {
            return false;
        }
    }

    /**
     * Text made only of whitespace counts as invalid, as does null.
     */
    public static boolean isValidString( final String val ) { return ( val != null && val.trim().length() > 0 ); }

    /**
     * getRandomBoolean and getRandomPositiveInt both draw from this generator.
     */
    private static Random randomVal = new Random();

    public static boolean getRandomBoolean() {
        return randomVal.nextBoolean();
    }

    /**
     * A URISyntaxException is turned into a MalformedURLException, so callers catch one exception
     * type; the message keeps the rejected text.
     */
    public static URI getUrl( final String url ) throws MalformedURLException {
        try {
            return new URI( url );
        } catch( final URISyntaxException e ) {
            throw new MalformedURLException( "Invalid URL: " + url );
        }
    }

    /**
     * The result runs from 1 to upper inclusive. For example, with upper 6, abs(val) % 6 gives
     * 0..5, and adding 1 gives 1..6. An upper of zero throws ArithmeticException from the modulo.
     */
    public static int getRandomPositiveInt( final int upper ) {
        int val;
        do
            val = randomVal.nextInt();
        while( val == Integer.MIN_VALUE );  // abs(MIN_VALUE) < 0

        return Math.abs( val ) % upper + 1;
    }

    /**
     * Accepts "1", or "true" and "yes" in any case; null, " true" and "y" give false. A value can
     * be neither true nor false.
     */
    public static boolean isTrue( final String val ) {
        return ( equals( val, "1" ) ||
                 equalsIgnoreCase( val, "true" ) ||
                 equalsIgnoreCase( val, "yes" ) );
    }

    public static boolean isFalse( final String val ) {
        return equals( val, "0" ) ||
               equalsIgnoreCase( val, "false" ) ||
               equalsIgnoreCase( val, "no" );
    }

    /**
     * Puts a backslash before each character found in escChars. For example, "a.b" with "." gives
     * "a\.b". A backslash already in the text is escaped only if escChars contains it.
     */
    public static String escapeChars( final String val, final String escChars ) {
        final StringBuilder retval = new StringBuilder( "" );
        for( int i = 0; i < val.length(); i++ ) {
            final char chr = val.charAt( i );
            if( escChars.indexOf( chr ) != -1 )
                retval.append( '\\' );
            retval.append( chr );
        }
        return retval.toString();
    }

    /**
     * Trims, then cuts the text so that its length including a three-character ellipsis equals
     * length. For example, "abcdefghij" with length 6 gives "abc...". A length of zero or less
     * turns truncation off. A length of 1 or 2 on longer text makes the substring end negative and
     * throws.
     */
    public static String adjustLength( final String str, final int length ) {
        if( str == null )
            return str;

        final String text = str.trim();
        if( length > 0 && text.length() > length )
            return text.substring( 0, length - 3 ) + "...";
        else
            return text;
    }

    public static boolean isNull( final String text ) { return ( text == null ); }

    /**
     * Null is not zero-length; whitespace-only text is.
     */
    public static boolean isZeroLength( final String text ) { return ( text != null && text.trim().length() == 0 ); }

    /**
     * Three cases count as equal: two non-empty identical strings; two strings that are blank
     * after trimming, so "" equals "   "; and two nulls. Null against "" is not equal.
     */
    public static boolean equals( final String val1, final String val2 ) {
        return ( ( !Strings.isNullOrEmpty( val1 ) && !Strings.isNullOrEmpty( val2 ) && val1.equals( val2 ) )
                 || ( isZeroLength( val1 ) && isZeroLength( val2 ) )
                 || ( isNull( val1 ) && isNull( val2 ) ) );
    }

    /**
     * Follows the same rules as equals but compares non-empty strings without regard to case.
     */
    public static boolean equalsIgnoreCase( final String val1, final String val2 ) {
        return ( ( !Strings.isNullOrEmpty( val1 ) && !Strings.isNullOrEmpty( val2 ) && val1.equalsIgnoreCase( val2 ) )
                 || ( isZeroLength( val1 ) && isZeroLength( val2 ) )
                 || ( isNull( val1 ) && isNull( val2 ) ) );
    }

    /**
     * start is in epoch milliseconds, as from System.currentTimeMillis; integer division
     * truncates, so 1999 ms gives 1, and a start in the future gives a negative count.
     */
    public static long getElapsedSecs( final long start ) {
        final long now = System.currentTimeMillis();
        return ( ( now - start ) / 1000 );
    }

    /**
     * Truncates at both steps, so 119 elapsed seconds gives 1 minute.
     */
    public static long getElapsedMins( final long start ) {
        return getElapsedSecs( start ) / 60;
    }

    /**
     * Uses the runtime class, so a subclass name appears instead of the declaring class. A nested
     * class keeps its binary name, so "p.Outer$Inner" gives "Outer$Inner.method".
     */
    public static String getCaller( final Object caller, final String method ) {
        final String className = caller.getClass().getName();
        final int lastDot = className.lastIndexOf( '.' );
        final String shortName = lastDot >= 0 ? className.substring( lastDot + 1 ) : className;

        return shortName + "." + method;
    }

    public static Timestamp NOW() {
        return new Timestamp( System.currentTimeMillis() );
    }

    /**
     * Pads on the right with spaces or cuts from the right: "abc" at width 5 gives "abc  ", and
     * "abcdef" at width 4 gives "abcd".
     */
    public static String constantWidth( final String text, final int width ) {
        if( text.length() < width )
            return Strings.padEnd( text, width, ' ' );
        else if( text.length() > width )
            return text.substring( 0, width );
        else
            return text;
    }

    /**
     * getEnclosingMethod is non-null only for local or anonymous classes declared inside a method.
     * Passing something like new Object(){} created in a method gives "Declaring.method()", while
     * top-level and member classes, and classes declared in constructors or initializers, give
     * "Unknown".
     */
    public static String getCallee( final Object object ) {
        final Method enclosingMethod = object.getClass().getEnclosingMethod();
        if( enclosingMethod == null )
            return "Unknown";
        else {
            final String clazz = enclosingMethod.getDeclaringClass().getSimpleName();
            final String method = enclosingMethod.getName();
            return clazz + "." + method + "()";
        }
    }

    public static CharSequence getNonNullString( final CharSequence value ) {
        return getNonNullString( value, "" );
    }

    /**
     * Only null is replaced; an empty sequence is returned unchanged.
     */
    public static CharSequence getNonNullString( final CharSequence value, final String defaultValue ) {
        return ( value == null ) ? defaultValue : value;
    }

    /**
     * A substring test, not equality or regex: "abc" matches a list holding "b". An empty list
     * gives false, and an empty element matches any str.
     */
    public static boolean matches( final String str, final List<String> vals ) {
        for( final String val : vals ) {
            if( str.contains( val ) )
                return true;
        }
        return false;
    }

    public static boolean matches( final String str, final String... vals ) {
        return matches( str, Lists.newArrayList( vals ) );
    }

    /**
     * Trims, then lowercases only the first character: " FooBar " gives "fooBar". Null gives "".
     */
    public static String firstCharacterToLowerCase( final String str ) {
        final String input = str == null ? "" : str.trim();
        final StringBuilder sbuf = new StringBuilder();
        for( int i = 0; i < input.length(); i++ ) {
            final String c = "" + input.charAt( i );
            sbuf.append( ( i == 0 ) ? c.toLowerCase() : c );
        }
        return sbuf.toString();
    }

    /**
     * Puts a backslash before each single quote, so it's becomes it\'s. Backslashes already
     * present are not doubled, and text without a quote is returned as the same instance.
     */
    public static String protectSingleQuotes( final String text ) {
        if( text == null )
            return null;

        if( text.contains( "'" ) ) {
            final StringBuilder strbuf = new StringBuilder();
            for( int i = 0; i < text.length(); i++ ) {
                final char c = text.charAt( i );
                if( c == '\'' )
                    strbuf.append( "\\'" );
                else
                    strbuf.append( c );
            }
            return strbuf.toString();
        }
        else {
            return text;
        }
    }

    /**
     * Applies the same rules as protectSingleQuotes to double quotes.
     */
    public static String protectDoubleQuotes( final String text ) {
        if( text == null )
            return null;

        if( text.contains( "\"" ) ) {
            final StringBuilder strbuf = new StringBuilder();
            for( int i = 0; i < text.length(); i++ ) {
                final char c = text.charAt( i );
                if( c == '"' )
                    strbuf.append( "\\\"" );
                else
                    strbuf.append( c );
            }
            return strbuf.toString();
        }
        else {
            return text;
        }
    }

    public static boolean fileExists( final String fname ) {
        // The empty check keeps null away from the File constructor and treats "" as missing.
        return !Strings.isNullOrEmpty( fname ) && new File( fname ).exists();
    }

    public static boolean directoryExists( final String fname ) {
        if( !Strings.isNullOrEmpty( fname ) ) {
            final File f = new File( fname );
            // A path that names a regular file gives false.
            return f.exists() && f.isDirectory();
        }
        else
            return false;
    }

    /**
     * Returns when the latch reaches zero or when secs elapse, whichever comes first, so another
     * thread can cut the wait short with countDown. On interrupt the flag is restored without
     * logging, which differs from the other sleep methods.
     */
    public static void secondsOfSleep( final CountDownLatch counter, final int secs ) {
        try {
            counter.await( secs, TimeUnit.SECONDS );
        } catch( final InterruptedException e ) {
            Thread.currentThread().interrupt();
        }
    }

    public static int getRandomNumber() {
        return miscRandomSecs.nextInt();
    }

    public static int getRandomNumber( final int upperBound ) {
        // Gives 0 to upperBound - 1; a bound of zero or less throws IllegalArgumentException.
        return miscRandomSecs.nextInt( upperBound );
    }

    public static void secondsOfSleep( final int secs ) {
        secondsOfSleep( false, secs );
    }

    public static void millisOfSleep( final long millis ) {
        millisOfSleep( false, millis );
    }

    /**
     * With random set, the delay is uniform in [0, maxMillis), and a maxMillis of 0 makes nextInt
     * throw. The returned value is the planned delay, even if an interrupt ended the sleep early.
     */
    public static long millisOfSleep( final boolean random, final long maxMillis ) {
        long delay;
        if( random )
            delay = randomSleepSecs.nextInt( (int)maxMillis );
        else
            delay = maxMillis;

        try {
            Thread.sleep( delay );
        } catch( final InterruptedException e ) {
            logger.warn( e );
            Thread.currentThread().interrupt();
        }

        return delay;
    }

    /**
     * Works and returns in milliseconds: with maxSecs 3, a random delay falls in 0..2999 ms, and a
     * fixed delay is 3000. The 1000L keeps the fixed product in long arithmetic.
     */
    public static long secondsOfSleep( final boolean random, final int maxSecs ) {
        long delay;
        if( random )
            delay = randomSleepSecs.nextInt( maxSecs * 1000 );
        else
            delay = maxSecs * 1000L;

        try {
            Thread.sleep( delay );
        } catch( final InterruptedException e ) {
            logger.warn( e );
            Thread.currentThread().interrupt();
        }

        return delay;
    }

    /**
     * Prints the trace into memory and decodes the bytes with the platform default charset.
     */
    public static String getExceptionStackTrace( final Exception e ) {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final PrintStream ps = new PrintStream( buf );
        e.printStackTrace( ps );
        ps.flush();
        return buf.toString();
    }

    /**
     * Returns the StringBuilder rather than a String and keeps the order of the characters it
     * keeps: "a-b_c" with '-' and '_' gives "abc".
     */
    public static StringBuilder stripCharacters( final String text, final char[] badChars ) {
        final String badStr = String.copyValueOf( badChars );
        final StringBuilder sbuf = new StringBuilder( text.length() );
        for( int i = 0; i < text.length(); i++ ) {
            final char c = text.charAt( i );
            if( badStr.indexOf( c ) == -1 )
                sbuf.append( c );
        }
        return sbuf;
    }

    /**
     * Skips null and empty entries; the first kept entry gets "?" and later ones "&". ["", "a=1",
     * null, "b=2"] gives "?a=1&b=2", and a list with no kept entry gives "". Entries are appended
     * as given, without encoding.
     */
    public static String getDelimitedUrlArgs( final List<String> strList ) {
        final StringBuilder sbuf = new StringBuilder();
        boolean firstTime = true;
        for( final String str : strList ) {
            if( Strings.isNullOrEmpty( str ) )
                continue;
            sbuf.append( firstTime ? "?" : "&" );
            sbuf.append( str );
            firstTime = false;
        }
        return sbuf.toString();
    }

    /**
     * Writes val with Java serialization and Base64-encodes the bytes, so val must be
     * Serializable; otherwise the resulting IOException is logged. A null return therefore means
     * either null input or a failure.
     */
    public static String stringifyObject( final Object val ) {
        if( val == null )
            return null;

        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final ObjectOutputStream oos = new ObjectOutputStream( baos );
            oos.writeObject( val );
            oos.close();

            final byte[] b = baos.toByteArray();

            return new String( Base64.encodeBase64( b ) );
        } catch( final UnsupportedEncodingException e ) {
            logger.error( "stringifyObject()", e );
        } catch( final IOException e ) {
            logger.error( "stringifyObject()", e );
        }

        return null;
    }

    @SuppressWarnings( "unchecked" )
    public static <T> T destringifyObject( final String str ) {
        if( str == null )
            return null;

        try {
            final byte[] b = Base64.decodeBase64( str.getBytes() );
            final ByteArrayInputStream bais = new ByteArrayInputStream( b );
            final ObjectInputStream ois = new ObjectInputStream( bais );
            final Object retval = ois.readObject();
            ois.close();

            return (T)retval;
        } catch( final UnsupportedEncodingException e ) {
            logger.error( "destringifyObject()", e );
        } catch( final IOException e ) {
            logger.error( "destringifyObject()", e );
        } catch( final ClassNotFoundException e ) {
            logger.error( "destringifyObject()", e );
        }

        return null;
    }

    /**
     * Uppercases only the first character and leaves the rest as is: "hELLO" gives "HELLO". Null
     * or empty gives "".
     */
    public static String capitalize( final String s ) {
        if( Strings.isNullOrEmpty( s ) )
            return "";
        else
            return s.substring( 0, 1 ).toUpperCase() + s.substring( 1, s.length() );
    }

    public static int getMaxWidth( final Collection<String> strs ) {
        return getMaxWidth( strs, null );
    }

    /**
     * Gives the length of the longest string that passes pred; a null pred accepts every string,
     * and an empty collection gives 0.
     */
    public static int getMaxWidth( final Collection<String> strs, final Predicate<String> pred ) {
        int maxlen = 0;
        for( final String str : strs )
            if( pred == null || pred.apply( str ) )
                if( str.length() > maxlen )
                    maxlen = str.length();

        return maxlen;
    }

    public static void checkNotNull( final Object obj, final String desc ) {
        // Throws NullPointerException with a message such as "port cannot be null."
        Preconditions.checkNotNull( obj, desc + " cannot be null." );
    }

    public static void checkNotNullOrEmpty( final String str, final String desc ) {
        // Throws IllegalArgumentException; whitespace-only text passes the check.
        Preconditions.checkArgument( !Strings.isNullOrEmpty( str ), desc + " cannot be null or empty." );
    }

    public static String getSimpleClassName( final String str ) {
        // Takes the text after the last dot: "a.b.C" gives "C", and a string with no dot is
        // returned whole.
        return !str.contains( "." ) ? str : str.substring( str.lastIndexOf( "." ) + 1, str.length() );
    }

    public static String stripNL( final String str ) {
        if( Strings.isNullOrEmpty( str ) ) {
            return str;
        }
        else {
            // Only line feeds are replaced, so "\r\n" becomes "\r ".
            return str.replaceAll( "\n", " " );
        }
    }

    public static String getHostName() {
        try {
            // Resolves the local host's name, or gives "Unknown" if the lookup fails.
            return InetAddress.getLocalHost().getHostName();
        } catch( final UnknownHostException e ) {
            return "Unknown";
        }
    }

    public static JMXServiceURL getJmxServiceUrl( final String hostname, final int port ) throws MalformedURLException, UnknownHostException {
        final String url = String.format( "service:jmx:rmi://%s:%d/jndi/rmi://:%d/jmxrmi", hostname, port, port );
        return new JMXServiceURL( url );
    }

    public static JMXServiceURL getJmxServiceUrl( final String url ) throws StatementException {
        try {
            return new JMXServiceURL( url );
        } catch( final MalformedURLException e ) {
            // Only the URL text reaches the StatementException; the parser's message is not
            // carried over.
            throw new StatementException( "Invlaid JMX service url: " + url );
        }
    }

    /**
     * Keeps the first space-separated word of the display name: "app.Main --port 1" with id "42"
     * gives "app.Main (pid 42)". A null or blank name becomes "<Unknown Application>".
     */
    public static String getVMDescription( final VirtualMachineDescriptor vmd ) {
        final String displayName = vmd.displayName();
        final String simpleName;
        if( isValidString( displayName ) )
            simpleName = displayName.contains( " " ) ? displayName.split( " " )[0] : displayName;
        else
            simpleName = "<Unknown Application>";

        final String pid = vmd.id();

        return String.format( "%s (pid %s)", simpleName, pid );
    }

    public static VirtualMachineDescriptor getVirtualMachineDescriptor( final int pid ) throws StatementException {
        // Each descriptor id is parsed as an integer, so a non-numeric id throws
        // NumberFormatException; the first match is returned.
        for( final VirtualMachineDescriptor vmd : VirtualMachine.list() )
            if( pid == Integer.valueOf( vmd.id() ) )
                return vmd;

        throw new StatementException( "No matches for PID: " + pid );
    }

    public static VirtualMachineDescriptor getVirtualMachineDescriptor( final String regex ) throws StatementException {
        // String.matches must cover the whole "name (pid n)" text, so "Main" alone fails where
        // ".*Main.*" succeeds; the first match in list order is returned.
        for( final VirtualMachineDescriptor vmd : VirtualMachine.list() )
            if( Utils.getVMDescription( vmd ).matches( regex ) )
                return vmd;

        throw new StatementException( "No matches for regex : " + regex );
    }

    /**
     * Collections2.transform gives a lazy view, so copying it into a list fixes the descriptions
     * before sorting.
     */
    public static Collection<String> getJavaPidDescList() {
        final Collection<String> vals = Collections2.transform( VirtualMachine.list(),
                                                               new Function<VirtualMachineDescriptor, String>() {
                                                                   @Override
                                                                   public String apply( final VirtualMachineDescriptor vmd ) {
                                                                       return Utils.getVMDescription( vmd );
                                                                   }
                                                               } );

        // Return a sorted list
        final List<String> valList = Lists.newArrayList( vals );
        // The sort compares the full text, so entries order by name and then by pid as text: "x
        // (pid 100)" sorts before "x (pid 20)".
        Collections.sort( valList );
        return valList;
    }
}
