/*
 * Empty common superclass for the app's support-library fragments, extended by ChartFragment.
 */
package com.lorbevo.temperature.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{
}
