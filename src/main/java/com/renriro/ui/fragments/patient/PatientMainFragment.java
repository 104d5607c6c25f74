/*
 * A fragment that shows the inherited plain screen unchanged.
 */
package com.renriro.ui.fragments.patient;

import com.renriro.ui.fragments.PlainScreenFragment;

public class PatientMainFragment extends PlainScreenFragment {
}
