/*
 * Stand-in for the Wordnik web API, for trying GalveRen where api.wordnik.com cannot be reached.
 * Not part of GalveRen and not built into its jar. It answers, in XML, the paths
 * com.galveren.wordnik.WordnikConnection calls, computing each answer from the word data file
 * (words.txt), checks the api_key and auth_token headers, and keeps users' word lists while it runs.
 *
 * Run with the JDK's source launcher:  java stubs/wordnik/WordnikStandIn.java <port> stubs/wordnik/words.txt
 * Port 0 takes a free port. The first line printed gives the API prefix to set as galveren.api.prefix.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class WordnikStandIn {

    /** Thrown to answer with an HTTP error status. */
    static class Status extends RuntimeException {
        final int code;

        Status(final int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    static class Word {
        String word, pos;
        long count;
        final Map<Integer, Long> years = new TreeMap<>();
        final List<String[]> defines = new ArrayList<>();      // pos, dictionary, text, extras...
        final Map<String, List<String>> related = new LinkedHashMap<>();
        final List<String[]> pronounces = new ArrayList<>();   // dictionary, raw
    }

    static class WordList {
        String permalinkId, name, description, type, createdAt;
        final List<String[]> words = new ArrayList<>();        // word, createdAt
    }

    private final Map<String, Word> words = new TreeMap<>();
    private final List<String[]> examples = new ArrayList<>();   // provider, sentence
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<WordList>> lists = new HashMap<>();
    private String apiKey;
    private long allowedCalls, calls;

    public static void main(final String[] args) throws IOException {
        final WordnikStandIn standIn = new WordnikStandIn();
        standIn.load(args[1]);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/api/", standIn::handle);
        server.start();
        System.out.println("Wordnik stand-in at http://localhost:" + server.getAddress().getPort() + "/api/");
        System.out.flush();
    }

    private void load(final String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            final String kind = line.split("\\s+")[0];
            final String rest = line.substring(kind.length()).trim();
            final String[] f = rest.split("\\s*\\|\\s*");
            final String[] s = rest.split("\\s+");
            switch (kind) {
                case "key":
                    apiKey = s[0];
                    allowedCalls = Long.parseLong(s[1]);
                    break;
                case "user":
                    passwords.put(s[0], s[1]);
                    break;
                case "word":
                    final Word w = new Word();
                    w.word = s[0];
                    w.pos = s[1];
                    w.count = Long.parseLong(s[2]);
                    for (int i = 3; i < s.length; i++)
                        w.years.put(Integer.valueOf(s[i].split(":")[0]), Long.valueOf(s[i].split(":")[1]));
                    words.put(w.word, w);
                    break;
                case "define":
                    words.get(f[0]).defines.add(java.util.Arrays.copyOfRange(f, 1, f.length));
                    break;
                case "related":
                    words.get(f[0]).related.put(f[1], List.of(f[2].split("\\s*,\\s*")));
                    break;
                case "pronounce":
                    words.get(f[0]).pronounces.add(new String[]{f[1], f[2]});
                    break;
                case "example":
                    examples.add(new String[]{f[0], f[1]});
                    break;
                default:
                    throw new IllegalArgumentException("Unknown line: " + line);
            }
        }
    }

    private void handle(final HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        try {
            body = answer(ex);
        } catch (final Status e) {
            code = e.code;
            body = "<error><status>" + code + "</status></error>";
        } catch (final RuntimeException e) {
            code = 400;
            body = "<error>" + xml(String.valueOf(e)) + "</error>";
        }
        final byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(final HttpExchange ex) throws IOException {
        if (!apiKey.equals(ex.getRequestHeaders().getFirst("api_key")))
            throw new Status(401);
        calls++;

        final String method = ex.getRequestMethod();
        final String[] p = ex.getRequestURI().getRawPath().substring("/api/".length()).split("/");
        for (int i = 0; i < p.length; i++)
            p[i] = URLDecoder.decode(p[i], StandardCharsets.UTF_8);
        final Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        final byte[] posted = ex.getRequestBody().readAllBytes();

        switch (p[0]) {
            case "account.xml":
                if (p[1].equals("authenticate") && method.equals("POST"))
                    return authenticate(p[2], new String(posted, StandardCharsets.UTF_8));
                if (p[1].equals("apiTokenStatus"))
                    return "<apiTokenStatus><valid>true</valid>" + el("calls", calls)
                            + el("remainingCalls", Math.max(0, allowedCalls - calls)) + "</apiTokenStatus>";
                break;
            case "wordoftheday.xml":
                final List<Word> defined = defined();
                // Unlike the Wordnik service, whose word of the day is picked by its editors and
                // comes with definitions and examples, this returns only the text of the defined
                // word at today's epoch day modulo the number of defined words; with 5 such words,
                // day 12 gives the third in alphabetical order.
                return "<wordOfTheDay>" + el("wordstring", defined.get((int) (LocalDate.now().toEpochDay() % defined.size())).word) + "</wordOfTheDay>";
            case "words.xml":
                if (p[1].equals("randomWord")) {
                    final List<Word> from = q.containsKey("hasDictionaryDef") ? defined() : new ArrayList<>(words.values());
                    return "<random>" + el("wordstring", from.get(new Random().nextInt(from.size())).word) + "</random>";
                }
                if (p[1].equals("search"))
                    return search(q);
                break;
            case "suggest.xml":
                return suggest(p[1], q);
            case "word.xml":
                return wordInfo(word(p[1]), p.length > 2 ? p[2] : "", q);
            case "wordLists.xml":
                return wordLists(user(ex), method, posted);
            case "wordList.xml":
                return wordList(user(ex), p[1], p.length > 2 ? p[2] : "", method, posted);
        }
        throw new Status(404);
    }

    private String authenticate(final String user, final String password) {
        if (!password.equals(passwords.get(user)))
            throw new Status(404);
        final String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return "<authenticationToken>" + el("token", token) + "</authenticationToken>";
    }

    private String user(final HttpExchange ex) {
        final String user = tokens.get(ex.getRequestHeaders().getFirst("auth_token"));
        if (user == null)
            throw new Status(401);
        return user;
    }

    private Word word(final String word) {
        final Word w = words.get(word.toLowerCase());
        if (w == null)
            throw new Status(404);
        return w;
    }

    private List<Word> defined() {
        final List<Word> defined = new ArrayList<>();
        for (final Word w : words.values())
            if (!w.defines.isEmpty())
                defined.add(w);
        return defined;
    }

    /** Words matching the query's wildcards (@ vowel, # consonant, ? any one, * any run), most used first. */
    private String search(final Map<String, String> q) {
        final StringBuilder regex = new StringBuilder();
        for (final char c : q.get("query").toLowerCase().toCharArray())
            regex.append(c == '@' ? "[aeiou]" : c == '#' ? "[b-df-hj-np-tv-z]" : c == '?' ? "." : c == '*' ? ".*" : Pattern.quote(String.valueOf(c)));
        final Pattern pattern = Pattern.compile(regex.toString());
        final List<Word> found = new ArrayList<>();
        for (final Word w : words.values())
            if (pattern.matcher(w.word).matches()
                    && (!q.containsKey("partOfSpeech") || w.pos.equalsIgnoreCase(q.get("partOfSpeech")))
                    && w.word.length() >= num(q, "minLength", 0) && w.word.length() <= num(q, "maxLength", Integer.MAX_VALUE))
                found.add(w);
        final StringBuilder sb = new StringBuilder("<searchTerms>");
        for (final Word w : page(found, q))
            sb.append("<searchTerm>").append(el("wordstring", w.word)).append(el("count", w.count)).append("</searchTerm>");
        return sb.append("</searchTerms>").toString();
    }

    /** Words starting with the prefix (* any one character), most used first. */
    private String suggest(final String prefix, final Map<String, String> q) {
        final Pattern pattern = Pattern.compile(Pattern.quote(prefix.toLowerCase()).replace("*", "\\E.\\Q") + ".*");
        final List<Word> found = new ArrayList<>();
        for (final Word w : words.values())
            if (pattern.matcher(w.word).matches())
                found.add(w);
        final List<Word> page = page(found, q);
        final StringBuilder sb = new StringBuilder("<autoComplete>").append(el("matches", page.size()))
                .append(el("more", Math.max(0, found.size() - num(q, "skip", 0) - page.size())));
        for (final Word w : page)
            sb.append("<match>").append(el("wordstring", w.word)).append(el("count", w.count)).append("</match>");
        return sb.append("</autoComplete>").toString();
    }

    private List<Word> page(final List<Word> found, final Map<String, String> q) {
        found.sort(Comparator.comparingLong((Word w) -> -w.count).thenComparing(w -> w.word));
        final int from = Math.min(found.size(), num(q, "skip", 0));
        return found.subList(from, Math.min(found.size(), from + num(q, "limit", 10)));
    }

    private String wordInfo(final Word w, final String what, final Map<String, String> q) {
        final int limit = num(q, "limit", 10);
        final StringBuilder sb = new StringBuilder();
        final List<String> sentences = new ArrayList<>();
        final List<String> providers = new ArrayList<>();
        final Pattern uses = Pattern.compile("(?i)\\b" + Pattern.quote(w.word) + "\\b");
        for (final String[] e : examples)
            if (uses.matcher(e[1]).find()) {
                providers.add(e[0]);
                sentences.add(e[1]);
            }

        switch (what) {
            case "":
                return "<word>" + el("wordstring", w.word) + "</word>";
            case "definitions":
                sb.append("<definitions>");
                int n = 0;
                for (final String[] d : w.defines)
                    if (n < limit && matches(q, "partOfSpeech", d[0]) && matches(q, "sourceDictionary", d[1])) {
                        n++;
                        sb.append("<definition>").append(el("text", d[2]));
                        final StringBuilder notes = new StringBuilder(), labels = new StringBuilder();
                        for (int i = 3; i < d.length; i++)
                            if (d[i].startsWith("note:"))
                                notes.append("<note>").append(el("value", d[i].substring(5).trim())).append("</note>");
                            else if (d[i].startsWith("label:"))
                                labels.append("<label>").append(el("text", d[i].substring(6).trim())).append("</label>");
                        if (notes.length() > 0)
                            sb.append("<notes>").append(notes).append("</notes>");
                        if (labels.length() > 0)
                            sb.append("<labels>").append(labels).append("</labels>");
                        sb.append("</definition>");
                    }
                return sb.append("</definitions>").toString();
            case "related":
                sb.append("<relatedWords>");
                for (final Map.Entry<String, List<String>> r : w.related.entrySet())
                    if (matches(q, "relationshipType", r.getKey())) {
                        sb.append("<related>").append(el("relType", r.getKey())).append("<wordstrings>");
                        for (final String s : r.getValue().subList(0, Math.min(limit, r.getValue().size())))
                            sb.append(el("wordstring", s));
                        sb.append("</wordstrings></related>");
                    }
                return sb.append("</relatedWords>").toString();
            case "examples":
                sb.append("<examples>");
                for (int i = 0; i < sentences.size() && i < limit; i++)
                    sb.append("<example><provider>").append(el("name", providers.get(i))).append("</provider>")
                            .append(el("display", sentences.get(i))).append("</example>");
                return sb.append("</examples>").toString();
            case "phrases":
                final Map<String, Integer> bigrams = new LinkedHashMap<>();
                for (final String s : sentences) {
                    final List<String> tokens = new ArrayList<>();
                    final Matcher m = Pattern.compile("[A-Za-z']+").matcher(s);
                    while (m.find())
                        tokens.add(m.group().toLowerCase());
                    for (int i = 0; i + 1 < tokens.size(); i++)
                        if (tokens.get(i).equals(w.word) || tokens.get(i + 1).equals(w.word))
                            bigrams.merge(tokens.get(i) + " " + tokens.get(i + 1), 1, Integer::sum);
                }
                sb.append("<bigrams>");
                bigrams.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(limit)
                        .forEach(b -> sb.append("<bigram>").append(el("gram1", b.getKey().split(" ")[0]))
                                .append(el("gram2", b.getKey().split(" ")[1])).append("</bigram>"));
                return sb.append("</bigrams>").toString();
            case "pronunciations":
                sb.append("<pronunciations>");
                int k = 0;
                for (final String[] pr : w.pronounces)
                    if (k < limit && matches(q, "sourceDictionary", pr[0])) {
                        k++;
                        sb.append("<pronunciation>").append(el("raw", pr[1])).append(el("rawType", pr[0])).append("</pronunciation>");
                    }
                return sb.append("</pronunciations>").toString();
            case "frequency":
                sb.append("<frequencySummary>");
                for (final Map.Entry<Integer, Long> y : w.years.entrySet())
                    if (y.getKey() >= num(q, "startYear", 0) && y.getKey() <= num(q, "endYear", Integer.MAX_VALUE))
                        sb.append("<frequency>").append(el("year", y.getKey())).append(el("count", y.getValue())).append("</frequency>");
                return sb.append("</frequencySummary>").toString();
            case "punctuationFactor":
                long excl = 0, period = 0, question = 0;
                for (final String s : sentences) {
                    excl += s.endsWith("!") ? 1 : 0;
                    period += s.endsWith(".") ? 1 : 0;
                    question += s.endsWith("?") ? 1 : 0;
                }
                return "<punctuation>" + el("exclamationPointCount", excl) + el("periodCount", period)
                        + el("questionMarkCount", question) + el("totalCount", sentences.size()) + "</punctuation>";
        }
        throw new Status(404);
    }

    private String wordLists(final String user, final String method, final byte[] posted) {
        final List<WordList> mine = lists.computeIfAbsent(user, u -> new ArrayList<>());
        if (method.equals("POST")) {
            final Document doc = parse(posted);
            final WordList list = new WordList();
            list.name = text(doc, "name");
            list.description = text(doc, "description");
            list.type = text(doc, "type");
            list.createdAt = now();
            String id = list.name.toLowerCase().replaceAll("[^a-z0-9]+", "-");
            for (int i = 2; permalink(id) != null; i++)
                id = list.name.toLowerCase().replaceAll("[^a-z0-9]+", "-") + "-" + i;
            list.permalinkId = id;
            mine.add(list);
            return listXml(list);
        }
        if (mine.isEmpty())
            throw new Status(404);
        final StringBuilder sb = new StringBuilder("<wordLists>");
        for (final WordList list : mine)
            sb.append(listXml(list));
        return sb.append("</wordLists>").toString();
    }

    private String wordList(final String user, final String id, final String what, final String method, final byte[] posted) {
        final WordList list = permalink(id);
        if (list == null || !lists.get(user).contains(list))
            throw new Status(404);
        if (what.isEmpty() && method.equals("DELETE")) {
            lists.get(user).remove(list);
            return "<deleted/>";
        }
        if (what.equals("words") && method.equals("GET")) {
            final StringBuilder sb = new StringBuilder("<wordListWords>");
            for (final String[] w : list.words)
                sb.append("<wordListWord>").append(el("wordstring", w[0])).append(el("createdAt", w[1])).append("</wordListWord>");
            return sb.append("</wordListWords>").toString();
        }
        if (method.equals("POST") && (what.equals("words") || what.equals("deleteWords"))) {
            final NodeList sent = parse(posted).getElementsByTagName("wordstring");
            for (int i = 0; i < sent.getLength(); i++) {
                final String word = sent.item(i).getTextContent();
                list.words.removeIf(w -> w[0].equals(word));
                if (what.equals("words"))
                    list.words.add(new String[]{word, now()});
            }
            return "<ok/>";
        }
        throw new Status(404);
    }

    private WordList permalink(final String id) {
        for (final List<WordList> userLists : lists.values())
            for (final WordList list : userLists)
                if (list.permalinkId.equals(id))
                    return list;
        return null;
    }

    private static String listXml(final WordList list) {
        return "<wordList>" + el("name", list.name) + el("description", list.description) + el("type", list.type)
                + el("permalinkId", list.permalinkId) + el("createdAt", list.createdAt) + "</wordList>";
    }

    private static Document parse(final byte[] posted) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(posted));
        } catch (final Exception e) {
            throw new IllegalArgumentException("Bad XML: " + e.getMessage());
        }
    }

    private static String text(final Document doc, final String tag) {
        final NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    private static String now() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX").format(OffsetDateTime.now(ZoneOffset.UTC));
    }

    private static Map<String, String> query(final String raw) {
        final Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (final String arg : raw.split("&")) {
                final String[] kv = arg.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return q;
    }

    private static int num(final Map<String, String> q, final String name, final int dflt) {
        return q.containsKey(name) ? Integer.parseInt(q.get(name)) : dflt;
    }

    private static boolean matches(final Map<String, String> q, final String name, final String value) {
        return !q.containsKey(name) || q.get(name).equalsIgnoreCase(value);
    }

    private static String el(final String name, final Object value) {
        return "<" + name + ">" + xml(String.valueOf(value)) + "</" + name + ">";
    }

    private static String xml(final String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
