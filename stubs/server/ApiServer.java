/*
 * Stand-in for the app's own back-end server, the REST API that the Retrofit interfaces in
 * com.qualevik.daonlab.api call. That server can't be had here, so this one does its work in
 * memory: projects with their tasks, subjects and their enrolments, MTurk workers, audits, accents,
 * frequencies, project sessions with their uploaded files, and supervisor OAuth tokens. It loads
 * them at start from a seed file (stubs/server/seed.json), stores uploaded parts on disk and
 * answers on loopback only (127.0.0.1, on the port given at start; 0 takes a free port).
 *
 * Start it with: mvn -B -q compile exec:java -Dexec.mainClass=server.ApiServer -Dexec.args=8080
 * (arguments: port [seed file [upload directory]]).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    /** Upload data lists of a project session whose entries name an uploaded file. */
    private static final String[] FILE_DATA_LISTS = {"audioData", "pictureData", "videoData",
            "flashingVideoData", "pictureDocumentData", "pictureDocumentCaptureData"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer httpServer;
    private final ExecutorService executor;
    private final File uploadDir;
    private boolean logRequests = false;

    private final JsonObject oauthClient;
    private final long tokenValiditySeconds;
    private final List<JsonObject> supervisors;
    private final List<JsonObject> projects;
    private final List<JsonObject> subjects;
    private final List<JsonObject> enrolments;
    private final List<JsonObject> projectSessions;
    private final List<JsonObject> audits;
    private final List<JsonObject> accents;
    private final List<JsonObject> frequencies;
    private final List<JsonObject> sentEmails = new ArrayList<>();
    private final Map<String, Token> tokens = new HashMap<>();

    /** A bearer token: held by a supervisor (username) or by a subject (subject id). */
    private static class Token {
        final String supervisor;
        final String subjectId;
        final long expiresAt; // 0 = never

        Token(String supervisor, String subjectId, long expiresAt) {
            this.supervisor = supervisor;
            this.subjectId = subjectId;
            this.expiresAt = expiresAt;
        }
    }

    private static class Reply {
        final int code;
        final JsonElement body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    /** One part of a multipart/form-data body. */
    private static class Part {
        String name;
        String fileName;
        byte[] data;
    }

    public ApiServer(int port, File seedFile, File uploadDir) throws IOException {
        JsonObject seed;
        try (Reader reader = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        oauthClient = seed.getAsJsonObject("oauthClient");
        tokenValiditySeconds = seed.get("tokenValiditySeconds").getAsLong();
        supervisors = objects(seed, "supervisors");
        projects = objects(seed, "projects");
        subjects = objects(seed, "subjects");
        enrolments = objects(seed, "enrolments");
        projectSessions = objects(seed, "projectSessions");
        audits = objects(seed, "audits");
        accents = objects(seed, "accents");
        frequencies = objects(seed, "frequencies");
        for (JsonObject enrolment : enrolments) {
            tokens.put(string(enrolment, "token"), new Token(null, string(enrolment, "subjectId"), 0));
        }

        this.uploadDir = uploadDir;
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "api-server");
            thread.setDaemon(true);
            return thread;
        });
        httpServer.setExecutor(executor);
        httpServer.createContext("/", this::handle);
    }

    public void start() {
        httpServer.start();
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    /** The base URL the app stores as its domain. */
    public String getDomain() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The audit entries received so far, oldest first. */
    public synchronized List<JsonObject> getAudits() {
        return new ArrayList<>(audits);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
        File uploads = new File(args.length > 2 ? args[2] : "target/server-uploads");
        ApiServer server = new ApiServer(port, seed, uploads);
        server.logRequests = true;
        server.start();
        System.out.println("API server stand-in listening on " + server.getDomain()
                + " (uploads in " + uploads.getAbsolutePath() + ")");
        for (JsonObject supervisor : server.supervisors) {
            System.out.println("  supervisor " + string(supervisor, "username") + " / " + string(supervisor, "password"));
        }
        for (JsonObject enrolment : server.enrolments) {
            System.out.println("  subject_id=" + string(enrolment, "subjectId") + " project_id="
                    + string(enrolment, "projectId") + " token=" + string(enrolment, "token"));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            List<String> path = splitPath(exchange.getRequestURI().getRawPath());
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), path, query, exchange.getRequestHeaders(), body);
            }
        } catch (JsonParseException | IllegalStateException | IllegalArgumentException e) {
            reply = error(400, "Malformed request: " + e.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, e.toString());
        }
        if (logRequests) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.code);
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.code, -1);
        } else {
            byte[] bytes = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(reply.code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Reply route(String method, List<String> path, Map<String, String> query, Headers headers, byte[] body)
            throws IOException {
        if (matches(path, method, "POST", "oauth", "token")) {
            return issueToken(headers, parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        if (matches(path, method, "GET", "oauth", "revoke-token")) {
            return revokeToken(headers);
        }
        if (matches(path, method, "POST", "mturk")) {
            return createMTurkSubject(query.get("projectId"), parseObject(body));
        }
        if (path.size() < 2 || !(path.get(0).equals("api") || path.get(0).equals("client"))) {
            return error(404, "Not found");
        }
        // Audits are sent also before a token exists (a QR code that could not be read): a call
        // that carries no token is taken, a wrong one is refused below.
        if (matches(path.subList(1, path.size()), method, "POST", "audit") && "Bearer".equals(String.valueOf(headers.getFirst("Authorization")).trim())) {
            return createAudit(parseObject(body));
        }
        // "api" is the supervisor's segment; "client" also takes the subjects' own tokens
        Token token = bearer(headers);
        if (token == null || (path.get(0).equals("api") && token.supervisor == null)) {
            // No WWW-Authenticate header goes with this 401. RFC 6750 has a resource server send
            // one when a request carries no usable access token.
            return oauthError(401, "invalid_token", "Invalid access token");
        }
        List<String> p = path.subList(1, path.size());

        if (matches(p, method, "GET", "project")) return new Reply(200, array(limit(projects, query.get("size"))));
        if (matches(p, method, "GET", "project", "*")) return found(find(projects, p.get(1)));
        if (matches(p, method, "PUT", "project")) return updateProject(parseObject(body));

        if (matches(p, method, "GET", "subject")) return new Reply(200, array(subjects));
        if (matches(p, method, "GET", "subject", "*")) return found(find(subjects, p.get(1)));
        if (matches(p, method, "POST", "subject")) return createSubject(query.get("projectId"), parseObject(body));
        if (matches(p, method, "PUT", "subject")) return updateSubject(query.get("tcAcceptedProjectId"), parseObject(body));
        if (matches(p, method, "GET", "subject", "enroll", "*", "*")) return enrol(p.get(2), p.get(3));
        if (matches(p, method, "GET", "subject", "findByProject", "*")) return subjectsOfProject(p.get(2));
        if (matches(p, method, "GET", "subject", "emailToSupervisors", "*", "*")) {
            return emailSupervisors(p.get(2), p.get(3), query.get("type"));
        }
        if (matches(p, method, "GET", "subject", "updateDeviceToken", "*", "*")) {
            return updateDeviceToken(p.get(2), p.get(3));
        }

        if (matches(p, method, "POST", "audit")) return createAudit(parseObject(body));
        if (matches(p, method, "GET", "accent")) return new Reply(200, array(limit(accents, query.get("size"))));
        if (matches(p, method, "GET", "frequency")) return new Reply(200, array(frequencies));
        if (matches(p, method, "GET", "frequency", "*")) return found(find(frequencies, p.get(1)));

        if (matches(p, method, "GET", "projectSession", "findBySubjectAndProject", "*", "*")) {
            return new Reply(200, array(sessionsOf(p.get(2), taskIdsOf(p.get(3)))));
        }
        if (matches(p, method, "GET", "projectSession", "findBySubjectAndProjectTask", "*", "*")) {
            return new Reply(200, array(sessionsOf(p.get(2), Collections.singleton(p.get(3)))));
        }
        if (matches(p, method, "POST", "projectSession", "upload")) {
            return upload(headers.getFirst("Content-Type"), body);
        }
        return error(404, "Not found");
    }

    // ---- OAuth ---------------------------------------------------------------------------------

    /** Password grant: client credentials in the Basic header, the supervisor's in the form. */
    private Reply issueToken(Headers headers, Map<String, String> form) {
        String client = string(oauthClient, "id") + ":" + string(oauthClient, "secret");
        // The expected header is Base64 of the raw id and secret joined by a colon. RFC 6749 has a
        // client form-urlencode both before Basic encoding, so the two agree only while neither
        // value holds characters that encoding changes.
        String expected = "Basic " + Base64.getEncoder().encodeToString(client.getBytes(StandardCharsets.UTF_8));
        // The whole header is compared as one exact string, so "Basic" must match in case and
        // spacing. HTTP treats authentication scheme names case-insensitively.
        if (!expected.equals(headers.getFirst("Authorization"))) {
            // RFC 6749 asks that a 401 invalid_client reply to a client that authenticated through
            // the Authorization header carry a WWW-Authenticate header. This reply carries none.
            return oauthError(401, "invalid_client", "Bad client credentials");
        }
        if (!"password".equals(form.get("grant_type"))) {
            return oauthError(400, "unsupported_grant_type", "Only the password grant is supported");
        }
        JsonObject supervisor = null;
        for (JsonObject candidate : supervisors) {
            if (string(candidate, "username").equals(form.get("username"))
                    && string(candidate, "password").equals(form.get("password"))) {
                supervisor = candidate;
            }
        }
        if (supervisor == null) {
            return oauthError(400, "invalid_grant", "Bad credentials");
        }
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, new Token(string(supervisor, "username"), null,
                System.currentTimeMillis() + tokenValiditySeconds * 1000L));
        JsonObject result = new JsonObject();
        result.addProperty("access_token", accessToken);
        result.addProperty("token_type", "bearer");
        result.addProperty("expires_in", tokenValiditySeconds);
        result.addProperty("scope", form.containsKey("scope") ? form.get("scope") : "read write");
        // The reply holds a token but sets no Cache-Control: no-store header, which RFC 6749
        // requires on token responses. No refresh_token is issued, so once expires_in seconds pass
        // the supervisor has to send the password grant again.
        return new Reply(200, result);
    }

    private Reply revokeToken(Headers headers) {
        if (bearer(headers) == null) {
            return oauthError(401, "invalid_token", "Invalid access token");
        }
        tokens.remove(headers.getFirst("Authorization").substring("Bearer ".length()));
        return new Reply(200, null);
    }

    private Token bearer(Headers headers) {
        String authorization = headers.getFirst("Authorization");
        // "Bearer " is matched case-sensitively and with exactly one space, while HTTP treats the
        // scheme name case-insensitively. A header such as "bearer abc" is taken here as carrying
        // no token and gets a 401 from route.
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String value = authorization.substring("Bearer ".length());
        Token token = tokens.get(value);
        if (token != null && token.expiresAt != 0 && token.expiresAt < System.currentTimeMillis()) {
            tokens.remove(value);
            return null;
        }
        return token;
    }

    // ---- projects and subjects -----------------------------------------------------------------

    private Reply updateProject(JsonObject body) {
        JsonObject project = find(projects, string(body, "id"));
        if (project == null) {
            return error(404, "Unknown project");
        }
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            if (!entry.getKey().equals("projectTasks") && !entry.getKey().equals("subjects")
                    && !entry.getValue().isJsonNull()) {
                project.add(entry.getKey(), entry.getValue());
            }
        }
        return new Reply(200, project);
    }

    /** A supervisor creates a subject on a project; no QR code is sent, but a token is made. */
    private Reply createSubject(String projectId, JsonObject body) {
        if (find(projects, projectId) == null) {
            return error(400, "Unknown project");
        }
        body.addProperty("id", newId("subject"));
        body.remove("tcAccepted");
        subjects.add(body);
        enrol(string(body, "id"), projectId, UUID.randomUUID().toString());
        return new Reply(201, body);
    }

    /** A worker joins a project once; the reply carries the worker's token in "access-token". */
    private Reply createMTurkSubject(String projectId, JsonObject body) {
        if (find(projects, projectId) == null) {
            return error(404, "Unknown project");
        }
        String workerId = string(body, "mTurkWorkerId");
        if (workerId.isEmpty()) {
            return error(400, "Missing worker id");
        }
        for (JsonObject subject : subjects) {
            if (workerId.equals(string(subject, "mTurkWorkerId")) && enrolment(string(subject, "id"), projectId) != null) {
                return error(400, "Worker is already on the project");
            }
        }
        JsonObject subject = new JsonObject();
        subject.addProperty("id", newId("subject"));
        subject.addProperty("email", "");
        subject.addProperty("firstName", "");
        subject.addProperty("lastName", "");
        subject.addProperty("subjectType", "MTURK");
        subject.addProperty("mTurk", true);
        subject.addProperty("mTurkWorkerId", workerId);
        subject.addProperty("mTurkAssignmentId", string(body, "mTurkAssignmentId"));
        subject.addProperty("mTurkCode", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
        subjects.add(subject);
        String accessToken = UUID.randomUUID().toString();
        enrol(string(subject, "id"), projectId, accessToken);
        Reply reply = new Reply(201, subject);
        reply.headers.put("access-token", accessToken);
        return reply;
    }

    /** Updates a subject; tcAcceptedProjectId records the project whose terms it accepted. */
    private Reply updateSubject(String tcAcceptedProjectId, JsonObject body) {
        JsonObject subject = find(subjects, string(body, "id"));
        if (subject == null) {
            return error(404, "Unknown subject");
        }
        // only a known project id records an acceptance; anything else leaves it as it was
        JsonObject accepted = find(projects, tcAcceptedProjectId);
        if (accepted != null) {
            accepted = accepted.deepCopy();
            accepted.remove("projectTasks");
            accepted.remove("subjects");
        }
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            if (!entry.getKey().equals("tcAccepted")) {
                subject.add(entry.getKey(), entry.getValue());
            }
        }
        if (accepted != null) {
            subject.add("tcAccepted", accepted);
        }
        return new Reply(200, subject);
    }

    private Reply enrol(String subjectId, String projectId) {
        JsonObject subject = find(subjects, subjectId);
        if (subject == null || enrolment(subjectId, projectId) == null) {
            return error(404, "Subject is not enrolled on the project");
        }
        JsonObject result = new JsonObject();
        result.add("subject", subject);
        result.add("projectSessions", array(sessionsOf(subjectId, taskIdsOf(projectId))));
        return new Reply(200, result);
    }

    private Reply subjectsOfProject(String projectId) {
        if (find(projects, projectId) == null) {
            return error(404, "Unknown project");
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject subject : subjects) {
            if (enrolment(string(subject, "id"), projectId) != null) {
                result.add(subject);
            }
        }
        return new Reply(200, array(result));
    }

    /** No mail leaves this machine: the message is kept in the outbox and printed. */
    private Reply emailSupervisors(String subjectId, String projectId, String type) {
        if (find(subjects, subjectId) == null || enrolment(subjectId, projectId) == null) {
            return error(404, "Subject is not enrolled on the project");
        }
        JsonArray to = new JsonArray();
        for (JsonObject supervisor : supervisors) {
            to.add(string(supervisor, "username"));
        }
        JsonObject email = new JsonObject();
        email.addProperty("type", type == null ? "withdraw" : type);
        email.addProperty("subjectId", subjectId);
        email.addProperty("projectId", projectId);
        email.add("to", to);
        sentEmails.add(email);
        System.out.println("E-mail to supervisors: " + email);
        JsonObject result = new JsonObject();
        result.addProperty("status", "SUCCESS");
        result.addProperty("data", "E-mail sent to " + to.size() + " supervisor(s)");
        return new Reply(200, result);
    }

    private Reply updateDeviceToken(String subjectId, String deviceToken) {
        JsonObject subject = find(subjects, subjectId);
        if (subject == null) {
            return error(404, "Unknown subject");
        }
        subject.addProperty("deviceToken", deviceToken);
        return new Reply(200, subject);
    }

    private Reply createAudit(JsonObject body) {
        body.addProperty("id", newId("audit"));
        audits.add(body);
        return new Reply(201, null);
    }

    // ---- project sessions ----------------------------------------------------------------------

    /**
     * Stores a session sent as multipart: the "projectSession" JSON part and one part per file its
     * data lists name. Files go to uploadDir/<session id>/.
     */
    private Reply upload(String contentType, byte[] body) throws IOException {
        List<Part> parts = parseMultipart(contentType, body);
        JsonObject session = null;
        Set<String> fileNames = new HashSet<>();
        for (Part part : parts) {
            if (part.name.equals("projectSession")) {
                session = parseObject(part.data);
            } else if (part.fileName != null) {
                fileNames.add(part.fileName);
            }
        }
        if (session == null) {
            return error(400, "Missing projectSession part");
        }
        String subjectId = session.has("subject") ? string(session.getAsJsonObject("subject"), "id") : "";
        String taskId = session.has("projectTask") ? string(session.getAsJsonObject("projectTask"), "id") : "";
        if (find(subjects, subjectId) == null || projectOfTask(taskId) == null) {
            return error(400, "Unknown subject or project task");
        }
        for (String list : FILE_DATA_LISTS) {
            if (session.has(list) && session.get(list).isJsonArray()) {
                for (JsonElement data : session.getAsJsonArray(list)) {
                    String fileName = string(data.getAsJsonObject(), "fileName");
                    if (!fileNames.contains(fileName)) {
                        return error(400, "No file part for " + list + " " + fileName);
                    }
                }
            }
        }
        String id = newId("session");
        File dir = new File(uploadDir, id);
        if (!dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        for (Part part : parts) {
            String name = part.fileName != null ? new File(part.fileName).getName() : part.name;
            Files.write(new File(dir, name).toPath(), part.data);
        }
        session.addProperty("id", id);
        projectSessions.add(session);
        JsonObject result = new JsonObject();
        result.addProperty("status", "SUCCESS");
        result.addProperty("data", id);
        return new Reply(201, result);
    }

    private List<JsonObject> sessionsOf(String subjectId, Set<String> taskIds) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject session : projectSessions) {
            if (subjectId.equals(string(session.getAsJsonObject("subject"), "id"))
                    && taskIds.contains(string(session.getAsJsonObject("projectTask"), "id"))) {
                result.add(session);
            }
        }
        return result;
    }

    private Set<String> taskIdsOf(String projectId) {
        Set<String> result = new HashSet<>();
        JsonObject project = find(projects, projectId);
        if (project != null && project.has("projectTasks")) {
            for (JsonElement task : project.getAsJsonArray("projectTasks")) {
                result.add(string(task.getAsJsonObject(), "id"));
            }
        }
        return result;
    }

    private JsonObject projectOfTask(String taskId) {
        for (JsonObject project : projects) {
            if (taskIdsOf(string(project, "id")).contains(taskId)) {
                return project;
            }
        }
        return null;
    }

    private JsonObject enrolment(String subjectId, String projectId) {
        for (JsonObject enrolment : enrolments) {
            if (string(enrolment, "subjectId").equals(subjectId) && string(enrolment, "projectId").equals(projectId)) {
                return enrolment;
            }
        }
        return null;
    }

    private void enrol(String subjectId, String projectId, String accessToken) {
        JsonObject enrolment = new JsonObject();
        enrolment.addProperty("subjectId", subjectId);
        enrolment.addProperty("projectId", projectId);
        enrolment.addProperty("token", accessToken);
        enrolments.add(enrolment);
        tokens.put(accessToken, new Token(null, subjectId, 0));
        if (logRequests) {
            System.out.println("Enrolled subject_id=" + subjectId + " project_id=" + projectId + " token=" + accessToken);
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** True when the method matches and each segment equals its pattern ("*" matches any). */
    private static boolean matches(List<String> path, String method, String expectedMethod, String... pattern) {
        if (!method.equals(expectedMethod) || path.size() != pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(path.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static List<String> splitPath(String rawPath) {
        List<String> result = new ArrayList<>();
        for (String segment : rawPath.split("/")) {
            if (!segment.isEmpty()) {
                // a "+" in a path is itself, not a space
                result.add(URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static List<Part> parseMultipart(String contentType, byte[] body) {
        String type = contentType == null ? "" : contentType;
        Matcher boundaryMatcher = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!type.startsWith("multipart/") || !boundaryMatcher.find()) {
            throw new IllegalArgumentException("not a multipart body");
        }
        byte[] delimiter = ("--" + boundaryMatcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundaryMatcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
        Pattern fileNamePattern = Pattern.compile(";\\s*filename=\"([^\"]*)\"");
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 >= body.length || (body[pos] == '-' && body[pos + 1] == '-')) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int dataEnd = indexOf(body, nextDelimiter, headersEnd);
            if (headersEnd < 0 || dataEnd < 0) {
                throw new IllegalArgumentException("truncated multipart body");
            }
            Part part = new Part();
            for (String header : new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    String value = header.substring(header.indexOf(':') + 1);
                    Matcher name = namePattern.matcher(value);
                    Matcher fileName = fileNamePattern.matcher(value);
                    part.name = name.find() ? name.group(1) : "";
                    part.fileName = fileName.find() ? fileName.group(1) : null;
                }
            }
            part.data = Arrays.copyOfRange(body, headersEnd + 4, dataEnd);
            if (part.name != null) {
                parts.add(part);
            }
            pos = dataEnd + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static List<JsonObject> objects(JsonObject seed, String key) {
        List<JsonObject> result = new ArrayList<>();
        if (seed.has(key)) {
            for (JsonElement element : seed.getAsJsonArray(key)) {
                result.add(element.getAsJsonObject());
            }
        }
        return result;
    }

    private static JsonObject parseObject(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject item : list) {
            if (string(item, "id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static List<JsonObject> limit(List<JsonObject> list, String size) {
        int max = size == null ? list.size() : Math.min(list.size(), Integer.parseInt(size));
        return list.subList(0, max);
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray result = new JsonArray();
        for (JsonObject item : list) {
            result.add(item);
        }
        return result;
    }

    private static String newId(String kind) {
        return kind + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    private static Reply found(JsonObject object) {
        return object == null ? error(404, "Not found") : new Reply(200, object);
    }

    private static Reply error(int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("status", "ERROR");
        result.addProperty("data", message);
        return new Reply(code, result);
    }

    private static Reply oauthError(int code, String error, String description) {
        JsonObject result = new JsonObject();
        result.addProperty("error", error);
        result.addProperty("error_description", description);
        return new Reply(code, result);
    }
}
