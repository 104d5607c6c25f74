/*
 * A fragment that inherits the whole plain screen unchanged.
 */
package com.renriro.ui.fragments;

public class IncompleteRegisterFragment extends PlainScreenFragment {
}
