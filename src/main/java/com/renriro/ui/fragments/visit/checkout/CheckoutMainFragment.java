/*
 * A subclass that adds nothing to the inherited plain screen.
 */
package com.renriro.ui.fragments.visit.checkout;

import com.renriro.ui.fragments.PlainScreenFragment;

public class CheckoutMainFragment extends PlainScreenFragment {
}
