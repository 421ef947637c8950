/*
 * Marker subtype of RequestServiceProgress; subscribers distinguish these events only by class.
 */
package com.dorsator.mubbl.service.progress;

public class EventProgress extends RequestServiceProgress {

}
