/*
 * Stand-in for the CRM server's workspace and entry calls: workspace searches (PLAINKEY, LINK, SEARCH,
 * PK, LOAD, DEPENDENT_WS), counts, dependent data, new-entry templates, saving with validation and
 * conflict detection, doublets and merge, unique checks, favourites, observations, lookups, images
 * and documents. All of it works on CrmData.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.CrmData.Rec;
import stub.server.CrmData.Session;
import stub.server.CrmData.Wsp;
import stub.server.CrmStubServer.Auth;
import stub.server.CrmStubServer.Call;
import stub.server.CrmStubServer.Reply;

import static stub.server.CrmData.NODES;

/** Registers the workspace, entry, favourite, lookup and file routes. */
final class EntryApi {

    /** Status 607: the save was refused; the body is the entry with its status messages. */
    static final int INVALID_WORKSPACE = 607;
    static final int COST_INTENSIVE = 603;

    private final CrmData d;

    private EntryApi(CrmData data) {
        d = data;
    }

    static void register(CrmStubServer s, CrmData data) {
        EntryApi a = new EntryApi(data);
        s.on("POST", "workspace/v1/search", Auth.TOKEN, a::search);
        s.on("POST", "workspace/v1/count", Auth.TOKEN, a::count);
        s.on("DELETE", "workspace/v1/workspaces/{}", Auth.TOKEN, c -> {
            data.workspaces.remove(c.seg(3));
            return Reply.text("");
        });
        s.on("POST", "workspace/v1/entry/new", Auth.TOKEN, a::newEntry);
        s.on("POST", "workspace/v1/entry/save", Auth.TOKEN, a::save);
        s.on("POST", "search/v1/dependent/{}", Auth.TOKEN, a::dependentData);
        s.on("POST", "validation/v1/fields/{}/unique", Auth.TOKEN, a::unique);
        s.on("GET", "favorite/v1/favorites/pks", Auth.TOKEN, a::favoritePks);
        s.on("POST", "favorite/v1/favorites", Auth.TOKEN, a::favorites);
        s.on("PUT", "favorite/v1/favorites/{}", Auth.TOKEN, c -> a.toggle(c, c.session.state.favorites));
        s.on("PUT", "observation/v1/observations/{}", Auth.TOKEN, c -> a.toggle(c, c.session.state.observations));
        s.on("POST", "entity/v1/doublets/count", Auth.TOKEN, a::doubletCount);
        s.on("POST", "entity/v1/doublets", Auth.TOKEN, a::doublets);
        s.on("POST", "entity/v1/doublets/merge", Auth.TOKEN, a::merge);
        s.on("POST", "lookup/v1/suggestions", Auth.TOKEN, c -> a.lookup(c, c.q("query"), 100));
        s.on("POST", "lookup/v1/preselection", Auth.TOKEN, c -> a.lookup(c, "", 20));
        s.on("GET", "image/v1/images/field/{}/{}/{}", Auth.TOKEN, a::image);
        s.on("GET", "document/v1/documents/{}/metaData", Auth.TOKEN, a::documentMetaData);
        s.on("GET", "document/v1/documents/{}", Auth.TOKEN, a::document);
        s.on("POST", "document/v1/documents", Auth.TOKEN, a::upload);
        s.on("POST", "document/v1/documents/dependent", Auth.TOKEN, a::upload);
    }

    /** A search link of the apps' schemes: "&lt;scheme&gt;://SEARCH?&lt;entity&gt;&amp;pk=&lt;search id&gt;". */
    private static final Pattern APP_SEARCH_LINK = Pattern.compile("\\w+://'?SEARCH[&|?]\\w*[&|?]pk=([^'/&]+)'?", Pattern.CASE_INSENSITIVE);
    /** The web client's search link: "https://&lt;server&gt;/&lt;path&gt;/search/&lt;Entity&gt;/&lt;search id&gt;". */
    private static final Pattern WEB_SEARCH_LINK = Pattern.compile("https?://[^/]+/.*/search/\\w+/([^/?#]+)/?");

    /**
     * Resolves a search link: the server's own "search/&lt;search id&gt;" or "text/&lt;entity&gt;/&lt;text&gt;"
     * (a quick search), or a link that the app was handed, of the apps' schemes or the web client's, by the
     * search id it names. Null when it names nothing.
     */
    static ObjectNode linkSearch(CrmData d, String link) {
        if (link != null && link.startsWith("search/")) {
            return d.searches.get(link.substring(7));
        }
        for (Pattern form : new Pattern[] {APP_SEARCH_LINK, WEB_SEARCH_LINK}) {
            Matcher m = form.matcher(link == null ? "" : link);
            if (m.matches()) {
                return d.searches.get(m.group(1));
            }
        }
        if (link != null && link.startsWith("text/")) {
            String[] parts = link.split("/", 3);
            if (parts.length == 3 && d.entities.containsKey(parts[1])) {
                ObjectNode s = NODES.objectNode();
                s.put("entity", parts[1]).put("text", parts[2]);
                return s;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- workspace searches

    private Reply search(Call c) throws Exception {
        JsonNode in = c.json();
        JsonNode q = in.path("query");
        ObjectNode config = CrmData.config(in.get("config"));
        switch (q.path("_type").asText()) {
            case "PLAINKEY": {
                ObjectNode s = d.searches.get(q.path("plainkey").asText());
                if (s == null) {
                    return Reply.error(404, "Unknown search " + q.path("plainkey").asText());
                }
                if (s.path("costIntensive").asBoolean() && !q.path("ignoreUseCost").asBoolean()) {
                    return Reply.error(COST_INTENSIVE, "The search " + s.path("displayName").asText() + " is cost intensive");
                }
                return result(s.path("entity").asText(), d.searchRecords(s, c.session), config, null, c.session);
            }
            case "LINK": {
                ObjectNode s = linkSearch(d, q.path("link").asText());
                if (s == null) {
                    return Reply.error(404, "Unknown search link " + q.path("link").asText());
                }
                List<Rec> rows = d.searchRecords(s, c.session);
                rows.removeIf(r -> !d.matchesText(r, s.path("text").asText(null)));
                return result(s.path("entity").asText(), rows, config, null, c.session);
            }
            case "SEARCH":
                return luceneSearch(q.path("search"), config, c.session);
            case "PK": {
                String entity = q.path("entity").asText();
                List<Rec> rows = d.byPks(CrmData.texts(q.get("pks")), entity);
                if (rows.isEmpty()) {
                    return Reply.error(404, "No entries " + q.path("pks") + " of " + entity);
                }
                return result(entity, rows, config, null, c.session);
            }
            case "LOAD": {
                Wsp wsp = d.workspaces.get(q.path("workSpaceId").asText());
                List<Rec> rows = d.byPks(CrmData.texts(q.get("pks")), wsp == null ? null : wsp.entity);
                if (rows.isEmpty()) {
                    return Reply.error(404, "No entry " + q.path("pks"));
                }
                if (wsp == null) {
                    wsp = d.newWorkspace(rows.get(0).entity, rows, config, null);
                }
                return Reply.json(d.workspaceResult(wsp, rows, config, c.session));
            }
            case "DEPENDENT_WS": {
                ObjectNode r = d.relation(q.path("relation").asText());
                String master = q.path("masterEntity").asText();
                if (r == null || (!r.path("master").asText().equals(master) && !r.path("slave").asText().equals(master))) {
                    return Reply.error(404, "Unknown relation " + q.path("relation").asText());
                }
                String entity = r.path("master").asText().equals(master) ? r.path("slave").asText() : master.equals(r.path("slave").asText()) ? r.path("master").asText() : null;
                ObjectNode parent = NODES.objectNode();
                JsonNode mwsp = q.path("masterWorkSpaceMetaData");
                parent.put("id", mwsp.path("id").asText(null)).put("entity", master).put("relation", r.path("name").asText());
                parent.put("pk", q.path("masterPk").asText());
                parent.set("parent", mwsp.has("parent") ? mwsp.get("parent") : NullNode.getInstance());
                return result(entity, d.related(r, master, q.path("masterPk").asText()), config, parent, c.session);
            }
            default:
                return Reply.error(400, "Unknown query type " + q.path("_type").asText());
        }
    }

    private Reply result(String entity, List<Rec> rows, ObjectNode config, JsonNode parent, Session session) {
        Wsp wsp = d.newWorkspace(entity, rows, config, parent);
        return Reply.json(d.workspaceResult(wsp, rows, config, session));
    }

    /** A SEARCH query: the text in the entity's records plus the Condition sub queries (EQUAL). */
    private Reply luceneSearch(JsonNode search, ObjectNode config, Session session) {
        JsonNode query = search.path("query");
        String entity = query.path("entityName").asText();
        if (!d.entities.containsKey(entity)) {
            return Reply.error(404, "Unknown entity " + entity);
        }
        String text = query.path("luceneCondition").path("query").asText("");
        boolean and = !"OR".equalsIgnoreCase(query.path("operator").asText("AND"));
        int top = search.path("executionConfig").path("topCount").asInt(-1);
        List<Rec> rows = new ArrayList<>();
        for (Rec rec : d.recordsOf(entity)) {
            boolean ok = d.matchesText(rec, text);
            for (JsonNode sub : query.path("subQueries")) {
                if ("Condition".equals(sub.path("_type").asText())) {
                    boolean hit = d.valueEquals(rec, sub.path("attributeName").asText(), sub.path("function").path("value").path("value"), session);
                    ok = and ? ok && hit : ok || hit;
                }
            }
            if (ok && (top < 0 || rows.size() < top)) {
                rows.add(rec);
            }
        }
        return result(entity, rows, config, null, session);
    }

    private Reply count(Call c) throws Exception {
        JsonNode q = c.json().path("query");
        ObjectNode r = d.relation(q.path("relation").asText());
        ObjectNode out = NODES.objectNode();
        out.put("relation", q.path("relation").asText());
        out.put("count", r == null ? 0 : d.related(r, q.path("masterEntity").asText(), q.path("masterPk").asText()).size());
        out.put("moreData", false);
        return r == null ? Reply.json(404, out) : Reply.json(out);
    }

    /** Dependent data of one entry: per requested relation the related rows (topCount at most). */
    private ObjectNode dependent(String entity, String pk, JsonNode query, Session session) {
        ObjectNode relations = NODES.objectNode();
        for (JsonNode rc : query.path("relations")) {
            String name = rc.path("relationName").asText();
            ObjectNode r = d.relation(name);
            ObjectNode result = relations.putObject(name);
            if (r == null) {
                result.putNull("result");
                result.put("message", "Unknown relation " + name);
                continue;
            }
            List<Rec> rows = d.related(r, entity, pk);
            int top = rc.path("topCount").asInt(-1);
            if (top > 0 && rows.size() > top) {
                rows = rows.subList(0, top);
            }
            String other = r.path("master").asText().equals(entity) ? r.path("slave").asText() : r.path("master").asText();
            Wsp wsp = new Wsp();
            wsp.id = d.nextId("DEP-");
            wsp.entity = other;
            ObjectNode config = CrmData.config(rc.get("config"));
            result.set("result", d.workspaceResult(wsp, rows, config, session));
            result.putNull("message");
        }
        ObjectNode entry = NODES.objectNode();
        entry.set("relations", relations);
        return entry;
    }

    private Reply dependentData(Call c) throws Exception {
        String entity = c.seg(3);
        String pk = c.q("pk");
        if (!d.records.containsKey(pk)) {
            return Reply.error(404, "Unknown entry " + pk);
        }
        ObjectNode out = NODES.objectNode();
        out.putObject("entries").set(pk, dependent(entity, pk, c.json(), c.session));
        return Reply.json(out);
    }

    // ---------------------------------------------------------------- new entries and saving

    /** A record made from the app's AttributeContainer (known attributes only). */
    private Rec fromEntry(JsonNode entry, String entity) {
        Rec rec = new Rec();
        rec.pk = entry.path("pk").asText(null);
        rec.entity = entity;
        for (Iterator<Map.Entry<String, JsonNode>> it = entry.path("values").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            ObjectNode attr = d.attributesOf(entity).get(e.getKey());
            if (attr != null && !"DataDimensionVO".equals(CrmData.valueType(attr))) {
                rec.values.set(e.getKey(), d.internalValue(attr, e.getValue()));
            }
        }
        return rec;
    }

    private static String entityOf(JsonNode in) {
        String entity = in.path("entry").path("entity").asText("");
        return entity.isEmpty() ? in.path("metaData").path("entity").asText("") : entity;
    }

    /** Sets the foreign key of a new dependent entry to its master (metaData.parent). */
    private void linkToParent(Rec rec, JsonNode parent) {
        ObjectNode r = parent == null || parent.isNull() ? null : d.relation(parent.path("relation").asText());
        if (r != null && r.path("slave").asText().equals(rec.entity) && r.path("master").asText().equals(parent.path("entity").asText())
                && CrmData.isEmpty(rec.values.get(r.path("foreignKey").asText()))) {
            rec.values.put(r.path("foreignKey").asText(), parent.path("pk").asText());
        }
    }

    private Wsp workspaceFor(JsonNode meta, String entity, ObjectNode config) {
        Wsp wsp = d.workspaces.get(meta.path("id").asText(""));
        return wsp != null ? wsp : d.newWorkspace(entity, new ArrayList<>(), config, meta.get("parent"));
    }

    /** The new-entry template: pk null, the entity's template values, a NEW_ENTITY container's values. */
    private Reply newEntry(Call c) throws Exception {
        JsonNode in = c.json();
        String entity = entityOf(in);
        if (!d.entities.containsKey(entity) || !d.entities.get(entity).path("creatable").asBoolean()) {
            return Reply.error(403, "No new entries of " + entity);
        }
        ObjectNode config = CrmData.config(in.get("config"));
        if (config.path("additionalFields").size() == 0) {
            config.put("fieldType", "ALL");
        }
        Rec template = new Rec();
        template.entity = entity;
        for (Iterator<Map.Entry<String, JsonNode>> it = d.entities.get(entity).path("template").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            template.values.set(e.getKey(), d.plainValue(d.attributesOf(entity).get(e.getKey()), e.getValue(), c.session));
        }
        JsonNode entry = in.path("entry");
        if (entry.path("pk").asText("").startsWith("tmpPrimaryKey_")) {
            template.values.setAll(fromEntry(entry, entity).values);
        }
        linkToParent(template, in.path("metaData").get("parent"));
        Wsp wsp = workspaceFor(in.path("metaData"), entity, config);
        return Reply.json(d.workspaceResult(wsp, List.of(template), config, c.session));
    }

    private static ObjectNode message(String type, String severity, String text) {
        ObjectNode m = NODES.objectNode();
        m.put("message", text).put("detailMessage", text).put("severity", severity).put("_type", type);
        return m;
    }

    /** Validates and stores an entry; refusals answer 607 with the entry and its status messages. */
    private Reply save(Call c) throws Exception {
        JsonNode in = c.json();
        JsonNode entry = in.path("entry");
        String entity = entityOf(in);
        if (!d.entities.containsKey(entity) || !entry.isObject()) {
            return Reply.error(400, "No entry of a known entity");
        }
        ObjectNode config = CrmData.config(in.get("config"));
        String pk = entry.path("pk").asText("");
        boolean create = pk.isEmpty() || pk.startsWith("tmpPrimaryKey_") || pk.startsWith("Draft_");
        Rec target = create ? null : d.records.get(pk);
        Map<String, ObjectNode> fieldErrors = new LinkedHashMap<>();
        List<ObjectNode> entryErrors = new ArrayList<>();
        if (!create && target == null) {
            entryErrors.add(message("Default", "ERROR", "The entry " + pk + " no longer exists"));
        } else if (!create && !entry.path("updateDate").isNull() && !entry.path("updateDate").asText("").isEmpty()
                && !entry.path("updateDate").asText().equals(String.valueOf(target.updated))) {
            entryErrors.add(message("UpdateConflict", "ERROR", "The entry was changed by someone else meanwhile"));
        } else if (!create && !d.entities.get(entity).path("editable").asBoolean()) {
            entryErrors.add(message("Default", "ERROR", entity + " entries cannot be changed"));
        }
        ObjectNode values = target == null ? NODES.objectNode() : target.values.deepCopy();
        Map<String, byte[]> newImages = new HashMap<>();
        Set<String> removedImages = new LinkedHashSet<>();
        for (Iterator<Map.Entry<String, JsonNode>> it = entry.path("values").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            ObjectNode attr = d.attributesOf(entity).get(e.getKey());
            if (attr == null || attr.path("readOnly").asBoolean() || attr.path("calculated").asBoolean()) {
                continue;
            }
            String id = e.getKey();
            if ("DataDimensionVO".equals(CrmData.valueType(attr))) {
                JsonNode v = e.getValue().get("value");
                if (!CrmData.isEmpty(v)) {
                    newImages.put(id, Base64.getMimeDecoder().decode(v.asText()));
                } else if (CrmData.isEmpty(e.getValue().get("checksum"))) {
                    removedImages.add(id);
                }
                continue;
            }
            JsonNode v = d.internalValue(attr, e.getValue());
            if (v.isObject()) {
                v = resolveLookupKey(attr, v, id, fieldErrors);
            } else if ("Lookup".equals(CrmData.valueType(attr)) && !v.isNull()
                    && !d.keytabByPk.containsKey(v.asText()) && !d.records.containsKey(v.asText())) {
                fieldErrors.put(id, message("Default", "ERROR", "Unknown value " + v.asText()));
            }
            int max = attr.path("maxLength").asInt(0);
            if (v.isTextual() && max > 0 && v.asText().length() > max && !"Lookup".equals(CrmData.valueType(attr))) {
                fieldErrors.put(id, message("Default", "ERROR", attr.path("displayName").asText() + ": at most " + max + " characters"));
            }
            values.set(id, v);
        }
        for (ObjectNode attr : d.attributesOf(entity).values()) {
            String id = attr.path("id").asText();
            boolean image = "DataDimensionVO".equals(CrmData.valueType(attr));
            boolean empty = image ? !newImages.containsKey(id) && (target == null || removedImages.contains(id) || !d.images.containsKey(pk + "/" + id))
                    : CrmData.isEmpty(values.get(id));
            if (attr.path("required").asBoolean() && !attr.path("readOnly").asBoolean() && empty) {
                fieldErrors.putIfAbsent(id, message("Default", "ERROR", attr.path("displayName").asText() + " is required"));
            }
            if ((attr.path("unique").asBoolean() || attr.path("uniqueWarning").asBoolean()) && !empty && !image) {
                for (Rec other : d.recordsOf(entity)) {
                    if (!other.pk.equals(pk) && same(attr, other.values.get(id), values.get(id))) {
                        fieldErrors.putIfAbsent(id, message("DuplicateFieldValue", attr.path("unique").asBoolean() ? "ERROR" : "WARN",
                                attr.path("displayName").asText() + " is already used by " + d.displayName(other, "ID_FIELDS", null)));
                    }
                }
            }
        }
        boolean refused = !entryErrors.isEmpty();
        for (ObjectNode m : fieldErrors.values()) {
            refused |= "ERROR".equals(m.path("severity").asText());
        }
        if (refused) {
            return refusal(entry, entity, entryErrors, fieldErrors);
        }
        if (target == null) {
            target = new Rec();
            target.entity = entity;
            target.pk = d.nextId(d.entities.get(entity).path("shortCut").asText() + "-");
            fillServerFields(target, values);
            d.records.put(target.pk, target);
        }
        target.values = values;
        if (create) {
            linkToParent(target, in.path("metaData").get("parent"));
        }
        for (String id : removedImages) {
            d.images.remove(target.pk + "/" + id);
        }
        for (Map.Entry<String, byte[]> e : newImages.entrySet()) {
            d.images.put(target.pk + "/" + e.getKey(), e.getValue());
        }
        target.updated = d.now();
        Wsp wsp = workspaceFor(in.path("metaData"), entity, config);
        if (!wsp.pks.contains(target.pk)) {
            wsp.pks.add(target.pk);
        }
        return Reply.json(d.workspaceResult(wsp, List.of(target), config, c.session));
    }

    /** A lookup given by key only: resolved in its key range when exactly one entry matches. */
    private JsonNode resolveLookupKey(ObjectNode attr, JsonNode v, String id, Map<String, ObjectNode> errors) {
        List<ObjectNode> hits = new ArrayList<>();
        for (ObjectNode set : d.keyRanges.getOrDefault(attr.path("keyRange").asText(), List.of())) {
            if (set.path("key").asText().equalsIgnoreCase(v.path("key").asText()) || set.path("description").asText().equalsIgnoreCase(v.path("key").asText())) {
                hits.add(set);
            }
        }
        if (hits.size() == 1) {
            return TextNode.valueOf(hits.get(0).path("pk").asText());
        }
        errors.put(id, hits.isEmpty() ? message("Default", "ERROR", "Unknown value " + v.path("key").asText())
                : message("LookupNotUnique", "ERROR", "The value " + v.path("key").asText() + " is not unique"));
        return v;
    }

    /** Server-made values of a new record: the next key number, creation dates. */
    private void fillServerFields(Rec rec, ObjectNode values) {
        String keyField = d.entities.get(rec.entity).path("keyField").asText(null);
        for (ObjectNode attr : d.attributesOf(rec.entity).values()) {
            String id = attr.path("id").asText();
            if (!attr.path("readOnly").asBoolean() || !CrmData.isEmpty(values.get(id))) {
                continue;
            }
            if (id.equals(keyField)) {
                long max = 0;
                for (Rec other : d.recordsOf(rec.entity)) {
                    try {
                        max = Math.max(max, Long.parseLong(other.values.path(id).asText("0")));
                    } catch (NumberFormatException ignored) {
                        // keys that are not numbers do not count
                    }
                }
                values.put(id, String.valueOf(max + 1));
            } else if ("Timestamp".equals(CrmData.valueType(attr))) {
                values.put(id, System.currentTimeMillis());
            }
        }
    }

    private boolean same(ObjectNode attr, JsonNode a, JsonNode b) {
        return !CrmData.isEmpty(a) && !CrmData.isEmpty(b)
                && d.text(attr, a).trim().toLowerCase(Locale.ROOT).equals(d.text(attr, b).trim().toLowerCase(Locale.ROOT));
    }

    private Reply refusal(JsonNode entry, String entity, List<ObjectNode> entryErrors, Map<String, ObjectNode> fieldErrors) {
        ObjectNode ac = ((ObjectNode) entry).deepCopy();
        ac.put("entity", entity);
        ObjectNode values = ac.has("values") && ac.get("values").isObject() ? (ObjectNode) ac.get("values") : ac.putObject("values");
        for (Map.Entry<String, ObjectNode> e : fieldErrors.entrySet()) {
            ObjectNode value = values.has(e.getKey()) ? (ObjectNode) values.get(e.getKey())
                    : d.attributeValue(d.attributesOf(entity).get(e.getKey()), null, false);
            value.putObject("status").putArray("messages").add(e.getValue());
            values.set(e.getKey(), value);
            entryErrors.add(e.getValue());
        }
        ObjectNode status = ac.putObject("status");
        ArrayNode messages = status.putArray("messages");
        entryErrors.forEach(messages::add);
        return Reply.json(INVALID_WORKSPACE, ac);
    }

    // ---------------------------------------------------------------- doublets

    /** Records whose doublet check fields all equal the entry's non-empty ones. */
    private List<Rec> findDoublets(JsonNode in) {
        String entity = entityOf(in);
        List<Rec> hits = new ArrayList<>();
        if (!d.entities.containsKey(entity)) {
            return hits;
        }
        Rec probe = fromEntry(in.path("entry"), entity);
        List<ObjectNode> checks = new ArrayList<>();
        for (ObjectNode attr : d.attributesOf(entity).values()) {
            if (attr.path("doubletCheckField").asBoolean() && !CrmData.isEmpty(probe.values.get(attr.path("id").asText()))) {
                checks.add(attr);
            }
        }
        if (checks.isEmpty()) {
            return hits;
        }
        for (Rec rec : d.recordsOf(entity)) {
            boolean all = !rec.pk.equals(probe.pk);
            for (ObjectNode attr : checks) {
                all &= same(attr, rec.values.get(attr.path("id").asText()), probe.values.get(attr.path("id").asText()));
            }
            if (all) {
                hits.add(rec);
            }
        }
        return hits;
    }

    private Reply doubletCount(Call c) throws Exception {
        ObjectNode out = NODES.objectNode();
        out.putNull("relation");
        out.put("count", findDoublets(c.json()).size());
        out.put("moreData", false);
        return Reply.json(out);
    }

    private Reply doublets(Call c) throws Exception {
        JsonNode in = c.json();
        String entity = entityOf(in);
        if (!d.entities.containsKey(entity)) {
            return Reply.error(400, "Unknown entity " + entity);
        }
        return result(entity, findDoublets(in), CrmData.config(in.get("config")), null, c.session);
    }

    /**
     * Merges the entry into the chosen doublet (rolePk): the doublet keeps its values and takes the
     * entry's values where it has none. Without rolePk the entry comes back unchanged.
     */
    private Reply merge(Call c) throws Exception {
        JsonNode in = c.json();
        String entity = entityOf(in);
        if (!d.entities.containsKey(entity)) {
            return Reply.error(400, "Unknown entity " + entity);
        }
        ObjectNode config = CrmData.config(in.get("config"));
        Rec probe = fromEntry(in.path("entry"), entity);
        String rolePk = c.q("rolePk");
        Wsp wsp = workspaceFor(in.path("metaData"), entity, config);
        if (rolePk == null || rolePk.isEmpty()) {
            return Reply.json(d.workspaceResult(wsp, List.of(probe), config, c.session));
        }
        Rec target = d.records.get(rolePk);
        if (target == null || !target.entity.equals(entity)) {
            return Reply.error(404, "Unknown doublet " + rolePk);
        }
        ObjectNode readOnly = NODES.objectNode();
        for (Iterator<Map.Entry<String, JsonNode>> it = probe.values.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            if (CrmData.isEmpty(target.values.get(e.getKey())) && !CrmData.isEmpty(e.getValue())) {
                target.values.set(e.getKey(), e.getValue());
            }
        }
        target.updated = d.now();
        if (!wsp.pks.contains(target.pk)) {
            wsp.pks.add(target.pk);
        }
        ObjectNode result = d.workspaceResult(wsp, List.of(target), config, c.session);
        ObjectNode script = result.putObject("scriptResultContainer");
        script.put("scriptContextId", d.nextId("SC-"));
        ObjectNode changes = script.putObject("changesMap");
        changes.set("READONLY", readOnly);
        changes.putObject("REQUIRED");
        changes.putObject("VISIBLE");
        return Reply.json(result);
    }

    private Reply unique(Call c) throws Exception {
        ObjectNode attr = d.attributeById.get(c.seg(3));
        if (attr == null) {
            return Reply.error(404, "Unknown field " + c.seg(3));
        }
        String entity = c.seg(3).substring(c.seg(3).indexOf('.') + 1);
        JsonNode v = d.internalValue(attr, c.json());
        for (Rec rec : d.recordsOf(entity)) {
            if (same(attr, rec.values.get(c.seg(3)), v)) {
                return Reply.json(409, message("DuplicateFieldValue", attr.path("unique").asBoolean() ? "ERROR" : "WARN",
                        attr.path("displayName").asText() + " is already used by " + d.displayName(rec, "ID_FIELDS", null)));
            }
        }
        return Reply.text("");
    }

    // ---------------------------------------------------------------- favourites and observations

    private Reply favoritePks(Call c) {
        ObjectNode out = NODES.objectNode();
        ObjectNode map = out.putObject("favoritePks");
        for (String entity : c.qs("entities").isEmpty() ? d.entities.keySet() : c.qs("entities")) {
            ArrayNode list = map.putArray(entity);
            for (String pk : c.session.state.favorites.getOrDefault(entity, Set.of())) {
                if (d.records.containsKey(pk)) {
                    list.add(pk);
                }
            }
        }
        return Reply.json(out);
    }

    /** Favourite rows: all newPks, and updatePks changed since lastSyncDate, with dependent data. */
    private Reply favorites(Call c) throws Exception {
        JsonNode in = c.json();
        Long last = CrmData.parseDate(in.get("lastSyncDate"));
        long since = last == null ? 0 : last;
        ObjectNode out = NODES.objectNode();
        out.put("lastSyncDate", CrmData.formatDate(System.currentTimeMillis()));
        ObjectNode favorites = out.putObject("favorites");
        for (Iterator<Map.Entry<String, JsonNode>> it = in.path("favorites").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            String entity = e.getKey();
            Set<String> mine = c.session.state.favorites.getOrDefault(entity, Set.of());
            ObjectNode config = CrmData.config(e.getValue().get("config"));
            List<Rec> rows = new ArrayList<>();
            for (Rec rec : d.byPks(CrmData.texts(e.getValue().get("newPks")), entity)) {
                if (mine.contains(rec.pk)) {
                    rows.add(rec);
                }
            }
            for (Rec rec : d.byPks(CrmData.texts(e.getValue().get("updatePks")), entity)) {
                if (mine.contains(rec.pk) && rec.updated / 1000 >= since / 1000 && !rows.contains(rec)) {
                    rows.add(rec);
                }
            }
            ObjectNode fav = favorites.putObject(entity);
            fav.set("newPks", e.getValue().path("newPks"));
            fav.set("updatePks", e.getValue().path("updatePks"));
            fav.set("config", config);
            ArrayNode array = fav.putObject("data").putArray("rows");
            rows.forEach(r -> array.add(d.container(r, config, c.session)));
            JsonNode depQuery = in.path("requestedDependentData").get(entity);
            if (depQuery != null && !depQuery.isNull() && !rows.isEmpty()) {
                ObjectNode entries = fav.putObject("dependentData").putObject("entries");
                rows.forEach(r -> entries.set(r.pk, dependent(entity, r.pk, depQuery, c.session)));
            } else {
                fav.putNull("dependentData");
            }
        }
        out.putObject("requestedDependentData");
        return Reply.json(out);
    }

    /** Toggles the given pks in a per-user set; answers the first entry's container. */
    private Reply toggle(Call c, Map<String, Set<String>> sets) {
        String entity = c.seg(3);
        List<Rec> rows = d.byPks(c.qs("pk"), entity);
        if (rows.isEmpty()) {
            return Reply.error(404, "No entries " + c.qs("pk") + " of " + entity);
        }
        Set<String> set = sets.computeIfAbsent(entity, k -> new LinkedHashSet<>());
        for (Rec rec : rows) {
            if (!set.remove(rec.pk)) {
                set.add(rec.pk);
            }
        }
        ObjectNode config = CrmData.config(null);
        config.put("displayNameType", "ID_FIELDS");
        return Reply.json(d.container(rows.get(0), config, c.session));
    }

    // ---------------------------------------------------------------- lookups

    /**
     * Lookup items for a field: key range entries, or records of the lookup entity (narrowed by the
     * entry's other lookups through relations), or the distinct stored values of the field.
     */
    private Reply lookup(Call c, String text, int max) throws Exception {
        ObjectNode attr = d.attributeById.get(c.q("field"));
        if (attr == null) {
            return Reply.error(404, "Unknown field " + c.q("field"));
        }
        String query = text == null ? "" : text.trim().toLowerCase(Locale.ROOT).replace("*", "");
        JsonNode in = c.json();
        ObjectNode out = NODES.objectNode();
        ArrayNode items = out.putArray("items");
        String lookupEntity = attr.path("lookupEntity").asText("");
        if (d.keyRanges.containsKey(attr.path("keyRange").asText())) {
            for (ObjectNode set : d.keyRanges.get(attr.path("keyRange").asText())) {
                String label = set.path("key").asText() + " " + set.path("description").asText();
                if (set.path("active").asBoolean() && label.toLowerCase(Locale.ROOT).contains(query) && items.size() < max) {
                    items.add(item(attr, set.path("pk").asText(), set.path("description").asText(), !set.path("selectable").asBoolean(), null));
                }
            }
        } else if (d.entities.containsKey(lookupEntity)) {
            String entity = entityOf(in);
            Rec entry = d.entities.containsKey(entity) ? fromEntry(in.path("entry"), entity) : null;
            for (Rec rec : d.recordsOf(lookupEntity)) {
                if ((query.isEmpty() || d.matchesText(rec, query)) && allowedByEntry(rec, entry, attr) && items.size() < max) {
                    items.add(item(attr, rec.pk, d.displayName(rec, "ID_FIELDS", null), false, null));
                }
            }
        } else {
            String entity = c.q("field").substring(c.q("field").indexOf('.') + 1);
            Set<String> seen = new LinkedHashSet<>();
            for (Rec rec : d.recordsOf(entity)) {
                String v = d.text(attr, rec.values.get(c.q("field")));
                if (!v.isEmpty() && v.toLowerCase(Locale.ROOT).contains(query) && seen.add(v) && items.size() < max) {
                    items.add(item(attr, v, v, false, v));
                }
            }
        }
        return Reply.json(out);
    }

    /** False when the entry links a master whose relation to the lookup entity excludes this record. */
    private boolean allowedByEntry(Rec candidate, Rec entry, ObjectNode attr) {
        if (entry == null) {
            return true;
        }
        for (ObjectNode r : d.relations) {
            if (!r.path("slave").asText().equals(candidate.entity)) {
                continue;
            }
            for (ObjectNode other : d.attributesOf(entry.entity).values()) {
                JsonNode v = entry.values.get(other.path("id").asText());
                if (other != attr && r.path("master").asText().equals(other.path("lookupEntity").asText()) && v != null && v.isTextual()
                        && !CrmData.isEmptyKey(v.asText()) && !v.asText().equals(candidate.values.path(r.path("foreignKey").asText()).asText())) {
                    return false;
                }
            }
        }
        return true;
    }

    private ObjectNode item(ObjectNode attr, String pk, String label, boolean disabled, String picklistValue) {
        ObjectNode item = NODES.objectNode();
        item.put("id", pk).put("label", label).put("picklistValue", picklistValue).put("disabled", disabled);
        ObjectNode value = item.putObject("lookupValue");
        value.put("_type", "Lookup");
        value.set("value", picklistValue != null ? NODES.objectNode().put("pk", pk).put("key", pk).put("description", label).putNull("symbol")
                : d.lookupVO(attr, TextNode.valueOf(pk)));
        value.putNull("status");
        value.put("writable", true).put("readable", true);
        return item;
    }

    // ---------------------------------------------------------------- images and documents

    private Reply image(Call c) {
        Rec rec = d.records.get(c.seg(5));
        byte[] bytes = d.images.get(c.seg(5) + "/" + c.seg(6));
        if (rec == null || !rec.entity.equals(c.seg(4)) || bytes == null) {
            return Reply.error(404, "No image");
        }
        return Reply.bytes("image/png", bytes);
    }

    private ObjectNode fileMetaData(Rec rec) {
        ObjectNode out = NODES.objectNode();
        out.put("size", (long) d.files.get(rec.pk).length);
        out.put("name", rec.values.path("DocumentName.Document").asText(rec.pk));
        out.put("documentPk", rec.pk);
        out.put("updateDate", CrmData.formatDate(rec.updated));
        return out;
    }

    private Reply documentMetaData(Call c) {
        Rec rec = d.records.get(c.seg(3));
        if (rec == null || !d.files.containsKey(rec.pk)) {
            return Reply.error(404, "No document " + c.seg(3));
        }
        return Reply.json(fileMetaData(rec));
    }

    private Reply document(Call c) {
        byte[] bytes = d.files.get(c.seg(3));
        return bytes == null ? Reply.error(404, "No document " + c.seg(3)) : Reply.bytes("application/octet-stream", bytes);
    }

    /** A multipart upload: stores the file as a new Document entry, linked to its master when dependent. */
    private Reply upload(Call c) {
        String type = c.exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return Reply.error(400, "multipart/form-data expected");
        }
        byte[] delimiter = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        String reference = null;
        String fileName = null;
        List<Integer> starts = new ArrayList<>();
        for (int i = indexOf(c.body, delimiter, 0); i >= 0; i = indexOf(c.body, delimiter, i + delimiter.length)) {
            starts.add(i);
        }
        for (int p = 0; p + 1 < starts.size(); p++) {
            int from = starts.get(p) + delimiter.length + 2;
            int headerEnd = indexOf(c.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (headerEnd < 0) {
                continue;
            }
            String headers = new String(c.body, from, headerEnd - from, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(c.body, headerEnd + 4, Math.max(headerEnd + 4, starts.get(p + 1) - 2));
            if (headers.contains("name=\"reference\"")) {
                reference = new String(content, StandardCharsets.UTF_8).trim();
            } else if (headers.contains("name=\"document\"")) {
                file = content;
                int f = headers.indexOf("filename=\"");
                fileName = f < 0 ? null : headers.substring(f + 10, headers.indexOf('"', f + 10));
            }
        }
        if (file == null) {
            return Reply.error(400, "No document part");
        }
        String name = c.q("documentName") != null ? c.q("documentName") : reference != null ? reference : fileName;
        Rec rec = new Rec();
        rec.entity = "Document";
        rec.pk = d.nextId(d.entities.get("Document").path("shortCut").asText() + "-");
        rec.values.put("DocumentName.Document", name);
        rec.values.put("CreatedDate.Document", System.currentTimeMillis());
        if (c.q("relationName") != null) {
            ObjectNode parent = NODES.objectNode();
            parent.put("relation", c.q("relationName")).put("entity", c.q("masterEntity")).put("pk", c.q("masterPk"));
            linkToParent(rec, parent);
            Wsp wsp = d.workspaces.get(c.q("dependentWorkSpaceId") == null ? "" : c.q("dependentWorkSpaceId"));
            if (wsp != null && wsp.entity.equals("Document")) {
                wsp.pks.add(rec.pk);
            }
        }
        rec.updated = d.now();
        d.records.put(rec.pk, rec);
        d.files.put(rec.pk, file);
        return Reply.json(fileMetaData(rec));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
