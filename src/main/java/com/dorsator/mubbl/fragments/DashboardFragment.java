/*
 * Empty fragment that adds nothing to MubblFragment.
 */
package com.dorsator.mubbl.fragments;

public class DashboardFragment extends MubblFragment {

}
