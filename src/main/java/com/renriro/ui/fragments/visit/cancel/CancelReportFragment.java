/*
 * A subclass that adds nothing to the inherited plain screen.
 */
package com.renriro.ui.fragments.visit.cancel;

import com.renriro.ui.fragments.PlainScreenFragment;

public class CancelReportFragment extends PlainScreenFragment {
}
