package com.dorsator.mubbl.util;

/**
 * Posted when a new search starts: the running searches stop.
 */
public class CancelSearch {
}
