/*
 * Stand-in for the CRM server's data layer: users and sessions, entity/attribute/mask/relation
 * metadata, key ranges, stored searches, records with typed values, server workspaces, per-user
 * favourites/observations/My CRM, tasks, images and documents. Everything lives in memory and
 * starts from stubs/data/crm-data.json. It also turns records into the app's JSON shapes.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in's in-memory data. Callers hold its monitor (CrmStubServer routes synchronize on it).
 */
final class CrmData {

    static final ObjectMapper JSON = new ObjectMapper();
    static final JsonNodeFactory NODES = JsonNodeFactory.instance;
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    /** Entity keys that are the server's own and are not sent as EntityMetaData. */
    private static final String[] SERVER_ENTITY_KEYS = {"listFields", "idFields", "keyField", "geo", "template"};

    final ObjectNode appSettings;
    final boolean groupwareConfigured;
    final Map<String, ObjectNode> users = new LinkedHashMap<>();
    final Map<String, UserState> states = new HashMap<>();
    final Map<String, ObjectNode> entities = new LinkedHashMap<>();
    final Map<String, Map<String, ObjectNode>> attributes = new LinkedHashMap<>();
    final Map<String, ObjectNode> attributeById = new HashMap<>();
    final Map<String, ObjectNode> masks = new LinkedHashMap<>();
    final Map<String, ObjectNode> quickMasks = new LinkedHashMap<>();
    final Map<String, String> icons = new LinkedHashMap<>();
    final Map<String, String> symbols = new LinkedHashMap<>();
    final List<ObjectNode> relations = new ArrayList<>();
    final Map<String, ObjectNode> searches = new LinkedHashMap<>();
    final Map<String, List<ObjectNode>> keyRanges = new LinkedHashMap<>();
    final Map<String, ObjectNode> keytabByPk = new HashMap<>();
    final Map<String, Rec> records = new LinkedHashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<ObjectNode> tasks = new ArrayList<>();
    final Map<String, ObjectNode> processVariables = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Wsp> workspaces = new HashMap<>();
    private int mCounter = 1000;
    private long mClock;

    /** One record: pk, entity and its values in plain form (lookups by pk, timestamps as epoch ms). */
    static final class Rec {
        String pk;
        String entity;
        ObjectNode values = NODES.objectNode();
        long updated;
    }

    /** A server workspace: the ordered pks of one entity, with the config and parent it was made with. */
    static final class Wsp {
        String id;
        String entity;
        List<String> pks = new ArrayList<>();
        ObjectNode config;
        JsonNode parent;
    }

    /** A logged-in session. */
    static final class Session {
        String token;
        ObjectNode user;
        UserState state;
        Map<String, String> seenTasks = new HashMap<>();

        String shortCut() {
            return user.path("shortCut").asText();
        }
    }

    /** State kept per user across sessions. */
    static final class UserState {
        Map<String, Set<String>> favorites = new HashMap<>();
        Map<String, Set<String>> observations = new HashMap<>();
        Set<String> groupware = new HashSet<>();
        ObjectNode myCrm;
        Map<String, ObjectNode> devices = new HashMap<>();
    }

    private CrmData(ObjectNode root) {
        appSettings = (ObjectNode) root.path("appSettings");
        groupwareConfigured = root.path("groupwareConfigured").asBoolean(false);
        for (JsonNode entity : root.path("entities")) {
            entities.put(entity.path("id").asText(), (ObjectNode) entity);
        }
        root.path("attributes").fields().forEachRemaining(e -> {
            Map<String, ObjectNode> byId = new LinkedHashMap<>();
            for (JsonNode a : e.getValue()) {
                ObjectNode attr = withAttributeDefaults((ObjectNode) a);
                byId.put(attr.path("id").asText(), attr);
                attributeById.put(attr.path("id").asText(), attr);
            }
            attributes.put(e.getKey(), byId);
        });
        root.path("keyRanges").fields().forEachRemaining(e -> {
            List<ObjectNode> sets = new ArrayList<>();
            for (JsonNode k : e.getValue()) {
                ObjectNode set = NODES.objectNode();
                set.put("pk", e.getKey() + "-" + k.path("key").asText());
                set.put("key", k.path("key").asText());
                set.put("description", k.path("description").asText());
                set.set("symbol", k.has("symbol") ? k.get("symbol") : noSymbol());
                set.put("selectable", k.path("selectable").asBoolean(true));
                set.put("selectableSD", k.path("selectableSD").asBoolean(k.path("selectable").asBoolean(true)));
                set.put("active", k.path("active").asBoolean(true));
                sets.add(set);
                keytabByPk.put(set.path("pk").asText(), set);
            }
            keyRanges.put(e.getKey(), sets);
        });
        root.path("masks").fields().forEachRemaining(e -> masks.put(e.getKey(), expandMask(e.getValue())));
        root.path("quickMasks").fields().forEachRemaining(e -> quickMasks.put(e.getKey(), expandMask(e.getValue())));
        root.path("icons").fields().forEachRemaining(e -> icons.put(e.getKey(), e.getValue().asText()));
        root.path("symbols").fields().forEachRemaining(e -> symbols.put(e.getKey(), e.getValue().asText()));
        root.path("relations").forEach(r -> relations.add((ObjectNode) r));
        root.path("searches").forEach(s -> searches.put(s.path("id").asText(), (ObjectNode) s));
        for (JsonNode u : root.path("users")) {
            ObjectNode user = (ObjectNode) u;
            users.put(user.path("shortCut").asText(), user);
            UserState state = new UserState();
            copySets(user.path("favorites"), state.favorites);
            copySets(user.path("observations"), state.observations);
            state.myCrm = user.has("myCrm") ? (ObjectNode) user.get("myCrm")
                    : (ObjectNode) NODES.objectNode().put("_type", "FOLDER").put("displayName", "My CRM").put("valid", true).set("children", NODES.arrayNode());
            states.put(user.path("shortCut").asText(), state);
        }
        for (JsonNode r : root.path("records")) {
            Rec rec = new Rec();
            rec.pk = r.path("pk").asText();
            rec.entity = r.path("entity").asText();
            rec.updated = now();
            r.path("values").fields().forEachRemaining(e -> {
                ObjectNode attr = attributeById.get(e.getKey());
                if (attr != null && "DataDimensionVO".equals(valueType(attr))) {
                    images.put(rec.pk + "/" + e.getKey(), Base64.getMimeDecoder().decode(e.getValue().asText()));
                    rec.values.put(e.getKey(), md5(images.get(rec.pk + "/" + e.getKey())));
                } else if (attr != null) {
                    rec.values.set(e.getKey(), plainValue(attr, e.getValue(), null));
                }
            });
            records.put(rec.pk, rec);
        }
        root.path("files").fields().forEachRemaining(e -> files.put(e.getKey(), e.getValue().has("text")
                ? e.getValue().path("text").asText().getBytes(StandardCharsets.UTF_8)
                : Base64.getMimeDecoder().decode(e.getValue().path("base64").asText())));
        root.path("tasks").forEach(t -> tasks.add((ObjectNode) t));
    }

    static CrmData load(byte[] json) throws IOException {
        return new CrmData((ObjectNode) JSON.readTree(json));
    }

    private static void copySets(JsonNode from, Map<String, Set<String>> to) {
        from.fields().forEachRemaining(e -> {
            Set<String> pks = new LinkedHashSet<>();
            e.getValue().forEach(pk -> pks.add(pk.asText()));
            to.put(e.getKey(), pks);
        });
    }

    // ---------------------------------------------------------------- sessions

    Session sessionFor(String user, String password) {
        return user != null && user.equals(password) ? sessions.get(user) : null;
    }

    /** Checks login name (or short cut) and password; a match opens a new session. */
    Session login(String login, String password) {
        if (login == null || password == null) {
            return null;
        }
        for (ObjectNode user : users.values()) {
            if ((login.equalsIgnoreCase(user.path("login").asText()) || login.equalsIgnoreCase(user.path("shortCut").asText()))
                    && password.equals(user.path("password").asText())) {
                Session session = new Session();
                session.token = UUID.randomUUID().toString();
                session.user = user;
                session.state = states.get(user.path("shortCut").asText());
                sessions.put(session.token, session);
                return session;
            }
        }
        return null;
    }

    ObjectNode sessionJson(Session session) {
        ObjectNode s = NODES.objectNode();
        s.put("sessionToken", session.token);
        s.put("shortCut", session.shortCut());
        s.put("locale", session.user.path("locale").asText("de_DE"));
        return s;
    }

    // ---------------------------------------------------------------- metadata

    static ObjectNode noSymbol() {
        ObjectNode symbol = NODES.objectNode();
        symbol.putObject("data");
        symbol.put("type", "NONE");
        return symbol;
    }

    private static ObjectNode withAttributeDefaults(ObjectNode a) {
        ObjectNode attr = NODES.objectNode();
        attr.put("_type", "TEXT_FIELD").put("id", "").put("displayName", "").put("visible", true);
        attr.putNull("inputMask").putNull("inputMaskError").putNull("inputMaskExample");
        attr.put("maxLength", -1).put("readable", true);
        for (String flag : new String[] {"readOnly", "readOnlyApp", "required", "useUpperCase", "writeOnce", "calculated",
                "confidential", "unique", "uniqueWarning", "doubletCheckField", "timeFieldVisible"}) {
            attr.put(flag, false);
        }
        attr.put("displayDigits", 0).put("editDigits", 0).putNull("unit").put("useGrouping", false);
        attr.putNull("minimum").putNull("maximum").putNull("lookupEntity").putNull("lookupRelation").putNull("keyRange");
        for (String flag : new String[] {"picklist", "emptyKeyAllowed", "numericLookup", "keyFieldVisible", "keyFieldInListVisible",
                "descriptionFieldVisible", "descriptionFieldInListVisible", "largeKeyField", "integerInputOnly",
                "displayLookupSymbol", "displayLookupSymbolInList"}) {
            attr.put(flag, false);
        }
        attr.put("maxFileSize", 0).put("maxWidth", 0).put("maxHeight", 0).put("horizontalAlignment", 10);
        attr.setAll(a);
        return attr;
    }

    /** Expands the data file's mask form (fields given by attribute id) into the app's AppMask shape. */
    private ObjectNode expandMask(JsonNode mask) {
        ObjectNode out = NODES.objectNode();
        ArrayNode tabs = out.putArray("tabs");
        for (JsonNode tab : mask.path("tabs")) {
            ObjectNode t = tabs.addObject();
            t.put("title", tab.path("title").asText());
            ArrayNode groups = t.putArray("groups");
            for (JsonNode group : tab.path("groups")) {
                ArrayNode columns = groups.addObject().putArray("columns");
                int pos = 0;
                for (JsonNode column : group.path("columns")) {
                    ObjectNode c = columns.addObject();
                    c.put("title", column.path("title").asText());
                    c.put("verticalPos", column.path("verticalPos").asInt(pos++));
                    c.put("width", column.path("width").asDouble(1.0));
                    ArrayNode fields = c.putArray("fields");
                    for (JsonNode field : column.path("fields")) {
                        fields.add(expandField(field));
                    }
                }
            }
        }
        if (mask.has("rules")) {
            ObjectNode rules = out.putObject("rules");
            rules.set("globalConditions", mask.path("rules").has("globalConditions") ? mask.path("rules").get("globalConditions") : NullNode.getInstance());
            rules.set("fieldRules", mask.path("rules").has("fieldRules") ? mask.path("rules").get("fieldRules") : NODES.objectNode());
        } else {
            out.putNull("rules");
        }
        return out;
    }

    private ObjectNode expandField(JsonNode field) {
        ObjectNode f = NODES.objectNode();
        f.put("_type", "Field").putNull("title").putNull("attributeName").put("type", "DEFAULT").put("heightFactor", 1);
        f.putArray("boardIds");
        f.putNull("latField").putNull("lngField");
        if (field.isTextual()) {
            ObjectNode attr = attributeById.get(field.asText());
            String at = attr == null ? "" : attr.path("_type").asText();
            f.put("title", attr == null ? field.asText() : attr.path("displayName").asText());
            f.put("attributeName", field.asText());
            f.put("type", at.equals("MAIL_FIELD") ? "MAIL_FIELD" : at.equals("TELEPHONE_FIELD") ? "PHONE_FIELD" : at.equals("URL_FIELD") ? "URL_FIELD" : "DEFAULT");
            f.put("heightFactor", at.equals("EDITOR_PANE") || at.equals("HTML_EDITOR") ? 3 : 1);
        } else {
            f.setAll((ObjectNode) field);
        }
        return f;
    }

    ObjectNode entityMetaData(String entity) {
        ObjectNode e = entities.get(entity).deepCopy();
        for (String key : SERVER_ENTITY_KEYS) {
            e.remove(key);
        }
        return e;
    }

    Map<String, ObjectNode> attributesOf(String entity) {
        return attributes.getOrDefault(entity, new LinkedHashMap<>());
    }

    ObjectNode relation(String name) {
        for (ObjectNode r : relations) {
            if (r.path("name").asText().equals(name)) {
                return r;
            }
        }
        return null;
    }

    ObjectNode relationMetaData(ObjectNode r, String entity) {
        ObjectNode m = NODES.objectNode();
        m.put("name", r.path("name").asText());
        m.put("master", r.path("master").asText());
        m.put("slave", r.path("slave").asText());
        m.put("displayName", r.path("displayName").asText());
        m.put("entity", entity);
        m.putNull("depCountParcelable");
        m.put("forwardObservations", r.path("forwardObservations").asBoolean(false));
        return m;
    }

    /** T12 of a stored search. */
    ObjectNode searchJson(String id) {
        ObjectNode s = searches.get(id);
        if (s == null) {
            return null;
        }
        ObjectNode out = NODES.objectNode();
        out.put("displayName", s.path("displayName").asText());
        out.put("entity", s.path("entity").asText());
        out.put("id", id);
        return out;
    }

    // ---------------------------------------------------------------- values

    /** The value _type the app expects for an attribute type. */
    static String valueType(ObjectNode attr) {
        switch (attr.path("_type").asText()) {
            case "LOOKUP_FIELD": return "Lookup";
            case "BIGDECIMAL_FIELD": return "BigDecimal";
            case "DECIMAL_FIELD": return "Double";
            case "INTEGER_TEXT_FIELD": return "Integer";
            case "LONG_TEXT_FIELD": return "Long";
            case "DATE_TEXT_FIELD": case "SPLITTED_DATE_TIME_FIELD": return "Timestamp";
            case "IMAGE_SELECTION_FIELD": return "DataDimensionVO";
            case "JCHECK_BOX": case "JRADIO_BUTTON": return "Boolean";
            default: return "String";
        }
    }

    synchronized long now() {
        mClock = Math.max(mClock + 1, System.currentTimeMillis());
        return mClock;
    }

    String nextId(String prefix) {
        return prefix + (++mCounter);
    }

    static String formatDate(long millis) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format(new java.util.Date(millis));
    }

    static Long parseDate(JsonNode node) {
        if (node == null || node.isNull() || node.asText().isEmpty()) {
            return null;
        }
        if (node.isNumber()) {
            return node.asLong();
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).parse(node.asText()).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date " + node.asText());
        }
    }

    /**
     * A plain value (data file, template) in internal form. "$USER" is the session user's employee pk,
     * "$NOW" / "$NOW+minutes" the current time.
     */
    JsonNode plainValue(ObjectNode attr, JsonNode plain, Session session) {
        if (plain == null || plain.isNull()) {
            return NullNode.getInstance();
        }
        String text = plain.asText();
        if ("$USER".equals(text)) {
            return session == null ? NullNode.getInstance() : TextNode.valueOf(session.user.path("employeePk").asText());
        }
        if (text.startsWith("$NOW")) {
            long minutes = text.length() > 5 ? Long.parseLong(text.substring(5)) : 0;
            long now = System.currentTimeMillis() / 60000 * 60000;
            return NODES.numberNode(now + minutes * 60000);
        }
        return "Timestamp".equals(valueType(attr)) ? NODES.numberNode(parseDate(plain)) : plain;
    }

    static boolean isEmpty(JsonNode v) {
        return v == null || v.isNull() || v.isMissingNode() || (v.isTextual() && v.asText().isEmpty());
    }

    static boolean isEmptyKey(String pk) {
        return pk == null || pk.isEmpty() || "#EMPTY-KEY#".equals(pk) || "#EMPTY-KEY-NUM#".equals(pk);
    }

    /** The LookupVO for an internal lookup value (a pk): key range entry, record or the pk itself. */
    ObjectNode lookupVO(ObjectNode attr, JsonNode value) {
        ObjectNode vo = NODES.objectNode();
        String pk = value == null || value.isNull() ? null : value.isObject() ? value.path("pk").asText() : value.asText();
        if (isEmptyKey(pk)) {
            vo.put("pk", attr.path("emptyKeyAllowed").asBoolean() ? (attr.path("numericLookup").asBoolean() ? "#EMPTY-KEY-NUM#" : "#EMPTY-KEY#") : "");
            vo.put("key", "").put("description", "").putNull("symbol");
            return vo;
        }
        ObjectNode set = keytabByPk.get(pk);
        Rec rec = records.get(pk);
        if (set != null) {
            vo.put("pk", pk).put("key", set.path("key").asText()).put("description", set.path("description").asText());
            vo.set("symbol", set.get("symbol"));
        } else if (rec != null) {
            String keyField = entities.get(rec.entity).path("keyField").asText(null);
            vo.put("pk", pk).put("key", keyField != null && rec.values.hasNonNull(keyField) ? rec.values.get(keyField).asText() : pk);
            vo.put("description", displayName(rec, "ID_FIELDS", null));
            vo.putNull("symbol");
        } else if (value.isObject()) {
            vo.setAll((ObjectNode) value);
        } else {
            vo.put("pk", pk).put("key", pk).put("description", pk).putNull("symbol");
        }
        return vo;
    }

    /** T3 AttributeValue of an attribute from a record's internal values. */
    ObjectNode attributeValue(ObjectNode attr, Rec rec, boolean base64Images) {
        String id = attr.path("id").asText();
        JsonNode v = rec == null ? null : rec.values.get(id);
        String type = valueType(attr);
        ObjectNode out = NODES.objectNode();
        switch (type) {
            case "Lookup":
                out.set("value", lookupVO(attr, v));
                break;
            case "Timestamp":
                if (isEmpty(v)) {
                    out.putNull("value");
                } else {
                    out.put("value", formatDate(v.asLong()));
                }
                break;
            case "DataDimensionVO":
                byte[] image = rec == null ? null : images.get(rec.pk + "/" + id);
                if (base64Images && image != null) {
                    out.put("value", Base64.getEncoder().encodeToString(image));
                } else {
                    out.putNull("value");
                }
                out.put("checksum", image == null ? null : md5(image));
                out.put("byteSize", image == null ? 0 : image.length);
                break;
            default:
                out.set("value", isEmpty(v) ? NullNode.getInstance() : v);
        }
        out.put("_type", type);
        out.putNull("status");
        boolean entityEditable = entities.get(attr.path("id").asText().substring(id.indexOf('.') + 1)).path("editable").asBoolean()
                || rec == null || rec.pk == null;
        out.put("writable", entityEditable && !attr.path("readOnly").asBoolean() && !attr.path("calculated").asBoolean());
        out.put("readable", attr.path("readable").asBoolean(true));
        return out;
    }

    /**
     * A T3 value sent by the app in internal form. Lookups keep their pk; a lookup with a key but no pk
     * is resolved in its key range, and stays an object when that fails.
     */
    JsonNode internalValue(ObjectNode attr, JsonNode t3) {
        JsonNode v = t3 == null ? null : t3.get("value");
        if (isEmpty(v)) {
            return NullNode.getInstance();
        }
        switch (valueType(attr)) {
            case "Lookup":
                String pk = v.path("pk").asText("");
                if (!isEmptyKey(pk)) {
                    return TextNode.valueOf(pk);
                }
                String key = v.path("key").asText("");
                if (isEmptyKey(key)) {
                    return NullNode.getInstance();
                }
                ObjectNode unresolved = NODES.objectNode();
                unresolved.put("pk", "").put("key", key).put("description", v.path("description").asText(""));
                return unresolved;
            case "Timestamp":
                return NODES.numberNode(parseDate(v));
            case "Boolean":
                return NODES.booleanNode(v.asBoolean() || "true".equalsIgnoreCase(v.asText()));
            case "Integer":
                return NODES.numberNode(v.asInt());
            case "Long":
                return NODES.numberNode(v.asLong());
            case "Double":
                return NODES.numberNode(v.asDouble());
            case "BigDecimal":
                return NODES.numberNode(new BigDecimal(v.asText()));
            default:
                return TextNode.valueOf(v.asText());
        }
    }

    /** Display text of an internal value. */
    String text(ObjectNode attr, JsonNode v) {
        if (isEmpty(v)) {
            return "";
        }
        switch (valueType(attr)) {
            case "Lookup":
                return lookupVO(attr, v).path("description").asText();
            case "Timestamp":
                return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ROOT).format(new java.util.Date(v.asLong()));
            case "Boolean":
            case "DataDimensionVO":
                return "";
            default:
                return v.asText();
        }
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- records and containers

    List<Rec> recordsOf(String entity) {
        List<Rec> list = new ArrayList<>();
        for (Rec rec : records.values()) {
            if (rec.entity.equals(entity)) {
                list.add(rec);
            }
        }
        return list;
    }

    private List<String> stringList(JsonNode node) {
        List<String> list = new ArrayList<>();
        if (node != null) {
            node.forEach(n -> list.add(n.asText()));
        }
        return list;
    }

    /** Fields of a display name or field list type: LIST/RESULT = list fields, ID = id fields, ALL = all. */
    List<String> fieldsOfType(String entity, String type) {
        ObjectNode e = entities.get(entity);
        switch (type == null ? "NONE" : type) {
            case "LIST_FIELDS": case "RESULT_FIELDS": return stringList(e.get("listFields"));
            case "ID_FIELDS": return stringList(e.get("idFields"));
            case "ALL": return new ArrayList<>(attributesOf(entity).keySet());
            default: return new ArrayList<>();
        }
    }

    String displayName(Rec rec, String type, JsonNode additional) {
        Set<String> fields = new LinkedHashSet<>(fieldsOfType(rec.entity, type));
        fields.addAll(stringList(additional));
        StringBuilder sb = new StringBuilder();
        for (String field : fields) {
            ObjectNode attr = attributesOf(rec.entity).get(field);
            String text = attr == null ? "" : text(attr, rec.values.get(field));
            if (!text.isEmpty()) {
                sb.append(sb.length() > 0 ? ("ID_FIELDS".equals(type) ? " " : ", ") : "").append(text);
            }
        }
        return sb.length() > 0 ? sb.toString() : rec.pk == null ? "" : rec.pk;
    }

    /** A ResultConfig with every member present (additionalFields always an array). */
    static ObjectNode config(JsonNode in) {
        ObjectNode c = NODES.objectNode();
        c.put("fieldType", "NONE").putArray("additionalFields");
        c.put("displayNameType", "LIST_FIELDS").putArray("additionalDisplayNameFields");
        c.put("resultType", "JSON").put("columnInfoType", "NONE").put("includeBase64ImageValues", false);
        if (in != null && in.isObject()) {
            in.fields().forEachRemaining(e -> {
                if (!e.getValue().isNull()) {
                    c.set(e.getKey(), e.getValue());
                }
            });
        }
        return c;
    }

    /** T5 AttributeContainer of a record with the fields the config asks for. */
    ObjectNode container(Rec rec, ObjectNode config, Session session) {
        ObjectNode ac = NODES.objectNode();
        ac.put("pk", rec.pk).putNull("rightPk").put("entity", rec.entity);
        ac.put("displayName", displayName(rec, config.path("displayNameType").asText(), config.get("additionalDisplayNameFields")));
        ac.put("updateDate", rec.pk == null ? null : String.valueOf(rec.updated));
        boolean existing = rec.pk != null;
        ac.put("writable", !existing || entities.get(rec.entity).path("editable").asBoolean());
        ac.put("favorite", existing && session != null && session.state.favorites.getOrDefault(rec.entity, Set.of()).contains(rec.pk));
        ac.put("observed", existing && session != null && session.state.observations.getOrDefault(rec.entity, Set.of()).contains(rec.pk));
        ObjectNode values = ac.putObject("values");
        for (String field : fieldsOf(rec.entity, config)) {
            values.set(field, attributeValue(attributesOf(rec.entity).get(field), rec, config.path("includeBase64ImageValues").asBoolean()));
        }
        ac.putNull("status");
        ac.put("luceneDescription", luceneDescription(rec));
        return ac;
    }

    List<String> fieldsOf(String entity, ObjectNode config) {
        Set<String> fields = new LinkedHashSet<>(fieldsOfType(entity, config.path("fieldType").asText()));
        fields.addAll(stringList(config.get("additionalFields")));
        fields.retainAll(attributesOf(entity).keySet());
        return new ArrayList<>(fields);
    }

    String luceneDescription(Rec rec) {
        StringBuilder sb = new StringBuilder();
        for (String field : stringList(entities.get(rec.entity).get("luceneDescriptionFields"))) {
            ObjectNode attr = attributesOf(rec.entity).get(field);
            String text = attr == null ? "" : text(attr, rec.values.get(field));
            if (!text.isEmpty()) {
                sb.append(sb.length() > 0 ? " " : "").append(text);
            }
        }
        return sb.toString();
    }

    Wsp newWorkspace(String entity, List<Rec> rows, ObjectNode config, JsonNode parent) {
        Wsp wsp = new Wsp();
        wsp.id = nextId("WS-");
        wsp.entity = entity;
        wsp.config = config;
        wsp.parent = parent;
        for (Rec rec : rows) {
            if (rec.pk != null) {
                wsp.pks.add(rec.pk);
            }
        }
        workspaces.put(wsp.id, wsp);
        return wsp;
    }

    ObjectNode workspaceMetaData(Wsp wsp) {
        ObjectNode m = NODES.objectNode();
        ObjectNode entity = entities.get(wsp.entity);
        m.put("entity", wsp.entity);
        m.put("insertAllowed", entity != null && entity.path("creatable").asBoolean());
        m.put("removeAllowed", false).put("linkable", false).put("roleWorkSpace", false);
        m.set("parent", wsp.parent == null ? NullNode.getInstance() : wsp.parent);
        m.put("id", wsp.id);
        return m;
    }

    /** T7 WorkSpaceResultContainer for the rows of a workspace. */
    ObjectNode workspaceResult(Wsp wsp, List<Rec> rows, ObjectNode config, Session session) {
        ObjectNode result = NODES.objectNode();
        result.set("metaData", workspaceMetaData(wsp));
        ObjectNode data = result.putObject("data");
        data.put("_type", "JSON");
        ArrayNode array = data.putArray("rows");
        for (Rec rec : rows) {
            array.add(container(rec, config, session));
        }
        ArrayNode columns = data.putArray("columnInfo");
        if (!"NONE".equals(config.path("columnInfoType").asText())) {
            for (String field : fieldsOf(wsp.entity, config)) {
                columns.add(attributesOf(wsp.entity).get(field));
            }
        }
        result.set("config", config);
        result.putNull("scriptResultContainer");
        return result;
    }

    // ---------------------------------------------------------------- searching

    /** True when every word of the text (wildcards dropped) occurs in the record's values. */
    boolean matchesText(Rec rec, String text) {
        if (text == null || text.trim().isEmpty()) {
            return true;
        }
        StringBuilder all = new StringBuilder(rec.pk).append(' ');
        for (Map.Entry<String, ObjectNode> e : attributesOf(rec.entity).entrySet()) {
            all.append(text(e.getValue(), rec.values.get(e.getKey()))).append(' ');
        }
        String haystack = all.toString().toLowerCase(Locale.ROOT);
        for (String word : text.toLowerCase(Locale.ROOT).replace("*", " ").replace("?", " ").trim().split("\\s+")) {
            if (!word.isEmpty() && !haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** True when the record's value equals the expected plain value (lookups by pk or key). */
    boolean valueEquals(Rec rec, String field, JsonNode expected, Session session) {
        ObjectNode attr = attributesOf(rec.entity).get(field);
        if (attr == null) {
            return true;
        }
        JsonNode actual = rec.values.get(field);
        JsonNode want = plainValue(attr, expected, session);
        if (isEmpty(want)) {
            return isEmpty(actual);
        }
        if (isEmpty(actual)) {
            return "Boolean".equals(valueType(attr)) && !want.asBoolean();
        }
        if ("Lookup".equals(valueType(attr))) {
            ObjectNode vo = lookupVO(attr, actual);
            return want.asText().equals(vo.path("pk").asText()) || want.asText().equals(vo.path("key").asText());
        }
        if (actual.isNumber() && want.isNumber()) {
            return actual.decimalValue().compareTo(want.decimalValue()) == 0;
        }
        return actual.asText().equalsIgnoreCase(want.asText());
    }

    /** Records of a stored search: its entity, filtered by its filter map and sorted by its sort field. */
    List<Rec> searchRecords(ObjectNode search, Session session) {
        List<Rec> rows = new ArrayList<>();
        for (Rec rec : recordsOf(search.path("entity").asText())) {
            boolean ok = true;
            for (Iterator<Map.Entry<String, JsonNode>> it = search.path("filter").fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> f = it.next();
                ok &= valueEquals(rec, f.getKey(), f.getValue(), session);
            }
            if (ok) {
                rows.add(rec);
            }
        }
        sort(rows, search.path("sort").asText(null));
        return rows;
    }

    void sort(List<Rec> rows, String sort) {
        if (sort == null || sort.isEmpty()) {
            return;
        }
        boolean desc = sort.startsWith("-");
        String field = desc ? sort.substring(1) : sort;
        Comparator<Rec> cmp = Comparator.comparing((Rec r) -> {
            JsonNode v = r.values.get(field);
            ObjectNode attr = attributesOf(r.entity).get(field);
            if (isEmpty(v) || attr == null) {
                return "";
            }
            return v.isNumber() ? String.format("%020.4f", v.asDouble()) : text(attr, v).toLowerCase(Locale.ROOT);
        });
        rows.sort(desc ? cmp.reversed() : cmp);
    }

    /**
     * Records related to (entity, pk) through a relation: from the master side the slaves whose foreign
     * key points at pk, from the slave side the master its foreign key points at.
     */
    List<Rec> related(ObjectNode relation, String entity, String pk) {
        List<Rec> rows = new ArrayList<>();
        String fk = relation.path("foreignKey").asText();
        if (relation.path("master").asText().equals(entity)) {
            for (Rec rec : recordsOf(relation.path("slave").asText())) {
                JsonNode v = rec.values.get(fk);
                if (!isEmpty(v) && pk.equals(v.isObject() ? v.path("pk").asText() : v.asText())) {
                    rows.add(rec);
                }
            }
        } else {
            Rec slave = records.get(pk);
            JsonNode v = slave == null ? null : slave.values.get(fk);
            Rec master = isEmpty(v) ? null : records.get(v.asText());
            if (master != null) {
                rows.add(master);
            }
        }
        return rows;
    }

    /** The records of pks that exist, in their order. */
    List<Rec> byPks(List<String> pks, String entity) {
        List<Rec> rows = new ArrayList<>();
        for (String pk : pks) {
            Rec rec = records.get(pk);
            if (rec != null && (entity == null || entity.equals(rec.entity))) {
                rows.add(rec);
            }
        }
        return rows;
    }

    static List<String> texts(JsonNode node) {
        List<String> list = new ArrayList<>();
        if (node != null && node.isArray()) {
            node.forEach(n -> list.add(n.asText()));
        }
        return list;
    }

    // ---------------------------------------------------------------- tasks

    /** Tasks the user sees: assigned to them, or unassigned with them among the candidates. */
    List<ObjectNode> tasksOf(Session session) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode task : tasks) {
            String assignee = task.path("assignee").asText(null);
            boolean candidate = assignee == null && (!task.has("candidates") || texts(task.get("candidates")).contains(session.shortCut()));
            if (session.shortCut().equals(assignee) || candidate) {
                list.add(task);
            }
        }
        return list;
    }

    ObjectNode task(String id) {
        for (ObjectNode task : tasks) {
            if (task.path("id").asText().equals(id)) {
                return task;
            }
        }
        return null;
    }

    /** The task list item (TI) shape of a stored task. */
    static ObjectNode taskItem(ObjectNode task) {
        ObjectNode item = NODES.objectNode();
        item.put("taskType", task.path("taskType").asText());
        for (String key : new String[] {"id", "title", "description", "subDescription", "assignee", "date", "priority", "luceneContent"}) {
            item.put(key, task.path(key).asText(null));
        }
        for (String key : new String[] {"isRead", "autoOpen", "displayNotification", "displayPushNotification", "stickyNotification"}) {
            item.put(key, task.path(key).asBoolean(false));
        }
        item.set("metaInfo", task.has("metaInfo") ? task.get("metaInfo") : NODES.objectNode());
        return item;
    }
}
