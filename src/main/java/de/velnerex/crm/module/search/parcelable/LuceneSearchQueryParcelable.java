/*
 * Builds a SEARCH query as a nested map tree: an AND sub-query over one entity that holds a fuzzy
 * wildcard text condition and one sub-query requiring the entity's Active attribute to equal true.
 * Both constructors assemble the tree through the same fixed chain of private builders, from the
 * execution config down to the boolean value, and only the entity and query strings travel through
 * the parcel.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Query of type SEARCH. Entity and query are excluded from JSON; the request body sent is the
 * nested search map built in the constructor, and the cost flag once it is set.
 */
public class LuceneSearchQueryParcelable extends QueryParcelable {

    @JsonIgnore
    public String           entity;

    @JsonIgnore
    public String           query;


    /**
     * Holds two keys, executionConfig and query. It is rebuilt from entity and query each time an
     * instance is created, so changes made to it are not kept through parcelling.
     */
    public Map<String, Object>  search;

    // Sent only once set, after the server answered that the search is cost intensive.
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean ignoreUseCost = false;

    public LuceneSearchQueryParcelable(String entity, String query) {

        super("SEARCH");

        this.entity = entity;
        this.query = query;

        search = new HashMap<String, Object>();

        // With entity Contact and query mill, the map holds executionConfig with topCount -1 and
        // useCost true, and query as a SubQuery for Contact whose luceneCondition searches mill
        // and whose single sub-query tests Active.Contact.
        search.put("executionConfig", createExecutionConfig());
        search.put("query", createQuery(this.entity, this.query));
    }


    private Map<String, Object> createExecutionConfig() {


        Map<String, Object> executionConfig = new HashMap<String, Object>();

        executionConfig.put("topCount", -1);
        // useCost is fixed to true in every request built here; ignoreUseCost is a separate
        // top-level field and not part of this map.
        executionConfig.put("useCost", true);

        return executionConfig;
    }

    private Map<String, Object> createQuery(String entity, String query) {

        Map<String, Object> data = new HashMap<String, Object>();

        data.put("_type", "SubQuery");
        data.put("entityName", entity);
        data.put("operator", "AND");
        data.put("luceneCondition", createLuceneCondition(query));
        data.put("subQueries", createSubqueries(entity));

        return data;
    }


    private Map<String, String> createLuceneCondition(String query) {

        Map<String, String> condition = new HashMap<String, String>();

        condition.put("query", query);
        condition.put("searchOption", "FUZZY_WILDCARD");

        return condition;
    }


    private List<Map<String, Object>> createSubqueries(String entity) {

        List<Map<String, Object>> subQueries = new ArrayList<Map<String, Object>>();

        subQueries.add(createActiveCondition(entity));

        return subQueries;
    }


    private Map<String, Object> createActiveCondition(String entity) {

        // The raw map types let String and Map values share one map, which the method still
        // returns as Map<String, Object>.
        Map condition = new HashMap();

        condition.put("_type", "Condition");
        condition.put("attributeName", "Active." + entity);
        condition.put("function", createFunction());

        return condition;
    }


    private Map<String, Object> createFunction() {

        Map<String, Object> function = new HashMap<String, Object>();

        function.put("_type", "Operator");
        function.put("operator", "EQUAL");
        function.put("value", createValue());

        return function;
    }


    private Map<String, String> createValue() {

        Map<String, String> data = new HashMap<String, String>();

        data.put("_type", "Boolean");
        // The boolean is sent as the string "true" next to a _type marker, not as a JSON boolean.
        data.put("value", "true");

        return data;
    }

    /**
     * Only type, entity and query are restored; the search map is not parcelled and is rebuilt
     * from them after unparcelling.
     */
    protected LuceneSearchQueryParcelable(Parcel in) {

        super(in);

        entity = in.readString();
        query = in.readString();

        search = new HashMap<String, Object>();
        search.put("executionConfig", createExecutionConfig());
        search.put("query", createQuery(this.entity, this.query));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // ignoreUseCost is not written, so an instance read from a parcel starts with it false.
        super.writeToParcel(dest, flags);

        dest.writeString(entity);
        dest.writeString(query);
    }

    public static final Creator<LuceneSearchQueryParcelable> CREATOR = new Creator<LuceneSearchQueryParcelable>() {
        @Override
        public LuceneSearchQueryParcelable createFromParcel(Parcel in) {
            return new LuceneSearchQueryParcelable(in);
        }

        @Override
        public LuceneSearchQueryParcelable[] newArray(int size) {
            return new LuceneSearchQueryParcelable[size];
        }
    };
}
