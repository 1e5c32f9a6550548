/*
 * Wraps a REST client for a remote dictionary service and keeps one shell session's state with it.
 * Each request URL is the configured prefix plus path segments and carries the api key header;
 * list operations also send an auth_token header. The token comes from authenticate, and callers
 * are expected to run validateAuthentication first so the token exists and is fresh. List names
 * are turned into permalink ids by fetching all of the user's lists, and per-statement option maps
 * add URL arguments to word queries. Remote failures become ShellException, and a 404 on most
 * lookups becomes a null result instead.
 */
package com.galveren.wordnik;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.melrotia.polydsl.shell.DslSessionContext;
import com.melrotia.polydsl.shell.ShellException;
import com.melrotia.util.Utils;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource.Builder;
import com.sun.jersey.api.client.filter.LoggingFilter;
import com.galveren.config.GalveRenConfig;
import com.galveren.stmt.options.OptionType;
import com.galveren.stmt.options.StatementOption;
import com.galveren.stmt.options.StatementOption.StatementOptionType;
import com.galveren.wordnik.objects.ApiTokenStatus;
import com.galveren.wordnik.objects.AuthenticationToken;
import com.galveren.wordnik.objects.AutoComplete;
import com.galveren.wordnik.objects.Bigram;
import com.galveren.wordnik.objects.Definition;
import com.galveren.wordnik.objects.Example;
import com.galveren.wordnik.objects.FrequencySummary;
import com.galveren.wordnik.objects.Pronunciation;
import com.galveren.wordnik.objects.Punctuation;
import com.galveren.wordnik.objects.Random;
import com.galveren.wordnik.objects.Related;
import com.galveren.wordnik.objects.SearchTerm;
import com.galveren.wordnik.objects.StringValue;
import com.galveren.wordnik.objects.Word;
import com.galveren.wordnik.objects.WordList;
import com.galveren.wordnik.objects.WordListType;
import com.galveren.wordnik.objects.WordListWord;
import com.galveren.wordnik.objects.WordOfTheDay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import static javax.ws.rs.core.MediaType.APPLICATION_XML;
import static javax.ws.rs.core.Response.Status.NOT_FOUND;

/**
 * Fields are read and written without any locking, and every request goes through the single
 * lazily built client.
 */
public class WordnikConnection {
    private static final Log logger = LogFactory.getLog(WordnikConnection.class);
    /**
     * Token lifetime in seconds; authenticationTimedOut compares elapsed milliseconds against
     * TIMEOUT * 1000, which is 14000 ms.
     */
    private static final int TIMEOUT = 14;
    /**
     * Built on first use by getClient and then reused for every request, so any filter added later
     * applies to all later calls.
     */
    private Client client = null;

    /* The authentication token is returned when a valid username and password is
       input. The token is used in most subsequent queries to validate the user.
       It times out after TIMEOUT seconds and a new one is requested */
    private AuthenticationToken authToken = null;
    /**
     * Wall-clock time of the last successful authenticate. The initial 0 makes
     * authenticationTimedOut true until the first login, and logout sets it back to 0.
     */
    private long authTimeMillis = 0;

    /* The username and password cannot be final as they are set by the user. When auth
       token times out, the username and password are used to get a new token */
    private String username = "";
    /**
     * An empty string means not set; authenticate refuses to contact the server when either
     * credential is null or empty.
     */
    private String password = "";

    /**
     * Holds the list's name, not its permalink id; setCurrentList stores it only after
     * getListPermalinkId has confirmed that the list exists.
     */
    private String currentList = null;
    /**
     * Stored exactly as given, with no check against the server.
     */
    private String currentWordInfoWord = null;

    /**
     * One option map per StatementOptionType. The constructor fills every type, so
     * getCurrentOptions never returns null for an enum value.
     */
    private final Map<StatementOptionType, Map<OptionType, StatementOption>> currentOptions = Maps.newHashMap();

    public WordnikConnection() {
        // Filling every type up front lets getOptionMsg and the query methods iterate the map
        // directly without null checks.
        for (StatementOptionType type : StatementOptionType.values())
            currentOptions.put(type, Maps.<OptionType, StatementOption>newHashMap());
    }

    private Client getClient() {
        if (this.client == null) {
            this.client = new Client();
        }

        return this.client;
    }

    public boolean isLoggedIn() {
        // Checks only that a token is present, not whether it has expired; expiry is decided by
        // authenticationTimedOut.
        return authToken != null;
    }

    private String getAuthToken() {
        // Dereferences authToken, so it may only be called after a successful authenticate;
        // invokeWithAuth relies on this.
        return authToken.getToken();
    }

    public String getCurrentList() {
        return this.currentList;
    }

    public void setCurrentList(final String s) throws ShellException {
        // An unknown name throws ShellException here, which leaves currentList unchanged. Each
        // call costs one round trip that fetches all of the user's lists.
        this.getListPermalinkId(s);   // Insure that a valid list has been entered
        this.currentList = s;
    }

    public String getCurrentWordInfoWord() {
        return this.currentWordInfoWord;
    }

    public void setCurrentWordInfoWord(String s) {
        this.currentWordInfoWord = s;
    }

    /**
     * Returns the live map, so changes a caller makes to it alter the arguments used by later
     * queries of that type.
     */
    public Map<OptionType, StatementOption> getCurrentOptions(StatementOptionType type) {
        return this.currentOptions.get(type);
    }

    /**
     * Re-authenticates only when the token is older than TIMEOUT. The method returns true whenever
     * authenticate does not throw, so failure shows only as ShellException.
     */
    public boolean validateAuthentication(final DslSessionContext sessionContext) throws ShellException {
        if (this.authenticationTimedOut())
            this.authenticate(sessionContext);

        return true;
    }

    /**
     * Returns this so the setters can be chained, as in setUsername(u).setPassword(p); neither
     * setter triggers authentication.
     */
    public WordnikConnection setUsername(final String userName) {
        this.username = userName;
        return this;
    }

    public WordnikConnection setPassword(final String password) {
        this.password = password;
        return this;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * With the credentials cleared and the timestamp zeroed, the next validateAuthentication times
     * out and authenticate then fails with "Command requires login."
     */
    public void logout() {
        this.username = "";
        this.password = "";
        this.authTimeMillis = 0;
        this.authToken = null;
    }

    /**
     * Builds a comma-separated summary for one statement type. Each allowed option shows its set
     * value's message, or the message for its default when unset. For example, two allowed options
     * with only the first set give "firstSetMsg, secondDefaultMsg", and skipNulls drops any null
     * message.
     */
    public String getOptionMsg(StatementOptionType type) {
        final Map<OptionType, StatementOption> curr = this.getCurrentOptions(type);
        final List<String> strList = Lists.newArrayList();

        for (final OptionType option : StatementOption.getAllowedOptions(type)) {
            if (curr.containsKey(option))
                strList.add(curr.get(option).getValueMsg());
            else
                strList.add(option.getValueMsg(option.getDefaultValue()));
        }

        return Joiner.on(", ").skipNulls().join(strList);
    }

    public boolean isAdministrator() {
        // Admin status needs an exact, case-sensitive match of the current username against a
        // configured name; an empty or null username never matches.
        for (final String admin : GalveRenConfig.getGalveRenAdmins()) {
            if (!Strings.isNullOrEmpty(this.username) && this.username.equals(admin))
                return true;
        }

        return false;
    }


    /**
     * Any status other than 200 counts as a failure, including other 2xx codes such as 201 or 204.
     */
    private void verifyResponse(final ClientResponse response) throws ShellException {
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            final String msg = "Invalid response from the server, HTTP status code was " + response.getStatus();
            logger.info(msg);
            throw new ShellException(msg);
        }
    }

    /**
     * Wraps each word, trimmed of surrounding whitespace, in a StringValue for XML request bodies,
     * keeping the input order.
     */
    private List<StringValue> getStringValueList(final List<String> stringList) {
        final List<StringValue> retval = Lists.newArrayList();

        for (final String s : stringList) {
            final StringValue str = new StringValue();
            str.setWordstring(s.trim());
            retval.add(str);
        }

        return retval;
    }

    /**
     * Adds the auth_token header on top of the api key header set by invokeWithoutAuth.
     */
    private Builder invokeWithAuth(final String... pathElems) throws ShellException {
        return invokeWithoutAuth(pathElems)
                .header("auth_token", this.getAuthToken());
    }

    private Builder invokeWithoutAuth(final String... pathElems) throws ShellException {
        // Segments are joined with "/" after the prefix, with no separator before the first one.
        // For example, prefix P with ("word.xml", "cat", "definitions") gives P +
        // "word.xml/cat/definitions", so any trailing slash has to come from the prefix.
        final StringBuilder sbuf = new StringBuilder(GalveRenConfig.getWordnikApiPrefix());
        boolean firstTime = true;
        for (final String pathElem : pathElems) {
            if (!firstTime)
                sbuf.append("/");
            // Segments are appended as they are, so callers pass user-supplied parts through
            // encode first.
            sbuf.append(pathElem);
            firstTime = false;
        }

        logger.debug("URL=" + sbuf);
        return this.getClient()
                .resource(sbuf.toString())
                .header("api_key", GalveRenConfig.getWordnikApiKey());
    }

    private String encode(final String s) throws ShellException {
        try {
            // Form-encodes with UTF-8, so spaces become "+" and reserved characters become %XX
            // escapes; for example, "ice cream" becomes "ice+cream".
            return URLEncoder.encode(s, "utf8");
        } catch (UnsupportedEncodingException e) {
            throw new ShellException("Error encoding: " + s);
        }
    }

    public void authenticate(final DslSessionContext sessionContext) throws ShellException {
        if (!Strings.isNullOrEmpty(this.username) && !Strings.isNullOrEmpty(this.password)) {
            try {
                // The encoded username goes into the path and the password is sent as the POST
                // body; the response is unmarshalled into an AuthenticationToken.
                this.authToken = invokeWithoutAuth("account.xml", "authenticate", encode(this.username))
                        .post(AuthenticationToken.class, this.password);

                // The timestamp is set only after a successful post, so a failed attempt leaves
                // the earlier token and time in place.
                this.authTimeMillis = System.currentTimeMillis();
            } catch (ClientHandlerException e) {
                // This local prefix echoes the session input in the message when a context is given.
                final String prefix = (sessionContext != null) ?
                        sessionContext.getSessionIO().getInput() + ": " :
                        "";

                // An UnknownHostException cause means the host name could not be resolved, and it
                // is reported as unreachable rather than with the raw client message.
                if (e.getCause() instanceof UnknownHostException)
                    throw new ShellException(prefix + "Cannot reach wordnik.com", e);
                else
                    throw new ShellException(prefix + e.getMessage(), e);

            } catch (UniformInterfaceException e) {
                final String prefix = (sessionContext != null) ?
                        sessionContext.getSessionIO().getInput() + ": " :
                        "";

                final ClientResponse response = e.getResponse();
                // A 404 from this endpoint is taken to mean bad credentials; any other error
                // status is reported by its number.
                if (response.getStatus() == NOT_FOUND.getStatusCode())
                    throw new ShellException(prefix + "Invalid username/password: ");
                else
                    throw new ShellException(prefix + "Unknown response " + response.getStatus());
            }
        } else
            throw new ShellException(((sessionContext != null) ?
                    sessionContext.getSessionIO().getInput() + ": " :
                    "") + "Command requires login.");
    }

    public boolean authenticationTimedOut() {
        // For example, a token obtained at t=100000 ms is still valid at 114000 ms, because
        // elapsed 14000 is not greater than 14000, and it is timed out at 114001 ms.
        return (System.currentTimeMillis() - this.authTimeMillis) > TIMEOUT * 1000;
    }

    private void addFilter() {
        // Logging of requests and responses is switched on when the WORDNIK_DEBUG system property
        // is set, whatever its value.
        if (System.getProperty("WORDNIK_DEBUG") != null)
            this.getClient().addFilter(new LoggingFilter());
    }

    /**
     * Needs no login, because only the api key header is sent; it reports the quota for that key.
     */
    public ApiTokenStatus apiTokenStatus() throws ShellException {
        try {
            final ClientResponse response = invokeWithoutAuth("account.xml", "apiTokenStatus")
                    .get(ClientResponse.class);

            // A non-200 response is closed before verifyResponse throws, so its body is released
            // instead of left open.
            if (response.getStatus() != Response.Status.OK.getStatusCode())
                response.close();
            this.verifyResponse(response);

            final ApiTokenStatus status = response.getEntity(ApiTokenStatus.class);
            // A key with zero or fewer remaining calls is rejected even though the status request
            // itself succeeded.
            if (status.getRemainingCalls() <= 0)
                throw new ShellException("API token has used up all it's available calls");
            return status;
        } catch (UniformInterfaceException e) {
            throw new ShellException(e);
        }
    }

    /**
     * Needs no login; the response is unmarshalled directly into a WordOfTheDay.
     */
    public WordOfTheDay wordOfTheDay() throws ShellException {
        try {
            return invokeWithoutAuth("wordoftheday.xml")
                    .get(WordOfTheDay.class);
        } catch (UniformInterfaceException e) {
            throw new ShellException(e);
        }
    }

    public Random randomWord() throws ShellException {
        try {
            // The query string rides inside the last path segment, and hasDictionaryDef is sent as
            // a bare flag with no value.
            return invokeWithoutAuth("words.xml", "randomWord?hasDictionaryDef")
                    .get(Random.class);
        } catch (UniformInterfaceException e) {
            throw new ShellException(e);
        }
    }

    /**
     * Requires a valid token, because the request is sent through invokeWithAuth.
     */
    public String createList(boolean isPublic, final String listName, final String listDesc) throws ShellException {
        final WordList requestList = new WordList();
        requestList.setType(isPublic ? WordListType.PUBLIC : WordListType.PRIVATE);
        requestList.setName(listName);
        requestList.setDescription(listDesc);

        WordList responseList = null;
        try {
            responseList =
                    invokeWithAuth("wordLists.xml")
                            .type(APPLICATION_XML)
                            .post(WordList.class, requestList);
        } catch (UniformInterfaceException e) {
            throw new ShellException(e);
        }

        // Only the permalink id of the created list is returned; later wordList.xml calls address
        // the list by that id, not by its name.
        return responseList.getPermalinkId();
    }

    public String deleteList(final String listName) throws ShellException {
        try {
            // The name is resolved to a permalink id first, so an unknown name fails with "Invalid
            // list name." before any DELETE is sent. The method returns the name it was given, not
            // the id.
            invokeWithAuth("wordList.xml", encode(this.getListPermalinkId(listName)))
                    .delete();
            return listName;
        } catch (UniformInterfaceException e) {
            throw new ShellException(e);
        }
    }

    private String getListPermalinkId(final String listName) throws ShellException {
        // Fetches all of the user's lists and matches by exact name; if two lists share a name,
        // the first one in the server's order wins.
        final WordList[] lists = this.getAllLists();

        // getAllLists() returns null when the user has no lists
        if (lists != null)
            for (final WordList list : lists)
                if (list.getName().equals(listName))
                    return list.getPermalinkId();

        throw new ShellException(listName + ": Invalid list name.");
    }

    public WordList[] getAllLists() throws ShellException {
        try {
            final ClientResponse response = invokeWithAuth("wordLists.xml").get(ClientResponse.class);
            // A non-200 response is closed before it is inspected. A 404 means the user has no
            // lists and maps to null, and any other non-200 status throws in verifyResponse.
            if (response.getStatus() != Response.Status.OK.getStatusCode())
                response.close();
            if (response.getStatus() == NOT_FOUND.getStatusCode())
                return null;
            this.verifyResponse(response);
            return response.getEntity(WordList[].class);
        } catch (UniformInterfaceException e) {
            // Applies the same 404-as-no-lists rule when the client reports the status as an
            // exception instead of returning it.
            if (e.getResponse().getStatus() == NOT_FOUND.getStatusCode())
                return null;
            else
                throw new ShellException("Unable to get word lists: " + e.getMessage(), e);
        }
    }

    public void addWords(final String listName, final List<String> words) throws ShellException {
        // The words are trimmed and wrapped, then posted as an XML array to the words resource of
        // the list's permalink id.
        final List<StringValue> wordList = WordnikConnection.this.getStringValueList(words);

        try {

            invokeWithAuth("wordList.xml", encode(this.getListPermalinkId(listName)), "words")
                    .type(APPLICATION_XML)
                    .post(wordList.toArray(new StringValue[wordList.size()]));

        } catch (UniformInterfaceException e) {
            // A 404 from the server is ignored, so the caller gets no error even though no words
            // were added.
            if (e.getResponse().getStatus() == NOT_FOUND.getStatusCode())
                return;
            else
                throw new ShellException(e);
        }
    }

    public void deleteWords(final String listName, final List<String> words) throws ShellException {
        final List<StringValue> wordList = WordnikConnection.this.getStringValueList(words);

        try {

            // Removal is a POST to a deleteWords resource with the same body shape as addWords,
            // but here no content type is set explicitly.
            invokeWithAuth("wordList.xml", encode(this.getListPermalinkId(listName)), "deleteWords")
                    .post(wordList.toArray(new StringValue[wordList.size()]));

        } catch (UniformInterfaceException e) {
            if (e.getResponse().getStatus() == NOT_FOUND.getStatusCode())
                return;
            else
                throw new ShellException(e);
        }
    }

    public WordListWord[] showWordList(final String listName) throws ShellException {
        try {
            return invokeWithAuth("wordList.xml", encode(this.getListPermalinkId(listName)), "words")
                    .type(APPLICATION_XML)
                    .get(WordListWord[].class);
        } catch (UniformInterfaceException e) {
            // Null means the list's words resource was not found; otherwise the caller gets
            // whatever array the server returns.
            if (e.getResponse().getStatus() == NOT_FOUND.getStatusCode())
                return null;
            else
                throw new ShellException(e);
        }
    }

    public Word confirmWord(String word) throws ShellException {
        try {
            // This will return an error 404 for invalid words
            return invokeWithoutAuth("word.xml", encode(word))
                    .get(Word.class);
        } catch (UniformInterfaceException e) {
            // Null signals an unknown word, so callers can test whether a word exists without
            // catching exceptions.
            if (e.getResponse().getStatus() == NOT_FOUND.getStatusCode())
                return null;
            else
                throw new ShellException(e);
        }
    }

    public List<Definition> getDefinition(final String word) throws ShellException {
        try {
            final List<String> strList = Lists.newArrayList();
            // Each DEFINE option contributes its URL element. The map is a HashMap, so the order
            // of the arguments is not fixed.
            for (final StatementOption option : WordnikConnection.this.getCurrentOptions(StatementOptionType.DEFINE).values())
                strList.add(option.getUrlElem());

            // The option arguments are attached to the last path segment. The anonymous
            // GenericType keeps the List element type at runtime so the client can unmarshal a
            // list of Definition.
            return invokeWithoutAuth("word.xml", encode(word), "definitions" + Utils.getDelimitedUrlArgs(strList))
                    .get(new GenericType<List<Definition>>() {
                    });

        } catch (UniformInterfaceException e) {
            if (e.getResponse().getStatus() == NOT_FOUND.getStatusCode())
                return null;
            else
                throw new ShellException(e);
        }
    }

    public List<Related> getRelated(final String word) throws ShellException {
        final List<String> strList = Lists.newArrayList();
        // Works the same way as getDefinition but reads the RELATED options and uses the related
        // resource.
        for (final StatementOption option : WordnikConnection.this.getCurrentOptions(StatementOptionType.RELATED).values())
            strList.add(option.getUrlElem());

        try {
            return invokeWithoutAuth("word.xml", encode(word), "related" + Utils.getDelimitedUrlArgs(strList))
                    .get(new GenericType<List<Related>>() {
                    });

        } catch (UniformInterfaceException e) {
            if (e.getResponse().getStatus() == NOT_FOUND.getStatusCode())
                return null;
            else
                throw new ShellException(e);
        }
    }

    public List<Example> getExamples(final String word) throws ShellException {
        final List<String> strList = Lists.newArrayList();
        // Only options stored under EXAMPLE affect this query; options set for other statement
        // types are ignored.
        for (final StatementOption option : WordnikConnection.this.getCurrentOptions(StatementOptionType.EXAMPLE).values())
            strList.add(option.getUrlElem());

        try {
            return invokeWithoutAuth("word.xml", encode(word), "examples" + Utils.getDelimitedUrlArgs(strList))
                    .get(new GenericType<List<Example>>() {
                    });

        } catch (UniformInterfaceException e) {
            if (e.getResponse().getStatus() == NOT_FOUND.getStatusCode())
                return null;
            else
                throw new ShellException(e);
        }
    }

    public List<Bigram> getPhrases(final String word) throws ShellException {
        final List<String> strList = Lists.newArrayList();
        // Reads the PHRASE options, and a 404 for an unknown word returns null rather than an
        // empty list.
        for (final StatementOption option : WordnikConnection.this.getCurrentOptions(StatementOptionType.PHRASE).values())
            strList.add(option.getUrlElem());

        try {
            return invokeWithoutAuth("word.xml", encode(word), "phrases" + Utils.getDelimitedUrlArgs(strList))
                    .get(new GenericType<List<Bigram>>() {
                    });

        } catch (UniformInterfaceException e) {
            if (e.getResponse().getStatus() == NOT_FOUND.getStatusCode())
                return null;
            else
                throw new ShellException(e);
        }
    }

    public Pronunciation[] getPronunciations(final String word) throws ShellException {
        final List<String> strList = Lists.newArrayList();
        // Reads the PRONOUNCE options; the response is unmarshalled as an array rather than a
        // List, so no GenericType is needed.
        for (final StatementOption option : WordnikConnection.this.getCurrentOptions(StatementOptionType.PRONOUNCE).values())
            strList.add(option.getUrlElem());

        try {
            return invokeWithoutAuth("word.xml", encode(word), "pronunciations" + Utils.getDelimitedUrlArgs(strList))
                    .get(Pronunciation[].class);

        } catch (UniformInterfaceException e) {
            if (e.getResponse().getStatus() == NOT_FOUND.getStatusCode())
                return null;
            else
                throw new ShellException(e);
        }
    }

    public FrequencySummary getFrequency(final String word) throws ShellException {
        final List<String> strList = Lists.newArrayList();
        // Reads the FREQUENCY options; the server returns a single summary object, not a
        // collection.
        for (final StatementOption option : WordnikConnection.this.getCurrentOptions(StatementOptionType.FREQUENCY).values())
            strList.add(option.getUrlElem());

        try {
            return invokeWithoutAuth("word.xml", encode(word), "frequency" + Utils.getDelimitedUrlArgs(strList))
                    .get(FrequencySummary.class);

        } catch (UniformInterfaceException e) {
            if (e.getResponse().getStatus() == NOT_FOUND.getStatusCode())
                return null;
            else
                throw new ShellException(e);
        }
    }

    public Punctuation getPunctuation(final String word) throws ShellException {
        final List<String> strList = Lists.newArrayList();
        // Reads the PUNCTUATE options for the punctuationFactor resource of the word.
        for (final StatementOption option : WordnikConnection.this.getCurrentOptions(StatementOptionType.PUNCTUATE).values())
            strList.add(option.getUrlElem());

        try {
            return invokeWithoutAuth("word.xml", encode(word), "punctuationFactor" + Utils.getDelimitedUrlArgs(strList))
                    .get(Punctuation.class);

        } catch (UniformInterfaceException e) {
            if (e.getResponse().getStatus() == NOT_FOUND.getStatusCode())
                return null;
            else
                throw new ShellException(e);
        }
    }

    public AutoComplete getCompletion(final String word) throws ShellException {
        final List<String> strList = Lists.newArrayList();
        for (final StatementOption option : WordnikConnection.this.getCurrentOptions(StatementOptionType.COMPLETE).values())
            strList.add(option.getUrlElem());

        try {
            // Unlike the word.xml calls, the option arguments are joined directly onto the encoded
            // word, which is the only segment after suggest.xml.
            return invokeWithoutAuth("suggest.xml", encode(word) + Utils.getDelimitedUrlArgs(strList))
                    .get(AutoComplete.class);

        } catch (UniformInterfaceException e) {
            if (e.getResponse().getStatus() == NOT_FOUND.getStatusCode())
                return null;
            else
                throw new ShellException(e);
        }
    }

    public SearchTerm[] getSearch(final String query) throws ShellException {
        // The encoded query is always the first argument. Options of type WORD are left out, so
        // only the explicit query names the search term.
        final List<String> strList = Lists.newArrayList("query=" + encode(query));
        for (final StatementOption option : WordnikConnection.this.getCurrentOptions(StatementOptionType.SEARCH).values())
            if (option.getOptionType() != OptionType.WORD)
                strList.add(option.getUrlElem());

        try {
            return invokeWithoutAuth("words.xml", "search" + Utils.getDelimitedUrlArgs(strList))
                    .get(SearchTerm[].class);

        } catch (UniformInterfaceException e) {
            if (e.getResponse().getStatus() == NOT_FOUND.getStatusCode())
                return null;
            else
                throw new ShellException(e);
        }
    }
}
