package de.velnerex.crm.module.view;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Interface für Elemente die mit einem bestimmten Kontext einher gehen.
 */
public interface DependentContextListViewItem extends Parcelable {

    /**
     * Hält den Anzeigetext des Elements fest.
     *
     * @return Anzeigetext des Elements
     */
    @JsonIgnore
    String getDisplay();

    /**
     * Excluded from Jackson serialisation like the other derived getters.
     */
    @JsonIgnore
    String getDisplayAppendix();

    /**
     * Liefert die "Datenbank-Tabelle" der Objekt als String.
     *
     * @return  table name.
     */
    @JsonIgnore
    String getEntityName();

    /**
     * Return availability offline.
     *
     * @return availability
     */
    @JsonIgnore
    boolean isAvailableOffline();

}
