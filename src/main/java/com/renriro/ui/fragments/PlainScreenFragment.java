/*
 * Inflates the shared plain-screen layout with attachToRoot false, because the fragment manager
 * adds the returned view to the container; each empty subclass therefore shows the same screen.
 */
package com.renriro.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renriro.R;

/**
 * The fragments opened from a visit card: nothing in the app says yet what they show, so each is a
 * plain screen over the list.
 */
public class PlainScreenFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.plain_screen, container, false);
    }
}
