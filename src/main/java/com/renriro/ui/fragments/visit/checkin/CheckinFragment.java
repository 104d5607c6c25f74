/*
 * A subclass that adds nothing to the inherited plain screen.
 */
package com.renriro.ui.fragments.visit.checkin;

import com.renriro.ui.fragments.PlainScreenFragment;

public class CheckinFragment extends PlainScreenFragment {
}
