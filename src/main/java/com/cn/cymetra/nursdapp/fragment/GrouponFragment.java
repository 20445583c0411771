/*
 * An empty support-library fragment with no view or behavior.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.support.v4.app.Fragment;

public class GrouponFragment extends Fragment {
}
