/*
 * Stand-in for the CRM server's session, metadata, settings, module check, My CRM, command and text
 * search, circum (geo) search, task list and process calls, groupware checks, links and the infoboard
 * and relation graph web pages. The module validation (licence check) always answers false.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stub.server.CrmData.Rec;
import stub.server.CrmData.Session;
import stub.server.CrmStubServer.Auth;
import stub.server.CrmStubServer.Call;
import stub.server.CrmStubServer.Reply;

import static stub.server.CrmData.NODES;

/** Registers the session, metadata, search, task and web page routes. */
final class SessionApi {

    private static final String[] TASK_TYPES = {"BPMN_USER", "BPMN_CANDIDATE", "BPMN_GROUP", "BPMN_UNASSIGNED",
            "GROUPED_NOTIFICATION", "SERIAL_MASSDATA_ERROR", "SERIAL_MASSDATA", "SERIAL_SINGLE_ERROR", "SERIAL_SINGLE",
            "SERIAL_MAIL_ERROR", "SERIAL_MAIL", "EXCEL_EXPORT_ERROR", "EXCEL_EXPORT", "REPORT_ERROR", "REPORT", "CSV_ERROR",
            "CSV", "GROUPWARE_IMPORT", "CLIENT_UPDATE", "REMIND_ACTIVITY", "NOTIFICATION", "BPMN", "JOBS", "NEWS", "CTI_CALL"};

    private final CrmData d;

    private SessionApi(CrmData data) {
        d = data;
    }

    static void register(CrmStubServer s, CrmData data) {
        SessionApi a = new SessionApi(data);
        s.on("GET", "session/v1/session", Auth.NONE, a::login);
        s.on("DELETE", "session/v1/session", Auth.NONE, a::logout);
        s.on("POST", "session/v1/session/recovery", Auth.CREDENTIALS_OR_TOKEN, a::recover);
        s.on("POST", "session/v1/push/updateRegistration", Auth.TOKEN, a::push);
        s.on("GET", "module/v1/modules/{}/validation", Auth.TOKEN, c -> Reply.text("false"));
        s.on("GET", "metadata/v1/entities/filter", Auth.TOKEN, a::entities);
        s.on("GET|POST", "metadata/v1/entities/icons", Auth.TOKEN, a::icons);
        s.on("GET", "settings/v1/user/app", Auth.TOKEN, a::settings);
        s.on("GET", "metadata/v1/masks/app", Auth.TOKEN, a::masks);
        s.on("GET", "metadata/v1/fields/filter", Auth.TOKEN, a::fields);
        s.on("GET", "metadata/v1/masks/dependent", Auth.TOKEN, a::relations);
        s.on("GET", "user/v1/me", Auth.TOKEN, a::me);
        s.on("GET", "search/v1/searches/list/{}", Auth.TOKEN, a::searchList);
        s.on("GET", "search/v1/search/{}", Auth.TOKEN, c -> d(a).searchJson(c.seg(3)) == null
                ? Reply.error(404, "Unknown search " + c.seg(3)) : Reply.json(d(a).searchJson(c.seg(3))));
        s.on("GET", "lookup/v1/keyranges", Auth.TOKEN, a::keyRanges);
        s.on("POST", "image/v1/images/repository/list", Auth.TOKEN, a::symbols);
        s.on("GET", "groupware/v1/check/config", Auth.TOKEN, c -> Reply.text(String.valueOf(d(a).groupwareConfigured)));
        s.on("GET", "groupware/v1/check/exist", Auth.TOKEN, c -> Reply.text(String.valueOf(c.session.state.groupware.contains(c.q("pk")))));
        s.on("PUT|DELETE", "groupware/v1/contact", Auth.TOKEN, a::groupware);
        s.on("GET", "mycrm/v1/mycrm/filter", Auth.TOKEN, a::myCrm);
        s.on("GET", "command/v1/items", Auth.TOKEN, a::commandItems);
        s.on("POST", "search/v1/text-search", Auth.TOKEN, a::textSearch);
        s.on("POST", "geo/v1/circum/marker", Auth.TOKEN, a::circum);
        s.on("GET", "tasklist/v1/tasklist/{}", Auth.TOKEN, a::taskList);
        s.on("PUT", "tasklist/v1/tasks/{}/{}/{}", Auth.TOKEN, a::taskAction);
        s.on("GET", "process/v1/tasks/{}", Auth.TOKEN, c -> a.processTask(c, c.seg(3)));
        s.on("PUT", "process/v1/tasks/{}/claim", Auth.TOKEN, a::claim);
        s.on("PUT", "process/v1/tasks/{}/complete", Auth.TOKEN, a::complete);
        s.on("DELETE", "process/v1/instances/{}", Auth.TOKEN, a::deleteInstance);
        s.on("GET", "link/v1/links/entity/{}/{}", Auth.TOKEN, a::link);
        s.on("GET", "web/infoboard/board_v2", Auth.NONE, a::board);
        s.on("GET", "web/infoboard/relationGraph/relationGraph.html", Auth.NONE, a::relationGraph);
    }

    private static CrmData d(SessionApi a) {
        return a.d;
    }

    // ---------------------------------------------------------------- session

    private Reply login(Call c) {
        Session session = d.login(c.basicUser(), c.basicPassword());
        if (session == null) {
            return Reply.error(401, "Wrong user name or password");
        }
        session.seenTasks.clear();
        return Reply.json(d.sessionJson(session));
    }

    private Reply logout(Call c) {
        Session session = d.sessionFor(c.basicUser(), c.basicPassword());
        if (session != null) {
            d.sessions.remove(session.token);
        }
        return Reply.text("");
    }

    /** Re-creates the listed workspaces under new ids; a credential call also opens a new session. */
    private Reply recover(Call c) throws Exception {
        ObjectNode in = (ObjectNode) c.json();
        ObjectNode out = NODES.objectNode();
        ArrayNode list = out.putArray("workSpacesToRecover");
        for (JsonNode w : in.path("workSpacesToRecover")) {
            ObjectNode meta = (ObjectNode) w.path("oldMetaData");
            String entity = meta.path("entity").asText();
            List<String> pks = CrmData.texts(w.get("pks"));
            ObjectNode item = list.addObject();
            item.set("oldMetaData", meta);
            if (d.entities.containsKey(entity)) {
                CrmData.Wsp old = d.workspaces.get(meta.path("id").asText());
                CrmData.Wsp wsp = d.newWorkspace(entity, d.byPks(pks, entity),
                        old != null ? old.config : CrmData.config(null), meta.has("parent") ? meta.get("parent") : null);
                item.put("newId", wsp.id);
                ArrayNode kept = item.putArray("pks");
                wsp.pks.forEach(kept::add);
            } else {
                item.putNull("newId");
                item.set("pks", w.get("pks"));
            }
        }
        boolean credentials = !(c.basicUser() != null && c.basicUser().equals(c.basicPassword()) && d.sessions.containsKey(c.basicUser()));
        out.set("newSession", credentials ? d.sessionJson(c.session) : null);
        return Reply.json(out);
    }

    private Reply push(Call c) throws Exception {
        ObjectNode in = (ObjectNode) c.json();
        String device = in.path("deviceID").asText();
        if ("REMOVE".equals(c.q("type"))) {
            c.session.state.devices.remove(device);
        } else {
            c.session.state.devices.put(device, in);
        }
        return Reply.json(in);
    }

    // ---------------------------------------------------------------- metadata

    private List<String> requested(List<String> names) {
        List<String> list = new ArrayList<>();
        for (String name : names.isEmpty() ? d.entities.keySet() : names) {
            if (d.entities.containsKey(name)) {
                list.add(name);
            }
        }
        return list;
    }

    private Reply entities(Call c) {
        ObjectNode out = NODES.objectNode();
        ArrayNode list = out.putArray("metaData");
        d.entities.keySet().forEach(e -> list.add(d.entityMetaData(e)));
        return Reply.json(out);
    }

    /** Sends the icons whose MD5 differs from the one the app holds. */
    private Reply icons(Call c) throws Exception {
        JsonNode held = c.json().path("icons");
        ObjectNode out = NODES.objectNode();
        ObjectNode icons = out.putObject("icons");
        for (Map.Entry<String, String> e : d.icons.entrySet()) {
            String md5 = CrmData.md5(e.getValue().getBytes(StandardCharsets.UTF_8));
            if (!md5.equalsIgnoreCase(held.path(e.getKey()).asText(""))) {
                icons.put(e.getKey(), e.getValue());
            }
        }
        return Reply.json(out);
    }

    private Reply settings(Call c) {
        ObjectNode out = d.appSettings.deepCopy();
        // a user's own settings (e.g. the credential option) override the server's
        if (c.session.user.has("appSettings")) {
            out.setAll((ObjectNode) c.session.user.get("appSettings").deepCopy());
        }
        List<String> entities = requested(c.qs("entity"));
        out.set("mainMenuEntities", filter(out.get("mainMenuEntities"), entities));
        out.set("luceneEntities", filter(out.get("luceneEntities"), entities));
        ArrayNode circum = out.putArray("circumSearches");
        for (String id : CrmData.texts(d.appSettings.get("circumSearches"))) {
            circum.add(d.searchJson(id));
        }
        out.set("defaultCockpitSearch", d.searchJson(d.appSettings.path("defaultCockpitSearch").asText()));
        return Reply.json(out);
    }

    private static ArrayNode filter(JsonNode list, List<String> allowed) {
        ArrayNode out = NODES.arrayNode();
        for (String s : CrmData.texts(list)) {
            if (allowed.contains(s)) {
                out.add(s);
            }
        }
        return out;
    }

    private Reply masks(Call c) {
        ObjectNode out = NODES.objectNode();
        ObjectNode masks = out.putObject("masks");
        ObjectNode quick = out.putObject("quickMasks");
        for (String e : requested(c.qs("entity"))) {
            if (d.masks.containsKey(e)) {
                masks.set(e, d.masks.get(e));
            }
            if (d.quickMasks.containsKey(e)) {
                quick.set(e, d.quickMasks.get(e));
            }
        }
        return Reply.json(out);
    }

    private Reply fields(Call c) {
        ObjectNode out = NODES.objectNode();
        ObjectNode map = out.putObject("metaData");
        for (String e : d.entities.keySet()) {
            ArrayNode list = map.putArray(e);
            d.attributesOf(e).values().forEach(list::add);
        }
        return Reply.json(out);
    }

    private Reply relations(Call c) {
        List<String> masters = requested(c.qs("master"));
        List<String> slaves = requested(c.qs("slave"));
        ObjectNode out = NODES.objectNode();
        ObjectNode map = out.putObject("dependentMaskConfigs");
        for (ObjectNode r : d.relations) {
            String master = r.path("master").asText();
            String slave = r.path("slave").asText();
            if (!masters.contains(master) || !slaves.contains(slave)) {
                continue;
            }
            for (String side : new String[] {master, slave}) {
                ArrayNode list = map.has(side) ? (ArrayNode) map.get(side) : map.putArray(side);
                ObjectNode config = list.addObject();
                config.set("relation", d.relationMetaData(r, side));
                config.put("hiddenInSubview", r.path("hiddenInSubview").asBoolean(false));
            }
        }
        return Reply.json(out);
    }

    private Reply me(Call c) {
        ObjectNode u = c.session.user;
        ObjectNode out = NODES.objectNode();
        out.put("email", u.path("email").asText());
        out.put("shortCut", u.path("shortCut").asText());
        out.put("fullUserName", u.path("fullUserName").asText());
        out.putNull("userImageData");
        return Reply.json(out);
    }

    private Reply searchList(Call c) {
        ArrayNode out = NODES.arrayNode();
        d.searches.keySet().forEach(id -> out.add(d.searchJson(id)));
        return Reply.json(out);
    }

    private Reply keyRanges(Call c) {
        ObjectNode out = NODES.objectNode();
        ObjectNode map = out.putObject("keyRanges");
        for (String range : c.qs("range")) {
            if (d.keyRanges.containsKey(range)) {
                ArrayNode list = map.putArray(range);
                d.keyRanges.get(range).forEach(list::add);
            }
        }
        return Reply.json(out);
    }

    private Reply symbols(Call c) throws Exception {
        ObjectNode out = NODES.objectNode();
        ObjectNode images = out.putObject("images");
        for (Iterator<String> it = c.json().path("images").fieldNames(); it.hasNext(); ) {
            String pk = it.next();
            if (d.symbols.containsKey(pk)) {
                images.put(pk, d.symbols.get(pk));
            }
        }
        return Reply.json(out);
    }

    private Reply groupware(Call c) {
        Rec rec = d.records.get(c.q("pk"));
        if (rec == null || !d.groupwareConfigured) {
            return Reply.error(500, "No groupware contact " + c.q("pk"));
        }
        if ("PUT".equals(c.method)) {
            c.session.state.groupware.add(rec.pk);
        } else {
            c.session.state.groupware.remove(rec.pk);
        }
        return Reply.text("true");
    }

    // ---------------------------------------------------------------- My CRM, command and text search

    private Reply myCrm(Call c) {
        Map<String, String> matrix = c.matrix.getOrDefault("filter", Map.of());
        Set<String> types = new LinkedHashSet<>(List.of(matrix.getOrDefault("types", "BOOKMARK|SEARCH|MASK").split("\\|")));
        Set<String> entities = new LinkedHashSet<>(List.of(matrix.getOrDefault("entities", String.join("|", d.entities.keySet())).split("\\|")));
        boolean hideInvalid = "true".equals(c.q("hideInvalid"));
        ObjectNode out = NODES.objectNode();
        out.set("root", myCrmNode(c.session.state.myCrm, types, entities, hideInvalid));
        return Reply.json(out);
    }

    private ObjectNode myCrmNode(JsonNode node, Set<String> types, Set<String> entities, boolean hideInvalid) {
        ObjectNode out = ((ObjectNode) node).deepCopy();
        String type = node.path("_type").asText();
        if ("FOLDER".equals(type)) {
            ArrayNode children = out.putArray("children");
            for (JsonNode child : node.path("children")) {
                ObjectNode c = myCrmNode(child, types, entities, hideInvalid);
                boolean wanted = "FOLDER".equals(c.path("_type").asText()) || (types.contains(c.path("_type").asText()) && entities.contains(c.path("entity").asText()));
                if (c != null && wanted && (!hideInvalid || c.path("valid").asBoolean())) {
                    children.add(c);
                }
            }
            out.put("valid", true);
            return out;
        }
        boolean valid = d.entities.containsKey(node.path("entity").asText());
        if ("BOOKMARK".equals(type)) {
            for (String pk : node.path("pk").asText().split("\\$!!\\$")) {
                valid &= d.records.containsKey(pk);
            }
        } else if ("SEARCH".equals(type)) {
            valid &= EntryApi.linkSearch(d, node.path("searchLink").asText()) != null;
        }
        out.put("valid", valid);
        return out;
    }

    private static ObjectNode commandItem(String action, String entity, String displayName, String id) {
        ObjectNode item = NODES.objectNode();
        item.put("actionType", action).put("divider", false).put("entity", entity).put("displayName", displayName).put("id", id);
        item.putObject("metaInfo");
        item.put("selectable", true).put("moreMatches", false);
        return item;
    }

    private static ObjectNode divider(String displayName) {
        ObjectNode item = commandItem(null, null, displayName, null);
        item.put("divider", true).put("selectable", false);
        return item;
    }

    /** Command search: matching searches, entities, records, plus quick and full text searches. */
    private Reply commandItems(Call c) {
        String text = c.q("query") == null ? "" : c.q("query").trim();
        String lower = text.toLowerCase(Locale.ROOT);
        List<String> entities = requested(c.qs("luceneEntity"));
        ObjectNode out = NODES.objectNode();
        ArrayNode items = out.putArray("commandItems");
        List<ObjectNode> found = new ArrayList<>();
        for (String id : d.searches.keySet()) {
            ObjectNode s = d.searches.get(id);
            if (s.path("displayName").asText().toLowerCase(Locale.ROOT).contains(lower)) {
                ObjectNode item = commandItem("CRM_SEARCH", s.path("entity").asText(), s.path("displayName").asText(), id);
                ((ObjectNode) item.get("metaInfo")).put("searchLink", "search/" + id);
                found.add(item);
            }
        }
        for (String e : d.entities.keySet()) {
            ObjectNode em = d.entities.get(e);
            if (em.path("creatable").asBoolean() && em.path("displayName").asText().toLowerCase(Locale.ROOT).contains(lower)) {
                found.add(commandItem("CRM_MASK", e, em.path("displayName").asText(), e));
            }
        }
        if (!found.isEmpty()) {
            items.add(divider("CRM"));
            found.forEach(items::add);
        }
        if (!text.isEmpty()) {
            int before = items.size();
            for (String e : entities) {
                List<Rec> hits = new ArrayList<>();
                for (Rec rec : d.recordsOf(e)) {
                    if (d.matchesText(rec, text)) {
                        hits.add(rec);
                    }
                }
                for (int i = 0; i < Math.min(5, hits.size()); i++) {
                    ObjectNode item = commandItem("LUCENE_ENTRY", e, d.displayName(hits.get(i), "ID_FIELDS", null), hits.get(i).pk);
                    item.put("moreMatches", hits.size() > 5);
                    items.add(item);
                }
                if (!hits.isEmpty()) {
                    ObjectNode quick = commandItem("QUICK_SEARCH", e, d.entities.get(e).path("displayName").asText() + ": " + text, "text/" + e + "/" + text);
                    ((ObjectNode) quick.get("metaInfo")).put("searchLink", "text/" + e + "/" + text);
                    items.add(quick);
                }
            }
            if (items.size() > before) {
                items.insert(before, divider("Records"));
            }
            ObjectNode full = commandItem("LUCENE_SEARCH", null, "Search \"" + text + "\"", "lucene/" + text);
            ((ObjectNode) full.get("metaInfo")).put("query", text);
            ArrayNode names = ((ObjectNode) full.get("metaInfo")).putArray("entityNames");
            entities.forEach(names::add);
            items.add(full);
        }
        return Reply.json(out);
    }

    private Reply textSearch(Call c) throws Exception {
        long start = System.currentTimeMillis();
        JsonNode in = c.json();
        String text = in.path("query").asText("");
        List<String> entities = requested(CrmData.texts(in.get("selectedEntities")));
        if (in.path("selectedEntities").size() == 0) {
            entities = requested(CrmData.texts(d.appSettings.get("luceneEntities")));
        }
        ObjectNode out = NODES.objectNode();
        ArrayNode entries = NODES.arrayNode();
        ObjectNode perEntity = NODES.objectNode();
        for (String e : entities) {
            int count = 0;
            for (Rec rec : d.recordsOf(e)) {
                if (!text.trim().isEmpty() && d.matchesText(rec, text)) {
                    ObjectNode entry = entries.addObject();
                    JsonNode active = rec.values.get("Active." + e);
                    entry.put("active", active == null || active.isNull() || active.asBoolean());
                    entry.put("description", d.luceneDescription(rec));
                    entry.put("entity", e);
                    entry.put("entryDescription", d.displayName(rec, "LIST_FIELDS", null));
                    entry.put("header", d.displayName(rec, "ID_FIELDS", null));
                    entry.put("pk", rec.pk);
                    count++;
                }
            }
            perEntity.put(e, count);
        }
        ObjectNode meta = out.putObject("metaData");
        meta.put("maxRecordSize", 100).put("maxRecordSizeForLevel", 100).put("pageOffset", 0).put("pageSize", entries.size());
        meta.put("totalRecordSize", entries.size()).put("searchId", d.nextId("LS-")).put("query", text);
        out.set("resultEntries", entries);
        out.set("resultPerEntity", perEntity);
        out.put("searchTime", (int) (System.currentTimeMillis() - start));
        return Reply.json(out);
    }

    // ---------------------------------------------------------------- circum search

    /** Markers of the circum search's records within radius metres of (lat, lng), nearest first. */
    private Reply circum(Call c) throws Exception {
        JsonNode in = c.json();
        double lat = Double.parseDouble(c.q("lat"));
        double lng = Double.parseDouble(c.q("lng"));
        double radius = Double.parseDouble(c.q("radius"));
        ObjectNode search = d.searches.get(in.path("query").path("plainkey").asText());
        if (search == null) {
            return Reply.error(404, "Unknown circum search");
        }
        ObjectNode config = CrmData.config(in.get("config"));
        String entity = search.path("entity").asText();
        JsonNode geo = d.entities.get(entity).path("geo");
        List<Object[]> hits = new ArrayList<>();
        for (Rec rec : d.searchRecords(search, c.session)) {
            JsonNode la = rec.values.get(geo.path("lat").asText());
            JsonNode ln = rec.values.get(geo.path("lng").asText());
            if (CrmData.isEmpty(la) || CrmData.isEmpty(ln)) {
                continue;
            }
            double distance = distance(lat, lng, la.asDouble(), ln.asDouble());
            if (distance <= radius) {
                hits.add(new Object[] {distance, rec});
            }
        }
        hits.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        ObjectNode out = NODES.objectNode();
        ArrayNode markers = out.putArray("marker");
        for (Object[] hit : hits) {
            Rec rec = (Rec) hit[1];
            ObjectNode m = markers.addObject();
            m.put("entity", entity).put("pk", rec.pk).put("displayName", d.displayName(rec, "ID_FIELDS", null));
            StringBuilder address = new StringBuilder();
            for (String field : CrmData.texts(geo.get("address"))) {
                String t = d.text(d.attributesOf(entity).get(field), rec.values.get(field));
                if (!t.isEmpty()) {
                    address.append(address.length() > 0 ? " " : "").append(t);
                }
            }
            m.put("composedAddress", address.toString());
            m.put("lat", rec.values.get(geo.path("lat").asText()).asDouble());
            m.put("lng", rec.values.get(geo.path("lng").asText()).asDouble());
            ArrayNode info = m.putArray("metaInfo");
            for (String field : d.fieldsOf(entity, config)) {
                ObjectNode attr = d.attributesOf(entity).get(field);
                ObjectNode mi = info.addObject();
                mi.put("fieldName", field).put("i18nFieldName", attr.path("displayName").asText());
                mi.set("value", d.attributeValue(attr, rec, false));
                mi.set("metaData", attr);
            }
        }
        return Reply.json(out);
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- tasks and processes

    /** The task list; a type is reported as changed when its items differ from what this session last got. */
    private Reply taskList(Call c) throws Exception {
        String wanted = c.seg(3);
        Map<String, ArrayNode> byType = new LinkedHashMap<>();
        for (String type : TASK_TYPES) {
            if ("ALL".equals(wanted) || type.equals(wanted)) {
                byType.put(type, NODES.arrayNode());
            }
        }
        ArrayNode clientUpdates = NODES.arrayNode();
        for (ObjectNode task : d.tasksOf(c.session)) {
            if (task.has("clientUpdate")) {
                // a client update goes to the user's app once, with the next task list, and is then done
                clientUpdates.add(task.get("clientUpdate"));
                d.tasks.remove(task);
                continue;
            }
            ArrayNode list = byType.get(task.path("taskType").asText());
            if (list != null) {
                list.add(CrmData.taskItem(task));
            }
        }
        ObjectNode out = NODES.objectNode();
        ObjectNode changes = NODES.objectNode();
        ObjectNode tasks = NODES.objectNode();
        boolean any = false;
        for (Map.Entry<String, ArrayNode> e : byType.entrySet()) {
            String fingerprint = CrmData.JSON.writeValueAsString(e.getValue());
            String seen = c.session.seenTasks.get(e.getKey());
            boolean changed = seen == null ? e.getValue().size() > 0 : !seen.equals(fingerprint);
            changes.put(e.getKey(), changed);
            if (changed) {
                tasks.set(e.getKey(), e.getValue());
                c.session.seenTasks.put(e.getKey(), fingerprint);
                any = true;
            }
        }
        out.put("isAnyChange", any || clientUpdates.size() > 0);
        out.set("clientUpdates", clientUpdates);
        out.set("changesMap", changes);
        out.set("tasks", tasks);
        return Reply.json(out);
    }

    private ObjectNode visibleTask(Call c, String id) {
        for (ObjectNode task : d.tasksOf(c.session)) {
            if (task.path("id").asText().equals(id)) {
                return task;
            }
        }
        return null;
    }

    private Reply taskAction(Call c) {
        ObjectNode task = visibleTask(c, c.seg(4));
        if (task == null || !task.path("taskType").asText().equals(c.seg(3))) {
            return Reply.error(404, "Unknown task " + c.seg(4));
        }
        switch (c.seg(5)) {
            case "MARK_READ_UNREAD":
                task.put("isRead", !task.path("isRead").asBoolean());
                break;
            case "REMIND_LATER":
                task.put("date", CrmData.formatDate(System.currentTimeMillis() + 15 * 60000));
                task.put("isRead", false);
                break;
            case "DONE":
            case "REMOVE":
                d.tasks.remove(task);
                break;
            default:
                return Reply.error(400, "Unknown action " + c.seg(5));
        }
        return Reply.json(CrmData.taskItem(task));
    }

    private Reply processTask(Call c, String id) {
        ObjectNode task = visibleTask(c, id);
        if (task == null || !task.has("process")) {
            return Reply.error(404, "Unknown process task " + id);
        }
        JsonNode p = task.get("process");
        ObjectNode out = NODES.objectNode();
        ObjectNode meta = out.putObject("metaData");
        meta.put("id", id).put("taskType", task.path("taskType").asText()).put("title", task.path("title").asText());
        meta.put("description", task.path("description").asText()).put("tooltip", p.path("tooltip").asText(null));
        meta.put("processId", p.path("processId").asText()).put("instanceId", p.path("instanceId").asText());
        meta.put("rootProcessId", p.path("processId").asText()).put("rootInstanceId", p.path("instanceId").asText());
        meta.put("isCancelAvailable", p.path("isCancelAvailable").asBoolean(false));
        ObjectNode phases = out.putObject("phases");
        phases.put("isVisible", p.path("phases").size() > 0);
        phases.set("phases", p.has("phases") ? p.get("phases") : NODES.arrayNode());
        phases.set("rootPhases", p.has("phases") ? p.get("phases") : NODES.arrayNode());
        out.set("taskData", p.get("taskData"));
        return Reply.json(out);
    }

    private Reply claim(Call c) {
        ObjectNode task = visibleTask(c, c.seg(3));
        if (task == null || !task.has("process")) {
            return Reply.error(404, "Unknown process task " + c.seg(3));
        }
        if (task.hasNonNull("assignee") && !c.session.shortCut().equals(task.path("assignee").asText())) {
            return Reply.error(409, "Task already claimed by " + task.path("assignee").asText());
        }
        task.put("assignee", c.session.shortCut());
        task.put("taskType", "BPMN_USER");
        return processTask(c, c.seg(3));
    }

    /** Completes a task: only its assignee may, the chosen option must be one of the task's options. */
    private Reply complete(Call c) throws Exception {
        ObjectNode task = visibleTask(c, c.seg(3));
        if (task == null || !task.has("process")) {
            return Reply.error(404, "Unknown process task " + c.seg(3));
        }
        if (!c.session.shortCut().equals(task.path("assignee").asText(null))) {
            return Reply.error(409, "Claim the task first");
        }
        JsonNode vars = c.json();
        JsonNode data = task.path("process").path("taskData");
        String variable = data.path("variable").asText(null);
        if (variable != null && vars.has(variable)) {
            JsonNode chosen = vars.get(variable);
            JsonNode options = data.path("options");
            boolean ok = chosen.isInt() ? chosen.asInt() >= 0 && chosen.asInt() < options.size() : false;
            for (JsonNode o : options) {
                ok |= o.path("id").asText().equals(chosen.asText());
            }
            if (!ok) {
                return Reply.error(400, "Unknown option " + chosen.asText());
            }
        }
        d.processVariables.put(task.path("process").path("instanceId").asText(), (ObjectNode) vars);
        d.tasks.remove(task);
        return Reply.json(vars);
    }

    private Reply deleteInstance(Call c) {
        String instance = c.seg(3);
        boolean removed = d.tasks.removeIf(t -> instance.equals(t.path("process").path("instanceId").asText(null))
                && t.path("process").path("isCancelAvailable").asBoolean(false));
        return removed ? Reply.text("") : Reply.error(404, "No cancellable process instance " + instance);
    }

    private Reply link(Call c) {
        Rec rec = d.records.get(c.seg(5));
        if (rec == null || !rec.entity.equals(c.seg(4))) {
            return Reply.error(404, "Unknown entry " + c.seg(5));
        }
        String base = "https://" + c.exchange.getRequestHeaders().getFirst("Host") + "/";
        ObjectNode out = NODES.objectNode();
        out.put("webLink", base + "infoboard/relationGraph/relationGraph.html?pk=" + rec.pk + "&entityType=" + rec.entity);
        out.put("desktopLink", "cursor-crm://open?entity=" + rec.entity + "&pk=" + rec.pk);
        return Reply.json(out);
    }

    // ---------------------------------------------------------------- web pages

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    /**
     * The infoboard. The app injects window.boardParams (Base64 JSON) after loading; the page then
     * reloads itself with ?params=..., which this handler reads (session token, board type, pks).
     */
    private Reply board(Call c) throws Exception {
        String params = c.q("params");
        if (params == null) {
            String script = "<script>if(window.boardParams&&location.search.indexOf('params=')<0){"
                    + "location.search='?params='+encodeURIComponent(window.boardParams);}</script>";
            return Reply.html(page("Infoboard", "<p>Loading board ...</p>" + script));
        }
        String padded = params + "==".substring(0, (4 - params.length() % 4) % 4);
        JsonNode p = CrmData.JSON.readTree(new String(Base64.getDecoder().decode(padded), StandardCharsets.UTF_8));
        Session session = d.sessions.get(p.path("sessionToken").asText());
        if (session == null) {
            return new Reply(401, "text/html; charset=utf-8", page("Infoboard", "<p>Session invalid.</p>").getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder body = new StringBuilder();
        if ("WORKSPACE".equals(p.path("_type").asText())) {
            for (String pk : CrmData.texts(p.get("pks"))) {
                Rec rec = d.records.get(pk);
                if (rec != null) {
                    body.append(recordHtml(rec)).append(relatedHtml(rec));
                }
            }
            return Reply.html(page("Board " + p.path("containerId").asText(), body.toString()));
        }
        body.append("<h2>News</h2><ul>");
        for (Rec rec : d.searchRecords(d.searches.getOrDefault("NEWS_ALL", NODES.objectNode().put("entity", "News")), session)) {
            body.append("<li>").append(esc(d.displayName(rec, "LIST_FIELDS", null))).append("</li>");
        }
        body.append("</ul><h2>Tasks</h2><ul>");
        for (ObjectNode task : d.tasksOf(session)) {
            body.append("<li>").append(esc(task.path("taskType").asText() + ": " + task.path("title").asText())).append("</li>");
        }
        body.append("</ul>");
        return Reply.html(page("Infoboard " + session.user.path("fullUserName").asText(), body.toString()));
    }

    private String recordHtml(Rec rec) {
        StringBuilder sb = new StringBuilder("<h2>").append(esc(d.displayName(rec, "ID_FIELDS", null))).append("</h2><table>");
        for (Map.Entry<String, ObjectNode> e : d.attributesOf(rec.entity).entrySet()) {
            String text = d.text(e.getValue(), rec.values.get(e.getKey()));
            if (!text.isEmpty()) {
                sb.append("<tr><th>").append(esc(e.getValue().path("displayName").asText())).append("</th><td>").append(esc(text)).append("</td></tr>");
            }
        }
        return sb.append("</table>").toString();
    }

    private String relatedHtml(Rec rec) {
        StringBuilder sb = new StringBuilder("<ul>");
        for (ObjectNode r : d.relations) {
            if (r.path("master").asText().equals(rec.entity) || r.path("slave").asText().equals(rec.entity)) {
                for (Rec other : d.related(r, rec.entity, rec.pk)) {
                    sb.append("<li>").append(esc(r.path("displayName").asText())).append(": <a href=\"relationGraph/relationGraph.html?pk=")
                            .append(esc(other.pk)).append("&amp;entityType=").append(esc(other.entity)).append("\">")
                            .append(esc(other.entity + " " + d.displayName(other, "ID_FIELDS", null))).append("</a></li>");
                }
            }
        }
        return sb.append("</ul>").toString();
    }

    /** The relation graph of one record as nested HTML lists; a token, when given, must be valid. */
    private Reply relationGraph(Call c) {
        String token = c.q("token");
        if (token != null && !d.sessions.containsKey(token)) {
            return new Reply(401, "text/html; charset=utf-8", page("Relation graph", "<p>Session invalid.</p>").getBytes(StandardCharsets.UTF_8));
        }
        Rec rec = d.records.get(c.q("pk"));
        if (rec == null || !rec.entity.equals(c.q("entityType"))) {
            return new Reply(404, "text/html; charset=utf-8", page("Relation graph", "<p>No such entry.</p>").getBytes(StandardCharsets.UTF_8));
        }
        return Reply.html(page("Relation graph: " + d.displayName(rec, "ID_FIELDS", null), recordHtml(rec) + relatedHtml(rec)));
    }
}
