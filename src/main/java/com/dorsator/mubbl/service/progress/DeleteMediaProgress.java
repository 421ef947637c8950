/*
 * Marker subtype of RequestServiceProgress; subscribers tell these events apart by class alone.
 */
package com.dorsator.mubbl.service.progress;

public class DeleteMediaProgress extends RequestServiceProgress {

}
