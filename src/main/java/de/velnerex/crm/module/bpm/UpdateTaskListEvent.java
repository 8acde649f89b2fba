/*
 * Carries no data; an instance signals only by its type.
 */
package de.velnerex.crm.module.bpm;

public class UpdateTaskListEvent {
}
