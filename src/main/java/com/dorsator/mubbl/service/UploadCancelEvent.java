/*
 * Empty class with no members, so any meaning comes from its type alone.
 */
package com.dorsator.mubbl.service;

public class UploadCancelEvent {
}
