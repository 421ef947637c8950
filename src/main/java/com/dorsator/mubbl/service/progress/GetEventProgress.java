/*
 * Marker subtype of RequestServiceProgress; its class alone identifies these progress events.
 */
package com.dorsator.mubbl.service.progress;

public class GetEventProgress extends RequestServiceProgress {

}
